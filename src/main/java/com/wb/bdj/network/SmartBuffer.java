/*
 * Runs trailer downloads through static state shared by all callers. loadTrailers fetches trailer
 * metadata on a background thread, parses it, seeds the byte budget from the binding-unit data
 * area's free space and starts THREAD_COUNT DownloadThread workers. The state moves from UNKNOWN
 * or CANCELLED through INITIALIZING and FETCHED to STARTED. resumeDownload moves PAUSED back to
 * STARTED. cancelDownloads sets CANCELLED, interrupts the workers, clears currentChunk and deletes
 * chunk files. computeSmartBufferTime turns the public timing fields and the remaining trailer
 * sizes into smartBufferTime. The state and the byte budget are read and changed through
 * synchronized static methods.
 */
package com.wb.bdj.network;

import com.wb.xml.HttpResponse;
import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.download.Chunk;
import com.wb.bdj.download.Trailer;
import com.wb.bdj.download.WaitGate;
import com.wb.bdj.info.AudioInfo;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.info.PlaylistInfo;
import com.wb.bdj.logging.Log;

import java.io.File;
import java.io.Serializable;

import org.bluray.storage.StorageManager;
import org.bluray.vfs.VFSManager;

public class SmartBuffer implements Serializable
{
  private static final long serialVersionUID = 1L;

  //states
  public static final int STATE_UNKNOWN = -1;
  /**
   * The codes are ordered: cancelDownloads acts only at STARTED (2) or above, except CANCELLED
   * (10), so PAUSED (5) can also be cancelled.
   */
  public static final int STATE_INITIALIZING = 0;
  public static final int STATE_FETCHED = 1;
  public static final int STATE_STARTED = 2;
  public static final int STATE_PAUSED = 5;
  public static final int STATE_CANCELLED = 10;

  //SmartBuffer events
  public static final String EVENT_PLAYBACK_STARTED = "PlaybackStarted";
  public static final String EVENT_PLAYBACK_COMPLETED = "PlaybackCompleted";
  public static final String EVENT_SKIP_NEXT = "SkipNext";
  public static final String EVENT_SKIP_PREV = "SkipPrev";
  public static final String EVENT_CANCELLED_RELEASE_RESOURCES = "Cancelled_ReleaseResources";
  public static final String EVENT_CANCELLED_BUFFER_TO_BLACK_TITLE = "Cancelled_BufferToBlackTitle";
  public static final String EVENT_CANCELLED_BUFFER_TO_CHANGE_COUNTRY = "Cancelled_BufferToChangeCountry";
  public static final String EVENT_CANCELLED_BDA_TIMEOUT = "Cancelled_BDATimeout";
  public static final String EVENT_CANCELLED_RESUME_MOVIE = "Cancelled_ResumeMovie";
  public static final String EVENT_CANCELLED_PLAYBACK_TO_RESUME_MOVIE = "Cancelled_PlaybackToResumeMovie";
  public static final String EVENT_CANCELLED_PLAYBACK_TO_BLACK_TITLE = "Cancelled_PlaybackToBlackTitle";
  public static final String EVENT_CRITERIA_FAILED_BUDA = "CriteriaFailed_BUDA";
  public static final String EVENT_CRITERIA_FAILED_BANDWIDTH = "CriteriaFailed_Bandwidth";
  
  
  public static final int BASE_FILE_NUMBER = 2000;
  /**
   * Length of the worker array that startDownloadThreads fills.
   */
  public static final int THREAD_COUNT = 3;

  public static int SOCKET_TIMEOUT_MS = 7000;
  /**
   * 60 * 1024 * 1024 = 62914560 bytes.
   */
  public static long BUFFER_THRESHOLD_BYTES = (long)60*1024*1024;  
  public static int CHUNK_SIZE_BYTES = 320*1024;
  public static int SHORT_WAIT_MS = 6000;
  public static int RETRY_WAIT_MS = 5000;
  public static int LONG_WAIT_MS = 20000;

  /**
   * Stays STATE_UNKNOWN (-1) until loadTrailers runs.
   */
  public static int currentState = -1;
  public static BDJState activeState = null;
  /**
   * Seeded with free space by loadTrailers and raised by cleanUpFiles by the size of each file it
   * deletes.
   */
  private static long outstandingBytes = 0;
  public static Trailer [] trailers = null;
  public static Chunk currentChunk = null;
  private static Thread [] downloadThreads = null;
  /**
   * cancelDownloads releases playbackGate, which wakes any thread waiting on it.
   */
  public static WaitGate playbackGate = new WaitGate();
  public static WaitGate downloadGate = new WaitGate();

  public static String lastEventName;
  public static String eventName;
  public static long startTimeMs;
  public static long startDurationMs;
  public static long bufferDelayMs;
  public static long chunkDurationMs;
  public static long audioTimeMs;
  public static long reservedTime;
  public static long videoTimeMs;
  public static long videoRateMs;
  public static long totalRuntimeMs;
  public static double processTime;
  public static long deltaPlaybackTime;
  public static long smartBufferTime;
  public static long bufferTimeTotal;

  public static void loadTrailers()
  {
    new Thread()
    {
      public void run()
      {
        // Runs only from UNKNOWN or CANCELLED; a call made while a load is under way or after it
        // has finished does nothing.
        if(SmartBuffer.getState() == STATE_UNKNOWN
            || SmartBuffer.getState() == STATE_CANCELLED)
        {
          //update state
          SmartBuffer.setState(STATE_INITIALIZING);
          
          //lookup trailers
          HttpResponse getTrailerResponse = TrailerService.getFilteredTrailers(AudioInfo.getAudioLanguage(), AudioInfo.getSubtitleLanguage(), ApplicationController.getCountryCode());
          // With no children the state still becomes FETCHED, but no workers start and the dynamic
          // trailer flag is reset.
          if(getTrailerResponse.getChildCount() > 0)
          {
            //update state
            SmartBuffer.trailers = Trailer.parseTrailers(getTrailerResponse);
            // An empty parsed array throws here and is ignored, so currentChunk keeps its old
            // value; a first trailer with no chunks sets it to null.
            try
            {
              SmartBuffer.currentChunk = SmartBuffer.trailers[0].getChunk(0);
            }
            catch(Exception ex) {}
            SmartBuffer.setState(STATE_FETCHED);
            // The budget is set before the workers start, and the state becomes STARTED only once
            // they have been launched.
            SmartBuffer.setOutstandingBytes(StorageManager.getInstance().getBindingunitDataAreaInfo().getFreeSpace());
            SmartBuffer.startDownloadThreads();
            SmartBuffer.setState(STATE_STARTED);
          }
          else
          {
            //update state
            SmartBuffer.setState(STATE_FETCHED);
            ApplicationController.resetDynamicTrailerFlag();
          }
        }
      }
    }.start();
  }

  public static void computeSmartBufferTime()
  {
  
    long totalFileSize = 0;
    long totalBinFileSize = 0;
    long totalNonPaddedM2tFileSize = 0;
    long totalSize = -1;
    long totalRuntime = 0;
    long totalChunks = 0;
    long runtimeDiff = totalRuntimeMs - chunkDurationMs;
    long delta = 0;
    //only calculate if already playback
    if(currentChunk != null && bufferDelayMs > 0 && videoTimeMs > 0)
    {
      for(int i = 0; trailers != null && i < trailers.length; i++) {
        //record delta - also used in calc of smartBufferTime
        if(delta == 0) {
         // Set from the first trailer, and later trailers are skipped once delta is non-zero; a
         // result of exactly 0 lets the next trailer try.
         delta = trailers[i].getChunkSize() - startTimeMs - bufferDelayMs; 
        }
        // Only the current trailer and the ones after it count; for the current trailer, the
        // chunks already passed are removed.
        if(i >= currentChunk.getTrailer().getIndex()) {
          int chunkIndex = 0;
          if(currentChunk.getTrailer() == trailers[i]) {
            chunkIndex = currentChunk.getChunkNumber();
          }
          // Example: fileSize 1000, 4 chunks and current chunk number 1 add 1000 * (1 - 1/4) =
          // 750.
          totalFileSize += trailers[i].getFileSize() * (1 - (double)(chunkIndex) / trailers[i].getNumChunks());
          totalBinFileSize += trailers[i].getBinFileSize() * (1 - (double)(chunkIndex) / trailers[i].getNumChunks());
          totalNonPaddedM2tFileSize += trailers[i].getNonPaddedM2tFileSize() * (1 - (double)(chunkIndex) / trailers[i].getNumChunks());
          // Remaining chunks, e.g. 4 - 1 = 3 for the example above.
          totalChunks += (long)(trailers[i].getNumChunks() - chunkIndex);
          // The last trailer adds 10000000000 for each chunk after its first, the others add their
          // runtime, and each counted trailer then loses 10000000000 for each chunk already
          // passed.
          if(i == trailers.length -1){
             deltaPlaybackTime = deltaPlaybackTime + ((10000000000L * (trailers[i].getNumChunks() - 1)));
             } else {
               deltaPlaybackTime = deltaPlaybackTime + trailers[i].getRuntime(); 
             }
             deltaPlaybackTime = deltaPlaybackTime - (10000000000L * chunkIndex); 
        }
      }
      // The total is divided by 1000000 before playlist 2's start time is added.
      deltaPlaybackTime = deltaPlaybackTime/1000000;
      // Playlist 2's start time is added unless the playback state's group is marked skipped.
      if(!((BDJState)BdjStateManager.getInstance().playbackState).group.skipped)
      {
        long L = ((PlaylistInfo)PlaylistInfo.playlists.get(new Integer(2))).startTime;
        deltaPlaybackTime = deltaPlaybackTime + L;
      }
      // The file size left after both component sizes are taken away.
      totalSize = totalFileSize-totalBinFileSize-totalNonPaddedM2tFileSize;
      processTime = 2.0*totalNonPaddedM2tFileSize/(1.0*(bufferDelayMs)/chunkDurationMs + videoTimeMs/videoRateMs);
      // This term is added only when startTimeMs is above 0.
      if(startTimeMs > 0) {
        processTime += 2.0*totalBinFileSize/(1.0*(startTimeMs)/startDurationMs + 1.0*audioTimeMs/reservedTime);
      }
      // The runtime term needs both values above 0, which also prevents dividing by a zero delta.
      if (delta > 0 && runtimeDiff > 0) {
        processTime += 1.0 * totalSize / (delta) * runtimeDiff;
      }
      // Adds 200 per remaining chunk, e.g. 3 chunks add 600.
      processTime += (double)(200L * totalChunks);
      // Example: processTime 9000.0 and deltaPlaybackTime 1000 give 9000 / 3 - 1000 = 2000.
      smartBufferTime = (long)(processTime / 3.0) - deltaPlaybackTime;
      Log.logInfo("", "### @@ deltaPlaybackTime: " + deltaPlaybackTime);
      Log.logInfo("", "### @@ processTime: " + processTime);
      Log.logInfo("", "### @@ SmartBufferTime: " + smartBufferTime + " ms ###");
    }
  }

  public static void startDownloadThreads()
  {
    if(downloadThreads == null)
    {
      downloadThreads = new Thread[THREAD_COUNT];
    }
    for(int i=0; i<downloadThreads.length; i++)
    {
      // Old workers are interrupted and replaced, never reused; each call starts THREAD_COUNT new
      // threads.
      if(downloadThreads[i] != null && !downloadThreads[i].isInterrupted())
      {
        downloadThreads[i].interrupt();
      }
      downloadThreads[i] = new Thread(new DownloadThread());
      downloadThreads[i].start();                
    }
  }

  public static void resumeDownload()
  {
    // Only a PAUSED buffer resumes, and the state becomes STARTED before the new workers start.
    if(getState() == STATE_PAUSED)
    {
      setState(STATE_STARTED);
      startDownloadThreads();
    }
  }

  public static void cancelDownloads(final String reason)
  {
    // CANCELLED blocks repeat calls, and INITIALIZING or FETCHED buffers are not cancelled.
    if(getState() >= STATE_STARTED && getState() != STATE_CANCELLED)
    {
      setState(STATE_CANCELLED);
      // A null reason skips tracking; otherwise the current chunk and playback state are reported
      // with it.
      if(reason != null)
      {
        TrailerService.trackActivity(currentChunk, BdjStateManager.getInstance().playbackState, reason);
      }
      // Cleanup runs on its own thread, so the caller returns without waiting on the gate or on
      // file deletion.
      new Thread(new Runnable()
      {
        public void run()
        {
          Log.logError("", " ### Cancel all DTDownload ###");
          SmartBuffer.playbackGate.release();
          for(int i=0; getDownloadThreads() != null && i<getDownloadThreads().length; i++)
          {
            if(getDownloadThreads()[i] != null)
            {
              getDownloadThreads()[i].interrupt();
            }
          }
          // Waits while downloadGate is armed, then keeps it armed while currentChunk is cleared.
          SmartBuffer.downloadGate.await();
          SmartBuffer.downloadGate.arm();
          SmartBuffer.currentChunk = null;
          SmartBuffer.downloadGate.release();
          // Files are deleted only after the workers were interrupted and currentChunk was
          // cleared.
          SmartBuffer.cleanUpFiles();
        }
      }).start();
    }
  }

  /** The trailer playback state while it plays chunks, null once it has left. */
  public static synchronized void setActiveState(BDJState state)
  {
    activeState = state;
  }

  public static synchronized int getState()
  {
    return SmartBuffer.currentState;
  }

  public static synchronized void setState(int i)
  {
    SmartBuffer.currentState = i;
  }

  public static synchronized long getOutstandingBytes()
  {
    return SmartBuffer.outstandingBytes;
  }

  public static synchronized void addOutstandingBytes(long i)
  {
    SmartBuffer.outstandingBytes += i;
  }

  public synchronized static void subtractOutstandingBytes(long i)
  {
    SmartBuffer.outstandingBytes -= i;
  }

  public static void cleanUpFiles()
  {
    Log.logError("", " ### Clean up BUDA ###");
    //cleanup check
    if(trailers != null && trailers.length > 0)
    {
      VFSManager vfsMgr = VFSManager.getInstance();
      try
      {
        // Walks the chunk chain from the first trailer's first chunk through getNextChunk until it
        // reaches null.
        Chunk currChunk = trailers[0].getChunk(0);
        while(currChunk != null)
        {
          File file = new File(new StringBuffer().append(DiscEnvironment.dtPath).append(File.separator).append(currChunk.getM2tFileName()).toString());
          // The clip is disabled in the virtual file system before its file is deleted.
          vfsMgr.disableClip(file.getAbsolutePath());
          // The size is read before the delete and goes back into the budget only if the delete
          // succeeds.
          long file_size = file.length();
          if(file.delete())
          {
            //only reset if actually deleted
            currChunk.resetStatus();
            SmartBuffer.addOutstandingBytes(file_size);
          }
          // Each chunk also has a second, non-playback file, handled the same way.
          file = new File(new StringBuffer().append(DiscEnvironment.dtPath).append(File.separator).append(currChunk.getNonPlaybackFilename()).toString());
          file_size = file.length();
          if(file.delete())
          {
            //only reset if actually deleted
            currChunk.resetStatus();
            SmartBuffer.addOutstandingBytes(file_size);
          }

          currChunk = currChunk.getNextChunk();
        }
      }
      catch(Exception ex)
      {

      }
    }
  }

  /**
   * Replaces the budget outright and returns the value it set.
   */
  static long setOutstandingBytes(long l)
  {
    SmartBuffer.outstandingBytes = l;
    return l;
  }
  
  /**
   * The cancel thread reads the array through this on every pass of its loop.
   */
  static Thread [] getDownloadThreads()
  {
    return downloadThreads;
  }
}
