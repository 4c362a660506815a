/*
 * Runs a background loop that picks the next chunk to fetch, reserves outstanding buffer bytes for
 * it, downloads it into the DT directory, and then either renames and enables the clip in the VFS
 * or deletes the partial file and returns its bytes to the budget. Each pass first waits on
 * SmartBuffer.downloadGate, and each finished attempt releases SmartBuffer.playbackGate. The chunk
 * being worked on sits in currentDownloadThread, which interrupt() reads to delete a half-written
 * file before stopping the timeout watchdog. Failures other than interruption call
 * onDownloadTimeout, which halts playback and cancels all downloads.
 */
package com.wb.bdj.network;

import com.wb.bdj.controller.custom.CTRMTinyController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.DTBufferState;
import com.wb.bdj.controller.fsm.DTPlaybackState;
import com.wb.bdj.download.Chunk;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.logging.Log;

import java.io.File;

import javax.media.Controller;

import org.bluray.vfs.VFSManager;

public class DownloadThread extends Thread
{
	/**
	 * Watchdog passed to every transfer; it is created in run, so it stays null until run starts,
	 * and interrupt() shuts it down.
	 */
	private NetworkTimeoutState timeoutState = null;
	/**
	 * Holds the chunk selected in the current pass; interrupt() reads it to find the file to
	 * delete.
	 */
	private Chunk currentDownloadThread = null;

	public DownloadThread() 
	{		
	}
	
	@Override
	public void run() 
	{
		Chunk selectedChunk;
		VFSManager reg;
		File dF = null;
		File rF = null;
		long binSize = 0;

		reg = VFSManager.getInstance();
		// Started as a daemon so the watchdog does not keep the JVM alive after this thread ends.
		timeoutState = new NetworkTimeoutState(30000);
		timeoutState.setDaemon(true);
		timeoutState.start();
		
		// run until the buffer state ends the download loop
		while (SmartBuffer.getState() != 5
				&& SmartBuffer.getState() != 10) 
		{
			// The chunk is read only after the gate opens, so a change of current chunk made while
			// waiting is picked up.
			SmartBuffer.downloadGate.await();

			// Snapshot of the shared current chunk, compared again after the byte wait to detect
			// that playback moved on.
			selectedChunk = SmartBuffer.currentChunk;
			if (selectedChunk != null) 
			{
				// check which chunk to download
				synchronized (selectedChunk) {
					// Selection order is the current chunk, then the next trailer's first chunk,
					// then the previous trailer's first chunk, then the first later chunk that is
					// not started, completed or processed; for example, a finished current chunk
					// and an unstarted next-trailer first chunk select the latter.
					Chunk nextTrailerFirstChunk = selectedChunk
							.getNextTrailerFirstChunk();
					Chunk prevTrailerFirstChunk = selectedChunk
							.getPreviousTrailerFirstChunk();

					if (!selectedChunk.isDownloadStarted()
							&& !selectedChunk.isDownloadCompleted()) {
						// first priority : current downloading chunk
						currentDownloadThread = selectedChunk;
					} else if (nextTrailerFirstChunk != null
							&& !nextTrailerFirstChunk.isDownloadStarted()
							&& !nextTrailerFirstChunk.isDownloadCompleted()) {
						// second priority : next trailer first chunk
						currentDownloadThread = nextTrailerFirstChunk;
					} else if (prevTrailerFirstChunk != null
							&& !prevTrailerFirstChunk.isDownloadStarted()
							&& !prevTrailerFirstChunk.isDownloadCompleted()) {
						// third priority : prev trailer first chunk
						currentDownloadThread = prevTrailerFirstChunk;
					} else {
						// last priority : whatever chunk after
						currentDownloadThread = selectedChunk;
						// Walks getNextChunk until a free chunk is found or the chain ends; ending
						// with null means nothing is left, which leads to the paused state below.
						while ((currentDownloadThread = currentDownloadThread
								.getNextChunk()) != null
								&& (currentDownloadThread.isDownloadStarted()
										|| currentDownloadThread
												.isDownloadCompleted() || currentDownloadThread
										.isProcessed())) 
						{ /* nothing */
						}
					}

					if (currentDownloadThread != null) {

						// Polls in 3000 ms steps until the outstanding byte budget covers one
						// whole chunk of this trailer; an interrupt during the sleep ends the
						// thread before anything is reserved.
						while (SmartBuffer.getOutstandingBytes() < currentDownloadThread
								.getTrailer().getChunkSize()) {
							// sleep until there are enough outstanding bytes
							// for
							// download
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								return;
							}
						}

						// Thread.interrupted clears the flag, and returning here leaves the budget
						// and chunk flags untouched.
						if (Thread.interrupted())
							return;

						// Restarts the outer loop without reserving bytes, so the newer current
						// chunk is reconsidered.
						if (selectedChunk != SmartBuffer.currentChunk)
							continue;

						// allocate the outstanding bytes for download
						SmartBuffer.subtractOutstandingBytes(currentDownloadThread
								.getTrailer().getChunkSize());
						// Set under the lock so later selection passes skip this chunk; clearing
						// processed lets a chunk marked after an earlier failure be tried again.
						currentDownloadThread.setDownloadStarted(true);
						currentDownloadThread.setProcessed(false);
					}
				}

				// The transfer runs outside the lock on selectedChunk.
				if (currentDownloadThread != null) {

					if (Thread.interrupted())
						return;

					Log.logError("", "DTDownloadThread target: "
							+ currentDownloadThread.getNonPlaybackFilename());

					//transfer the chunk
					try {
						// download file to the dt directory
						TrailerService.downloadNonPaddedM2TS(
								currentDownloadThread.getTrailer().getStreamingUrl()
										+ currentDownloadThread.getM2tFileName(),
								DiscEnvironment.dtPath + File.separator
										+ currentDownloadThread.getNonPlaybackFilename(), timeoutState);
						currentDownloadThread.setDownloadCompleted(true);
					} catch(InterruptedException e) {
						Log.logError("", "InterruptedException at "+currentDownloadThread.getNonPlaybackFilename());
						// Interruption leaves processed unchanged and does not cancel other
						// downloads, unlike the branches below.
						currentDownloadThread.setDownloadCompleted(false);
					} catch(SmartBufferException e) {
						Log.logError("",
								"ConnectionTimeoutException: Failed to download "+currentDownloadThread.getNonPlaybackFilename()+": "+e.getMessage());
						currentDownloadThread.setDownloadCompleted(false);						
						currentDownloadThread.setProcessed(true);
						// StreamTransfer throws SmartBufferException when the watchdog reports a
						// timeout.
						onDownloadTimeout();
					} catch(NetworkException ne) {
						Log.logError("",
								"NetworkException: Failed to download "+currentDownloadThread.getNonPlaybackFilename()+": "+ne.getMessage());
						currentDownloadThread.setDownloadCompleted(false);						
						currentDownloadThread.setProcessed(true);
						onDownloadTimeout();
					} catch(Exception e) {
						Log.logError("",
							"Exception: Failed to download "+currentDownloadThread.getNonPlaybackFilename()+": "+e.getMessage());
						currentDownloadThread.setDownloadCompleted(false);						
						currentDownloadThread.setProcessed(true);
						onDownloadTimeout();
					} finally {
						// Runs for every outcome, so started is cleared and the playback gate
						// released once per attempt.
						currentDownloadThread.setDownloadStarted(false);
						SmartBuffer.playbackGate.release();

						if (currentDownloadThread.isDownloadCompleted()
								&& SmartBuffer.getState() != 10) {
							// enable the clip only while playback is not halted and the chunk
							// belongs to the current trailer at or after the current chunk
							if (!(BdjStateManager.getInstance().getCurrentState() instanceof DTPlaybackState 
									&& JmfPlaybackController.player.getState() != Controller.Started)
									&& SmartBuffer.currentChunk != null
									&& currentDownloadThread.getTrailer() == SmartBuffer.currentChunk.getTrailer()
									&& currentDownloadThread.getChunkNumber() >= SmartBuffer.currentChunk.getChunkNumber()) 
							{
								dF = new File(DiscEnvironment.dtPath + File.separator
										+ currentDownloadThread.getNonPlaybackFilename());
								rF = new File(DiscEnvironment.dtPath + File.separator
										+ currentDownloadThread.getM2tFileName());
								if (!reg.isEnabledClip(currentDownloadThread.getChunkId())) {
									// enableClip gets the renamed path, so the rename must succeed
									// first.
									if (dF.renameTo(rF)) {
										if (reg.enableClip(DiscEnvironment.dtPath + 
												File.separator + currentDownloadThread.getM2tFileName())) {
											Log.logError(this,
													"--- DTDownloadThread renamed and enabled "
															+ currentDownloadThread.getNonPlaybackFilename());
										}
									}
								}
							}
						}
						//Else condition when the download was failed or cancelled
						else {
							// Reached for a failed download or a completed one that arrived in
							// state 10; the status is reset and the bytes returned only if the
							// delete succeeds, so the chunk can be selected again.
							Log.logError(
									"",
									"Download failed or cancelled. Delete "
											+ currentDownloadThread
													.getNonPlaybackFilename());
							dF = new File(
									DiscEnvironment.dtPath
											+ File.separator
											+ currentDownloadThread
													.getNonPlaybackFilename());
							// Measured before deleting, so the bytes actually written are what
							// goes back to the budget.
							binSize = dF.length();
							try {
								if (dF.delete()) {
									currentDownloadThread.resetStatus();
									SmartBuffer.addOutstandingBytes(binSize);
								}
							} catch (Exception e) {

							}
						}
					}
				} else {
					// Reached when selection found no chunk at all, meaning every chunk has been
					// started or handled.
					SmartBuffer.setState(SmartBuffer.STATE_PAUSED);
					Log.logInfo("", " ### Started all DTDownload ###");
				}
			}
		}
		
		// The total is logged only when the loop ended in a state other than 10.
		if (SmartBuffer.getState() != 10)
		{
			Log.logInfo("", "### @@ actualProcessTime: " + SmartBuffer.bufferTimeTotal);
		}
	}
	
	@Override
	public void interrupt() {
		File dF;
		long binSize;
		
		if (currentDownloadThread != null) {
			Log.logError(
					"",
					"Download failed or cancelled. Delete "
							+ currentDownloadThread
									.getNonPlaybackFilename());
			dF = new File(
					DiscEnvironment.dtPath
							+ File.separator
							+ currentDownloadThread
									.getNonPlaybackFilename());
			binSize = dF.length();
			try {
				if (dF.delete()) {
					currentDownloadThread.resetStatus();
					SmartBuffer.addOutstandingBytes(binSize);
				}
			} catch (Exception e) {

			}
		}
		
		if (timeoutState != null) {
			timeoutState.shutdown();
			timeoutState.interrupt();
		}
		
		// Setting the flag last lets run see it through sleep or Thread.interrupted after the
		// cleanup is done.
		super.interrupt();
	}

	/**
	 * Stops loading and playback only in DT playback or buffer states, shows the timeout message
	 * when a CTRM controller exists, and in every state cancels all downloads.
	 */
	public void onDownloadTimeout() {
		BDJState state = BdjStateManager.getInstance().getCurrentState();
		CTRMTinyController ctrm = (state != null) ? state.getCtrmController() : null;
		if (state instanceof DTPlaybackState || state instanceof DTBufferState) {
			if (state instanceof DTBufferState)
				((DTBufferState)state).stopLoading();
			if (ctrm != null)
				ctrm.showMessage75_NetworkConnectionTimedOut(null);
			// stop playback
			JmfPlaybackController.player.stop();
			JmfPlaybackController.waitForStateChange(JmfPlaybackController.player, 600);
		}
		SmartBuffer.cancelDownloads("Cancelled_BDATimeout");
	}
}
