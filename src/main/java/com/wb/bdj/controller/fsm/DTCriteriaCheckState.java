/*
 * Checks whether dynamic trailers can run. On media start it benchmarks a dummy download and waits
 * for the network speed; on stop it turns dynamic trailers off when the results miss the
 * thresholds. The benchmark runs on its own thread, which stores
 * ApplicationController.playbackStartTime and sets benchmarkDone, and the waiting loop here polls
 * that flag. onMediaStarted ends every path by moving to the next state, so the stop checks run
 * after the measurement.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.logging.Log;
import com.wb.bdj.network.SmartBuffer;
import com.wb.bdj.network.TrailerService;
import com.wb.bdj.util.FileUtil;

import java.io.File;
import java.util.Properties;

import org.bluray.storage.StorageManager;

public class DTCriteriaCheckState extends PlaybackState {

  /*
   * Temporary thread for triggering benchmark test
   */
  Thread benchmarkThread = null; 
  /**
   * Volatile because the benchmark thread writes it while the media-start and stop code read it.
   */
  volatile boolean benchmarkDone = false;
  
  /**
   * Constructor for criteria check page.
   * 
   * @param id - state id
   * @param entry - parameters for this state in .properties file.
   */
  public DTCriteriaCheckState(String id, Properties entry) {   
    super(id, entry);
  }
 
  public boolean isSkippable() {
    return ApplicationController.getDynamicTrailerFlag() == 0; 
  }
  
  public boolean handleKey(int key, MenuController mc) {
    /*
     * No control keys handled on page.
     */
    return false;
  }
  
  public void onMediaStarted() {
    /*
     * Run the benchmark test.
     */
    super.onMediaStarted();
    
    // Only profile 3 or above runs the check; lower profiles go straight to the next state, and
    // the flag is left unchanged at this point.
    if (DiscEnvironment.profile >= 3) {
      
      if (!"".equals(DiscEnvironment.dtPath) &&
          StorageManager.getInstance().getBindingunitDataAreaInfo().getFreeSpace() >= SmartBuffer.BUFFER_THRESHOLD_BYTES) {
        // trigger benchmark test
        benchmarkThread = new Thread(){
          public void run() {   
            ApplicationController.playbackStartTime = TrailerService.measureDummyDownload(DiscEnvironment.dtPath +
              File.separator + "dummy.m2t");
            benchmarkDone = true;
          }
        };
        
        benchmarkThread.start();
        
        // Wait for the benchmark and the speed measurement, at most SOCKET_TIMEOUT_MS
        int index = 0;
        // Polls every 200 ms until the benchmark is done and networkSpeed is no longer -1, for at
        // most SOCKET_TIMEOUT_MS / 200 polls. For example, a 10000 ms timeout allows 50 polls,
        // about 10 s.
        while ((!benchmarkDone ||
               ApplicationController.networkSpeed == -1) &&
               index++ < SmartBuffer.SOCKET_TIMEOUT_MS / 200) { // 200ms delay
          try {
            Thread.sleep(200);
          } catch (InterruptedException ie) {
            // keep waiting
          }
        }
        
        if (!benchmarkDone) {
          // we waited long enough, time out
          if (benchmarkThread != null) {
            benchmarkThread.interrupt();
            benchmarkThread = null;
          }
        }
        
        if ((ApplicationController.speedThread != null) && 
            (ApplicationController.networkSpeed == -1)) {
          /*
           * Interrupt the dynamic trailer speed measuring thread.
           */
          ApplicationController.speedThread.interrupt();
        }
      }else{
        // Without a dtPath, or with too little free space in the binding-unit data area, the
        // failure is tracked and dynamic trailers are turned off.
        TrailerService.trackActivity(SmartBuffer.currentChunk, BdjStateManager.getInstance().playbackState, "CriteriaFailed_BUDA");
        ApplicationController.resetDynamicTrailerFlag();
      }
    }
    
    BdjStateManager.getInstance().goToNextState();
  }

  /**
   * Left empty because advancing happens in onMediaStarted, so media end does nothing here.
   */
  public void onMediaEnded() {
  }
  
  public void stop() {
    super.stop();
    
    if (!benchmarkDone) {
      if (benchmarkThread != null) {
        benchmarkThread.interrupt();
        benchmarkThread = null;
      }
    }
    // Any one of these turns dynamic trailers off: a speed below one chunk size, no benchmark
    // result (-1), or a benchmark time above SHORT_WAIT_MS.
    if ((ApplicationController.networkSpeed < SmartBuffer.CHUNK_SIZE_BYTES) ||
        (ApplicationController.playbackStartTime == -1 )||
        (ApplicationController.playbackStartTime > SmartBuffer.SHORT_WAIT_MS)) {
        TrailerService.trackActivity(SmartBuffer.currentChunk, BdjStateManager.getInstance().playbackState, "CriteriaFailed_Bandwidth");
        // reset flag
        ApplicationController.resetDynamicTrailerFlag();
    }
    /* 
     * Delete the benchmark files.
     */
    FileUtil.deleteRecursively(DiscEnvironment.dtPath);
    Log.ok(this, " #### Dt Benchmark: " + ApplicationController.playbackStartTime + ", flag: " + ApplicationController.getDynamicTrailerFlag() + " ####");
  }
  
}

//==============================================================================
// End of file DTCriteriaCheckState.java
//==============================================================================
