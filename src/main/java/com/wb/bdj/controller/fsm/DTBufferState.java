/*
 * Runs the buffering step before a downloaded trailer plays: it works out how long to buffer,
 * shows that time on a progress bar, waits for the current chunk's download, and then moves the
 * state machine on. startPlayback decides between skipping ahead and starting a background loader
 * thread. The loader blocks on SmartBuffer.playbackGate until the shared SmartBuffer values it
 * needs are set, and it checks for interruption at each exit point. stop and stopLoading end that
 * thread by interrupting it, and stop also makes a finished chunk playable through the VFS before
 * handing over to the superclass.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.download.Chunk;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.MenuAnimator;
import com.wb.bdj.menu.ProgressBarMenu;
import com.wb.bdj.network.SmartBuffer;

import java.awt.Color;
import java.io.File;
import java.util.Properties;

import org.bluray.vfs.VFSManager;
import org.havi.ui.event.HEventRepresentation;
import org.havi.ui.event.HRcCapabilities;

public class DTBufferState extends NoVideoState {

  /**
   * Background loader started by startPlayback, or null when none was started; stop and
   * stopLoading interrupt it and drop the reference.
   */
  private Thread loadThread = null;
  
  /**
   * Constructor for bufferState.
   * 
   * @param id - bufferState state id
   * @param entry - parameters for this state in .properties file.
   */

  public DTBufferState(String id, Properties entry) {   
    super(id, entry);
    ctrmCntrlerId = "ctrmController";
  }

  public void startPlayback(PlayRequest reqst) {
    // Reset so a value from an earlier buffering run is not reused; the loader recomputes it while
    // it is still zero.
    SmartBuffer.smartBufferTime = 0;
    
    if (ApplicationController.getDynamicTrailerFlag() == 0 ||
        SmartBuffer.getState() == 10)
    {
      /* 
       * Dynamic Trailer playback is not enabled or the download was stopped.
       * 
       * If the CTRM menu is showing, we remain on this screen.
       */
      if (ctrmController != null && ctrmController.ctrmMenu_720p != null) {
        // Staying put keeps the CTRM menu on screen instead of advancing behind it.
        if (ctrmController.ctrmMenu_720p.isVisible()) {
          return;
        }
      }
      
      BdjStateManager.getInstance().goToNextState();
      return;
    }
    
    boolean play = true;
    // The buffer time can only be computed now if both values are known. A result of zero or less,
    // with the current chunk already downloaded, means no buffering is needed, so the state is
    // skipped.
    if (SmartBuffer.bufferDelayMs != 0 && SmartBuffer.videoTimeMs != 0) {
      SmartBuffer.computeSmartBufferTime();
      
      if (SmartBuffer.smartBufferTime <= 0) {
        if (SmartBuffer.currentChunk != null && SmartBuffer.currentChunk.isDownloadCompleted()) {
          // we are done
          play = false;
        }
      }
    }
    
    if (play) {
      // This state's own content starts only when no menu is active, but the loader runs either
      // way.
      if (!menuNavigator.getMenuActive()) {
        super.startPlayback(reqst);
      }
      
      loadThread = new Thread(new Runnable() {
  
        public void run() {
          /*
           * Wait until buffer delay and video time are known. 
           */
          while((SmartBuffer.bufferDelayMs == 0 || SmartBuffer.videoTimeMs == 0) &&
              SmartBuffer.getState() != 10)  {
            if (Thread.interrupted()) {
              return;
            }
            // Arm then await blocks until SmartBuffer signals the gate; the loop re-tests its
            // condition after each wake-up and leaves once state 10 is reached.
            SmartBuffer.playbackGate.arm();
            SmartBuffer.playbackGate.await();
          }

          if (Thread.interrupted()) {
            return;
          }
                      
          if (SmartBuffer.smartBufferTime == 0) {
            SmartBuffer.computeSmartBufferTime();
          }
          
          // keep smartBufferTime within bounds
          if (SmartBuffer.smartBufferTime < SmartBuffer.RETRY_WAIT_MS) {
            SmartBuffer.smartBufferTime = SmartBuffer.RETRY_WAIT_MS;
          }
          else if (SmartBuffer.smartBufferTime > SmartBuffer.LONG_WAIT_MS) {
            SmartBuffer.smartBufferTime = SmartBuffer.LONG_WAIT_MS;
          }
          
          /*
           * Show the buffering progress on the loading bar, if any.
           */
          ProgressBarMenu menu = getDynamicTrailerController()!= null? getDynamicTrailerController().loadingBar: null;
          if (menu != null) {
            menu.setDuration(SmartBuffer.smartBufferTime);
          }
          
          int time = 200;
          int i = 0;
  
          // Wait for smartBufferTime to elapse before continuing
          int loopMax = (int)(SmartBuffer.smartBufferTime / time);
          // Sleeps in 200 ms steps so the bar can advance and an interrupt ends the wait promptly.
          // For example, a smartBufferTime of 3100 gives loopMax 15, so the wait is 3000 ms with
          // the bar set to 200, 400 and so on up to 3000.
          while( i++ < loopMax) {
            try {
              Thread.sleep(time);
  
              if (menu != null && SmartBuffer.getState() != 10) {
                menu.setElapsed(i*time);
                MenuAnimator.refreshMenu(menu);
              }
              
            } catch (InterruptedException e) {
              return;
            }
          }
          
          /*
           * Wait until the current chunk is downloaded.
           */
          while (SmartBuffer.getState() != 10 &&
              SmartBuffer.currentChunk != null && 
              !SmartBuffer.currentChunk.isDownloadCompleted()) {
            
            if (Thread.interrupted()) {
              return;
            }
            
            // Same gate wait as above; state 10 or a null current chunk also ends the loop.
            SmartBuffer.playbackGate.arm();
            SmartBuffer.playbackGate.await();
          }
          
          if (Thread.interrupted()) {
            return;
          }
          
          // The state advances only when not in state 10; in state 10 the thread just ends.
          if (SmartBuffer.getState() != 10) {
            BdjStateManager.getInstance().goToNextState();
          }      
        }
      });
      loadThread.start();
      
    }else{
      BdjStateManager.getInstance().goToNextState();
    }
  }
  
	/**
	 * Interrupts the loader first. Then, unless in state 10, a current chunk that has finished
	 * downloading but is not yet an enabled clip is renamed under dtPath from its non-playback
	 * name to its m2t name and enabled, all before super.stop runs. If the rename fails, nothing
	 * is enabled or logged.
	 */
	public void stop() {
	  if (loadThread != null) {
	    loadThread.interrupt();
	    loadThread = null;
	  }
	  
	  if (SmartBuffer.getState() != 10) {
  		VFSManager vfsMgr = VFSManager.getInstance();
      Chunk chunk = SmartBuffer.currentChunk;
      
      if (chunk != null && 
          chunk.isDownloadCompleted() && 
          !vfsMgr.isEnabledClip(chunk.getChunkId())) {        	 
        File f = new File(DiscEnvironment.dtPath + File.separator + chunk.getNonPlaybackFilename());
        File newFile = new File(DiscEnvironment.dtPath + File.separator + chunk.getM2tFileName());
        if (f.renameTo(newFile)) {
          if (vfsMgr.enableClip(DiscEnvironment.dtPath + File.separator + chunk.getM2tFileName())) {
            Log.logError(this, "--- DTBufferState renamed and enabled " + chunk.getNonPlaybackFilename());
          }
        }
      }
	  }
		super.stop();
	}

	/**
	 * Ends only the loader thread, without the clip enabling or superclass stop that stop
	 * performs.
	 */
	public void stopLoading() {
    if (loadThread != null) {
      loadThread.interrupt();
      loadThread = null;
    }
  }
	
	/**
	 * Consumes every key except while a popup menu has the CTRM menu visible, when it returns
	 * false. In a popup menu, red cancels downloads and shows the black title, and yellow cancels
	 * them and goes to the country picker. Other keys are consumed with no action.
	 */
	public boolean handleKey(int key, MenuController menuController) {

	  if (isPopupMenu()) {
	    boolean ctrmDisplayed = false;
	    if (ctrmController != null && ctrmController.ctrmMenu_720p != null) {
	      ctrmDisplayed = ctrmController.ctrmMenu_720p.isVisible();
	    }
	    
	    /*
       * While the CTRM menu is showing, the key is not consumed.
       */
	    if (ctrmDisplayed) {
	      return false;
	    }
      HEventRepresentation hEventRepr = HRcCapabilities.getRepresentation(key);
      if (hEventRepr != null) {
        if (Color.red.equals(hEventRepr.getColor())) {
          // Return to Blackscreen Title
          SmartBuffer.cancelDownloads("Cancelled_BufferToBlackTitle");
          BdjStateManager.getInstance().showBlackTitle();

        } else if (Color.yellow.equals(hEventRepr.getColor())) {
          // Return to Country Picker
          SmartBuffer.cancelDownloads("Cancelled_BufferToChangeCountry");
          BdjStateManager dtManager = BdjStateManager.getInstance();
          dtManager.transitionTo(dtManager.countryPickPageState.getId(), null);
        }
      }
    }
    
		return true;
	}
}

//==============================================================================
// End of file DTBufferState.java
//==============================================================================
