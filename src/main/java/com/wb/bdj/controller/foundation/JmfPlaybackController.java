/*
 * Builds a JMF player for a Blu-ray playlist locator, waits for it to reach Prefetched, and caches
 * its controls, the default HAVi screen devices and the listeners in static fields that the rest
 * of the program reads directly. initPlaylist must run before getSubtitleStreamNumber,
 * getGroupSubtitleStreamNumber's ejected-disc path or setVideoTransformation, because those
 * dereference the cached fields without null checks. The wait helpers poll the player's state or
 * media time in bounded sleep loops. Subtitle stream numbers come from the subtitling control,
 * from packed values in PSR 2, or from the current title state's language stream objects when the
 * disc is ejected. release undoes initPlaylist.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.util.BluRayRegisters;
import com.wb.bdj.logging.Log;

import javax.media.Clock;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.tv.media.AWTVideoSizeControl;
import javax.tv.media.MediaSelectControl;

import org.bluray.media.AngleControl;
import org.bluray.media.AsynchronousPiPControl;
import org.bluray.media.AudioControl;
import org.bluray.media.PiPControl;
import org.bluray.media.PlayListChangeControl;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PrimaryAudioControl;
import org.bluray.media.PrimaryGainControl;
import org.bluray.media.SecondaryAudioControl;
import org.bluray.media.SecondaryGainControl;
import org.bluray.media.SubtitlingControl;
import org.bluray.media.UOMaskTableControl;
import org.bluray.ti.DiscManager;
import org.davic.media.MediaTimeEventControl;
import org.dvb.media.BackgroundVideoPresentationControl;
import org.dvb.media.VideoTransformation;
import org.havi.ui.HBackgroundDevice;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenPoint;
import org.havi.ui.HVideoDevice;

/**
 *	Holds the JMF playlist player, its controls and the screen devices, and
 *	provides helpers for waiting on the player and reading subtitle streams.
 */
public class JmfPlaybackController {

	public static final int TIMEOUT_MS = 10000; // 10 seconds
    /**
     * With TIMEOUT_MS this gives 10000 / 200 = 50 polls at most, so the default waits give up
     * after about 10 seconds.
     */
    public static final int POLL_INTERVAL_MS = 200;
    /**
     * Each field stays null until initPlaylist sets it, and a control the player does not offer
     * stays null afterwards too.
     */
    public static Player player;
    public static AWTVideoSizeControl videoSizeControl;
    public static SubtitlingControl subtitlingControl;
    public static PlaybackControl playbackControl;
    public static PlayListChangeControl playListChangeControl;
    public static AudioControl audioControl;
    public static SecondaryAudioControl secondaryAudioControl;
    public static PiPControl pipControl;
    public static AsynchronousPiPControl asynchronousPipControl;
    public static PrimaryGainControl primaryGainControl;
    public static SecondaryGainControl secondaryGainControl;
    public static AngleControl angleControl;
    public static MediaSelectControl mediaSelectControl;
    public static BackgroundVideoPresentationControl backgroundVideoControl;
    public static MediaTimeEventControl mediaTimeEventControl;
    public static UOMaskTableControl uoMaskTableControl;
    public static HGraphicsDevice graphicsDevice;
    public static HVideoDevice videoDevice;
    public static HBackgroundDevice backgroundDevice;
    public static ResolutionWaiter screenConfigListener;
	public static TitleChangeWaiter stateTracker;
    public static DiscStatusHandler discStatusListener;
	/*
     *	Create the player for the given playlist and initialize its controls,
     *	screen devices and listeners.
     */

	public static void initPlaylist(String playlistId) {
		// Every failure, including checked exceptions from createPlayer, leaves through
		// sneakyThrow unchanged and undeclared; the bare exceptions thrown below carry no message,
		// so only the log says why.
		try {
		String playlist;

		// 1. Verify playlist id.
		if (playlistId == null || playlistId.length() == 0) {
			Log.logError("",
					"ERROR in JMFPlaybackController.init(): playlistId is empty");
			throw new Exception();
		}

		// 2. Pad playlist id with zeroes to make it at least five digits.
		playlist = playlistId;
		// For example "800" gives 2, so the loop yields "00800"; an id of five or more characters
		// gives zero or less and is used as is.
		int numberOfZeroes = 5 - playlist.length();
		for (int i = 0; i < numberOfZeroes; i++) {
			playlist = '0' + playlist;
		}

		// 3. Initialization
		player = Manager.createPlayer(new MediaLocator("bd://PLAYLIST:"
				+ playlist));
		if (player == null) {
			Log.logDebug("",
					"ERROR in JMFPlaybackController.init(): Manager.createPlayer returns null");
			throw new Exception();
		}

		// realize and prefetch return before the transitions finish, so the state is polled; the
		// result is not checked and the control lookups below run even after a timeout.
		player.realize();
		player.prefetch();
		waitForState(player, javax.media.Controller.Prefetched);

		// 4. Initialize Controls
		angleControl = (AngleControl) player.getControl("org.bluray.media.AngleControl");
		videoSizeControl = (AWTVideoSizeControl) player.getControl("javax.tv.media.AWTVideoSizeControl");

		primaryGainControl = (PrimaryGainControl) player
				.getControl("org.bluray.media.PrimaryGainControl");
		secondaryGainControl = (SecondaryGainControl) player
				.getControl("org.bluray.media.SecondaryGainControl");
		// getControl returns null for a control the player does not offer, hence the guard before
		// each call.
		if(secondaryGainControl != null)
 				{secondaryGainControl.setMute(true); // Mute secondary audio
				}

		pipControl = (PiPControl) player.getControl("org.bluray.media.PiPControl");
		if(pipControl != null)
			{pipControl.setDisplay(false); // Hide PiP video
			}
		asynchronousPipControl = (AsynchronousPiPControl) player
				.getControl("org.bluray.media.AsynchronousPiPControl");
		// The cast assumes the returned object also implements PiPControl.
		if(asynchronousPipControl != null)
			{((PiPControl) asynchronousPipControl).setDisplay(false); // Hide asynchronous PiP video
			}
	    subtitlingControl = (SubtitlingControl) player.getControl("org.bluray.media.SubtitlingControl");
        if(subtitlingControl != null) subtitlingControl.setPipSubtitleMode(false);

		playbackControl = (PlaybackControl) player
				.getControl("org.bluray.media.PlaybackControl");
		playListChangeControl = (PlayListChangeControl) player
				.getControl("org.bluray.media.PlayListChangeControl");
		// The primary audio control is preferred; the generic AudioControl is tried only when the
		// player returns none.
		audioControl = (PrimaryAudioControl) player
				.getControl("org.bluray.media.PrimaryAudioControl");
        if(audioControl == null)
            {audioControl = (AudioControl) player.getControl("org.bluray.media.AudioControl");
            }
		secondaryAudioControl = (SecondaryAudioControl) player.getControl("org.bluray.media.SecondaryAudioControl");

		mediaSelectControl = (MediaSelectControl) player.getControl("javax.tv.media.MediaSelectControl");
		backgroundVideoControl = (BackgroundVideoPresentationControl) player.getControl("org.dvb.media.BackgroundVideoPresentationControl");
		mediaTimeEventControl = (MediaTimeEventControl) player.getControl("org.davic.media.MediaTimeEventControl");

 		uoMaskTableControl = (UOMaskTableControl) player.getControl("org.bluray.media.UOMaskTableControl");

        // Listen for screen resolution changes
		HScreen screen = HScreen.getDefaultHScreen();
		graphicsDevice = screen.getDefaultHGraphicsDevice();
		videoDevice = screen.getDefaultHVideoDevice();
		backgroundDevice = screen.getDefaultHBackgroundDevice();
		// A single listener built around the graphics device watches all three devices, and
		// release removes it from each.
		screenConfigListener = new ResolutionWaiter(graphicsDevice);
		graphicsDevice.addScreenConfigurationListener(screenConfigListener);
		videoDevice.addScreenConfigurationListener(screenConfigListener);
		backgroundDevice.addScreenConfigurationListener(screenConfigListener);

		// 5. Listen for disc status events
		stateTracker = new TitleChangeWaiter();
        discStatusListener = new DiscStatusHandler();
		// The listener object is always created, because getSubtitleStreamNumber queries it, but
		// it is registered with the disc manager only in this case.
		if (DiscEnvironment.isNotDiscBound())
		{DiscManager.getDiscManager().addDiscStatusEventListener(discStatusListener);
		}
		} catch (Throwable t) {
			// sneakyThrow always throws, so this throw never completes; it only tells the compiler
			// that the method ends here.
			throw JmfPlaybackController.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * Returns when the player is in a state or the timeout has passed.
	 */
	public static boolean waitForState(Player player, int state) {
		int cntTime = 0;
		// The state is tested before the counter, so at most 50 sleeps occur; an interrupt
		// restores the thread's flag and ends the wait early.
		while (player.getState() != state && cntTime++ < TIMEOUT_MS
				/ POLL_INTERVAL_MS) {
			try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		// The result comes from a fresh state read, so a state reached just after the last poll
		// still counts.
		return player.getState() == state;
	}

	/**
	 * Waits for the player's state to change from something else.
	 */
public static boolean waitForStateChange(Player player,  int STATE)
{  int cntTime = 0;
   // Same loop with the test inverted: it ends as soon as the state differs from STATE, and true
   // means it changed.
   while(player.getState() == STATE && cntTime++ < TIMEOUT_MS / POLL_INTERVAL_MS)
      {
       try{Thread.sleep(POLL_INTERVAL_MS);}
       catch(InterruptedException _e){Thread.currentThread().interrupt();break;}
      }
   return (player.getState() != STATE);
}

	/**
	 * Returns when the player is in a state or the given timeout has passed.
	 */
public static boolean waitForStateWithTimeout(Player player, int STATE, int SLEEP_MS, int TIMEOUT_MS)
{  int cntTime = 0;
   // The parameters shadow the class constants; SLEEP_MS must be positive, since zero makes this
   // division throw. For example 5000 / 100 allows 50 polls.
   while(player.getState() != (STATE) && cntTime++ < TIMEOUT_MS / SLEEP_MS)
      {
       try{Thread.sleep(SLEEP_MS);}
       catch(InterruptedException _e){Thread.currentThread().interrupt();break;}
      }
   return (player.getState() == STATE);
}

/**
 * Wait for a player to reach a certain MediaTime point.
 */
public static boolean waitForMediaTime(Player player,  long TARGET_TIME)
{int cntTime = 0;
 // TARGET_TIME is in nanoseconds. Each poll sleeps 50 ms but the cap is still 50 polls, so this
 // waits about 2.5 seconds; an interrupt is ignored and polling goes on.
 while(((Clock) player).getMediaNanoseconds() < TARGET_TIME && cntTime++ < TIMEOUT_MS / POLL_INTERVAL_MS)
      {
       try{Thread.sleep(POLL_INTERVAL_MS/4);}
       catch(InterruptedException _e){}
      }
 return (((Clock) player).getMediaNanoseconds() >= TARGET_TIME);
}

/**
 * Retrieve the current subtitle stream number.
 */
public static int getSubtitleStreamNumber()
{
 // After an eject the number comes from the title state's language stream objects instead of the
 // subtitling control.
 if(discStatusListener.isDiscEjected())
     {return getGroupSubtitleStreamNumber();
     }
 BDJState bdjState = BdjStateManager.getInstance().getCurrentState();
 int stream = subtitlingControl.getCurrentStreamNumber();
 // Zero from the control falls back to PSR 2. For example 0x00050003 gives 5 in PiP subtitle mode
 // (upper half, low 12 bits) and 3 otherwise (low 12 bits).
 if(stream == 0)
     {// Fall back to the packed stream numbers; the PiP stream is in the upper half
      int decodableStreams = BluRayRegisters.readPsr(2);
      if(subtitlingControl.isPipSubtitleMode())
          {stream = decodableStreams >> 16;
           stream = stream & 0xFFF;
          }
      else{stream = decodableStreams & 0xFFF;
          }
     }
 // Outside a menu, subtitling being off forces 0; inside a menu, 0 also needs the group's current
 // subtitle to be missing or off, so an active group subtitle keeps its number.
 if(!bdjState.getMenuNavigator().getMenuActive() && !subtitlingControl.isSubtitlingOn())
     {stream = 0;
     }
 else if(bdjState.getMenuNavigator().getMenuActive() && !subtitlingControl.isSubtitlingOn() && (bdjState.getGroup().currentSub == null || !bdjState.getGroup().currentSub.isOn()))
     {stream = 0;
     }
  return stream;
}

/**
 * Retrieve the current group subtitle stream number.
 */
public static int getGroupSubtitleStreamNumber()
{BDJState bdjState = BdjStateManager.getInstance().getCurrentState();
 int stream;
 LanguageStreamObject lso;
 // The group's current subtitle wins; the feature subtitle is used only when the group has none.
 if(bdjState.getGroup().currentSub != null) lso = bdjState.getGroup().currentSub;
 else lso = bdjState.getFeatureSub();
 stream = lso.getStreamNum();
 // Both branches give 0 whenever the chosen subtitle is off, so the menu state does not change the
 // result.
 if(!bdjState.getMenuNavigator().getMenuActive() && !lso.isOn())
     {stream = 0;
     }
 else if(bdjState.getMenuNavigator().getMenuActive() && !lso.isOn())
     {stream = 0;
     }
 return stream;
}

public static void reset() { }

/**
 * Sets the background video scaling and position.
 */
public static void setVideoTransformation( float scaleX, float scaleY, float transX, float transY)
{
 // backgroundVideoControl must already be set by initPlaylist; it is used without a null check.
 VideoTransformation vt = new VideoTransformation();
 vt.setScalingFactors(scaleX, scaleY);
 vt.setVideoPosition(new HScreenPoint(transX, transY));
 backgroundVideoControl.setVideoTransformation(vt);
}

/**
 * Both arguments are ignored; the only effect is the call to onReset, whose body is empty here.
 */
public static void onStateChanged(boolean success, int newState)
{onReset();
}

protected static void onReset() {
}
protected static void onEvent(int event, boolean isMultiAngle) { }

/**
 * Stops and closes the player and releases the screen devices and listeners.
 */
    public static void release()
    {try{if(player != null)
            {player.stop();
             // Stop comes first, then deallocate releases the prefetched resources, then close
             // ends the player; the static fields keep their references afterwards.
             player.deallocate();
             player.close();
            }
         // A null listener means initPlaylist never reached the device setup, so no listener is
         // removed and no device is released.
         if(screenConfigListener != null) // Event listeners were added
            {if(graphicsDevice != null)
                {graphicsDevice.removeScreenConfigurationListener(screenConfigListener);
                 graphicsDevice.releaseDevice();
                }
             if(videoDevice != null)
                {videoDevice.removeScreenConfigurationListener(screenConfigListener);
                 videoDevice.releaseDevice();
                }
             if(backgroundDevice != null)
                {backgroundDevice.removeScreenConfigurationListener(screenConfigListener);
                 backgroundDevice.releaseDevice();
                }
            }
         if(discStatusListener != null)
            {DiscManager.getDiscManager().removeDiscStatusEventListener(discStatusListener);
            }
        }
     catch(Exception _e){}
    }

    // Rethrows any exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure removes the cast to T at run time, so the original Throwable is thrown unchanged
        // while the caller's choice of RuntimeException hides checked types from the compiler.
        throw (T) thrown;
    }
}
