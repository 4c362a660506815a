package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.custom.FeaturePlaybackTinyController;
import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.foundation.LanguageDefaults;
import com.wb.bdj.controller.foundation.LanguageStreamFactory;
import com.wb.bdj.controller.foundation.LanguageStreamObject;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.controller.foundation.TimerRegistry;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.info.DiscSetInfo;
import com.wb.bdj.menu.AnimationTask;
import com.wb.bdj.menu.Menu;
import com.wb.bdj.menu.MenuButton;
import com.wb.bdj.util.MiscUtil;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;


import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfiguration;

/**
 * <code>BlackTitleState</code> is State for Black opening screen. <br>
 * and facilitates control flow for playback of any content that requires black background.
 * 
 */
public class BlackTitleState extends BDJState {

  /** The when autoplay occurs, this is the EC state to select. */
  public ECState autoplayEC;
  
  /** 
   * Delay between autoplay of loop movie and MENU button action.
   * If negative, menuDelay is used instead. 
   */
  public long menuDelayForLoop = -1;
  
  /** Timer sets up the auto play of the EC on the Black Title background after some time has elapsed. */
  private Timer autoPlayTimer = null;
  
  /** Task actually performs the auto play of the EC on the Black Title background. */
  private TimerTask autoPlayTask;

  
  /**
   * Constructor for black screen state.
   * 
   * @param id - state id
   * @param entry - parameters for this state in .properties file.
   */
  public BlackTitleState(String id, Properties entry) {   
    super(id, entry);
    // Black title shares the CTRM controller id with the buffering state.
    ctrmCntrlerId = "ctrmController";
  }

  public void startPlayback(PlayRequest request){
		// With no controller configured, borrow the main movie's, so the black title menus drive
		// the same feature controller. This must happen before super.startPlayback.
		if (featurePlaybackController == null) {
      BDJState mainMovieState = BdjStateManager.getInstance().mainMovieState;
      featurePlaybackController = mainMovieState.featurePlaybackController;
		}
	  /*
	   * Finally start playback.
	   */
	  super.startPlayback(request);
	}

	public void onPlaylistSelected() {
    LanguageDefaults.initBlackTitleStreams(this);
	}

	
  /**
   * handle subtitle change during playback.
   */
  public void onSubtitleChanged(int angle) {
    MainMovieState mainMovieState = BdjStateManager.getInstance().mainMovieState;
    LanguageDefaults.setMainAudio(mainMovieState, angle);
  }
  
  /**
   * handle angle change (ssm) during playback.
   */
  public void onAngleChanged(int audioLang) {
    MainMovieState mainMovieState = BdjStateManager.getInstance().mainMovieState;
    LanguageDefaults.changeMainSubtitle(mainMovieState, audioLang);
  }

  /**
   * handle the current language settings on state switch into black title.
   */
  public void onStateSwitchIn(int playlistId, BDJState prevState) {
    prevState.onSubtitleChanged(playlistId);
    if(BdjStateManager.getInstance().multipleMainMovies)
      LanguageDefaults.propagateStreamSettings(prevState);
  }
  
  /**
   * handle the current language settings on state switch out of black title.
   */
  public void onStateSwitchOut(int playlistId, BDJState nextState) {
    nextState.onAngleChanged(playlistId);
    if(BdjStateManager.getInstance().multipleMainMovies)
      LanguageDefaults.propagateStreamSettings(nextState);
  }
  
  /**
   * Set the menuDelayForLoop member of the BlackTitleState.
   *
   * @param attrString time value to parse.
   */
  public void setMenuDelayForLoop(String attrString) {
    // Null or blank input keeps the current value; the default -1 means menuDelay applies.
    if ( attrString != null ) {
      attrString = attrString.trim();
      if ( attrString.length() > 0 ) {
        menuDelayForLoop = MiscUtil.parseTimeToNanos(attrString);
      }
    }
  }

  
  /**
   * Syncs each feature menu with the main movie's current streams, chapter and episode. Menus
   * whose target state is null fall back to the main movie state, and only MainMovieState targets
   * are updated.
   */
  public void refreshMenuButtons() {
    FeaturePlaybackTinyController featurePlayCntrl = featurePlaybackController;
    if ( featurePlayCntrl != null ) {
      MainMovieState mainate = BdjStateManager.getInstance().mainMovieState;
      if (mainate != null) {
        LanguageStreamObject currentSubStream = 
          mainate.getGroup().currentSub;
        int currentSubtitlesNum = 0;
        // A subtitle that is off, or of type 13 or 17, counts as stream 0 for the fact track and
        // commentary subtitle menus below.
        if (currentSubStream.isOn() && currentSubStream.getType() != 13 && currentSubStream.getType() != 17) {
          currentSubtitlesNum = currentSubStream.getStreamNum();
        }
        
        if (currentSubtitlesNum > 0 && BdjStateManager.getInstance().dummyFeatureCreated) {
          // The jpn menu set passes a different selector value than other menu sets; a null result
          // keeps the current stream number.
          LanguageStreamObject productionStream = LanguageStreamFactory.selectSubtitleProduction("jpn".equals(DiscEnvironment.loadedMenuSet) ? -888 : -999, currentSubStream);
          if (productionStream != null) {
            currentSubtitlesNum = productionStream.getStreamNum();
          }
        }
          
        // do audio menu first
        if (featurePlayCntrl.audioMenu != null && featurePlayCntrl.audioMenu.length > 0) {
          for (int i = 0; i < featurePlayCntrl.audioMenu.length; i++) {
            BDJState audioTargetState = featurePlayCntrl.audioMenu[i].getTargetState();
            audioTargetState = audioTargetState != null ? audioTargetState : mainate;
            if (audioTargetState instanceof MainMovieState) {
              LanguageStreamObject currentAudStream = LanguageDefaults.buildAudioStream(audioTargetState);
              featurePlayCntrl.audioMenu[i].setSelectedStream(1, 
                                                        currentAudStream.getStreamNum(), 
                                                        (MainMovieState) audioTargetState);
            }
          }
        }
        
        // do subtitles menu next
        if (featurePlayCntrl.subtitleMenu != null && featurePlayCntrl.subtitleMenu.length > 0) {
          for (int i = 0; i < featurePlayCntrl.subtitleMenu.length; i++) {
            BDJState subtTargetState = featurePlayCntrl.subtitleMenu[i].getTargetState();
            subtTargetState = subtTargetState != null ? subtTargetState : mainate;
            if (subtTargetState instanceof MainMovieState) {
              LanguageStreamObject currentSubtStream = LanguageDefaults.buildSubtitleStream(subtTargetState);
              // With a type 12 subtitle on a disc that needs switching, the menu gets stream -1
              // instead of the real number.
              if (currentSubStream.isOn() && currentSubStream.isType12() && subtTargetState.discName != null && DiscSetInfo.isSwitchDiscNeeded(subtTargetState.discName)) {
                currentSubtStream.setStreamNum(-1);
              }
              // A subtitle stream that is off is shown as stream 0.
              featurePlayCntrl.subtitleMenu[i].setSelectedStream(2,
                                                         currentSubtStream.isOn() ? currentSubtStream.getStreamNum() : 0,
                                                         (MainMovieState)subtTargetState) ;
              if (featurePlaybackController.subtitleMenu[i].isShownFor(subtTargetState)) {
                featurePlaybackController.subtitleMenu[i].setNonPipButtonState(subtTargetState.isImeActive());
              }
            }
          }
        }
        
        // Update 'Scene Selection' menu
        if (featurePlayCntrl.sceneSelectionMenu != null && featurePlayCntrl.sceneSelectionMenu.length > 0) {
          for (int i = 0; i < featurePlayCntrl.sceneSelectionMenu.length; i++) {
            BDJState sceneTargetState = featurePlayCntrl.sceneSelectionMenu[i].getTargetState();
            sceneTargetState = sceneTargetState != null ? sceneTargetState : mainate;
            if (sceneTargetState instanceof MainMovieState) {
              featurePlayCntrl.sceneSelectionMenu[i].selectChapter(((MainMovieState)sceneTargetState).resumeChapter) ;
            }
          }
        }
        
        // Update 'Bonus Episode' menu
        if (featurePlayCntrl.episodeMenu != null && 
            (mainate.getResumeTimeNanoSecond() > 0 || mainate.isMediaEnded())) {          
          featurePlayCntrl.episodeMenu.selectEpisode(mainate.discName, mainate.getCurrentPlaylistId());
        }

        // Update 'Feature Commentary' menu
        if (featurePlayCntrl.featureCommAudioMenu != null) {
          for (int i = 0; i < featurePlayCntrl.featureCommAudioMenu.length; i++) {
            BDJState audioTargetState = featurePlayCntrl.featureCommAudioMenu[i].getTargetState();
            audioTargetState = audioTargetState != null ? audioTargetState : mainate;
            if (audioTargetState instanceof MainMovieState) {
              LanguageStreamObject currentAudStream = LanguageDefaults.buildAudioStream(audioTargetState);
              featurePlayCntrl.featureCommAudioMenu[i].selectStream(1, 
                                                        currentAudStream.getStreamNum()); 
            }
          }          
          // Only reached when the commentary audio menu exists; a commentary subtitle menu on its
          // own is not updated.
          if (featurePlayCntrl.featureCommSubMenu != null) {
            for (int i = 0; i < featurePlayCntrl.featureCommSubMenu.length; i++) {
              featurePlayCntrl.featureCommSubMenu[i].selectStream(2,
                  currentSubtitlesNum);
            }
          }
        }
        
        // Update time line and IME menu
        featurePlayCntrl.updateTimeLine(mainate.getResumeTimeNanoSecond(), mainate);
        featurePlayCntrl.updateImeMenu();
        
        // Update 'Fact Tracks' menu
        if (featurePlayCntrl.factTrackMenu != null) {
          for (int i = 0; i < featurePlayCntrl.factTrackMenu.length; i++) {
             featurePlayCntrl.factTrackMenu[i].selectStream(2,
                  currentSubtitlesNum);
          }
        }
      }
    }
  }
  
	public void onMediaStarted() {
    Menu.hasBlackTitleShown = true;
    
    // Any menu set other than eng shows the menu at once; both delays are zeroed.
    if (!DiscEnvironment.loadedMenuSet.equals("eng")) {
      super.menuDelay = 0;
      menuDelayForLoop = 0;
    }
    
    // The value from before this start is kept; it is used later to pick the focus on the first
    // start only.
    final boolean mediaStarted = super.mediaStarted ;
    super.mediaStarted = true;
    super.mediaEnded = false;
    group.audioSelected = true;

    if (JmfPlaybackController.screenConfigListener != null) {
      JmfPlaybackController.screenConfigListener.getCurrentResolution();
    }
    
    ((HScreenConfiguration) HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration())
        .getPixelResolution();
    
    // A menu already open, or a disc set in play, leaves focus and autoplay untouched.
    if (menuNavigator.getMenuActive() || JmfPlaybackController.discStatusListener.hasDiscSet()) {
      return;
    }
    
    if ((((BDJState)this).skipIntroMark) && ( loopMarks != null ) && (super.menuDelay > 0 || menuDelayForLoop >= 0)) {
      long mediaNanos = JmfPlaybackController.player.getMediaNanoseconds();

        // The loop delay counts from the current media time. For example, at 12 s into the loop a
        // 5 s delay waits until 17 s.
        long menuTime = (menuDelayForLoop >= 0 ? menuDelayForLoop : super.menuDelay);
        menuTime = mediaNanos + menuTime;

        // Polls every 200 ms on this thread; opening a menu ends the wait early.
        while (JmfPlaybackController.player.getMediaNanoseconds() < menuTime) {          
          if (menuNavigator.getMenuActive()) {
            break;
          } else {
            try {
              Thread.sleep(200);
            } catch (InterruptedException ie) {
              // keep waiting
            }
          }
        }
      
    } else if (super.menuDelay > 0) {
            
      // Unlike the loop case, menuDelay is an absolute media time measured from the start of the
      // clip.
      while (JmfPlaybackController.player.getMediaNanoseconds() < super.menuDelay) {
        if (menuNavigator.getMenuActive()) {
          break;
        } else {
          try {
            Thread.sleep(200);
          } catch (InterruptedException ie) {
            // keep waiting
          }
        }
      }
    }

    // Later starts of this state take the loop branch above.
    setSkipIntroMark(true);
    
    MenuButton  focusedButton = null;

    // Choose the button to focus depending on the previous state.
    if (((getPrevState() instanceof ECState) || 
        (getPrevState() instanceof ECMenuState)) &&
        !(getPrevState() instanceof HeaderTrailerState) &&
        !(getPrevState() == autoplayEC) ||
        (getPrevState() instanceof AnotherAppState)) {
      
      /*
       * Prev is the End Credits menu.
       */
      if (getPrevState().getPrevState() != null &&
          getPrevState().getPrevState() instanceof VODApplicationState) {
        /* 
         * Came from a VOD application: do not set focus.
         */
        focusedButton = null;
        
      } else {
        /*
         * Focus the next EC button of the last EC button.
         * If there is none, focus the first EC.
         */
        try {
          // Any failure, including a missing tagged button, falls through to the first EC button.
          focusedButton = (MenuButton) menuNavigator.findMenuObject(ApplicationController.playbackTag);
          focusedButton = focusedButton.getNextECButton();
        }catch(Exception pe) {
          focusedButton = null;
        }
  
        if (focusedButton == null) {
          try {
            String id = featurePlaybackController.firstECButton.getId();
            focusedButton = (MenuButton)menuNavigator.findMenuObject(id); 
          }catch(Exception pe) {
            focusedButton = null;
          }
        }
      }
    } else if (getPrevState() instanceof EasterEggState) {
      /* 
       * Prev is the EasterEgg.
       */
      
      try {
        /*
         * Set focus on nextState of card that launched the EasterEgg.
         */
        focusedButton = (MenuButton) menuNavigator.findMenuObject(
                                        (
                                         (EasterEggState)getPrevState()
                                        ).nextStateFocusButton
                                       );
      }catch(Exception pe) {
        focusedButton = null;
      }
    } else if (getPrevState() instanceof MainMovieState &&
               !getPrevState().mediaEnded) {
      /*
       * The MainMovie has not ended: do not focus on the first EC.
       */
      focusedButton = null;
      
    } else if (!mediaStarted && !BdjStateManager.getInstance().mainMovieState.getGroup().audioSelected) {
      // First start with no audio chosen yet on the main movie: leave focus unset.
      focusedButton = null;
      
    } else {
      /* 
       * Default state, set focus on first EC.
       */
      try {
        String id = featurePlaybackController.firstECButton.getId();
        focusedButton = (MenuButton)menuNavigator.findMenuObject(id);
      }catch(Exception pe) {
        focusedButton = null;
      }
    }

    if (focusedButton != null) {
      menuNavigator.focusButton(focusedButton);
    } else {
      // With no button to focus, the menus are reset instead.
      menuNavigator.resetMenus();
    }
    
    scheduleAutoPlay();
  }

  public void stop() {
    // Cancel before super.stop so a pending countdown cannot open the EC after leaving. The timer
    // itself is kept for reuse.
    if (autoPlayTask != null) {
      autoPlayTask.cancel();
      autoPlayTask = null;
    }
    super.stop();
  }
  
  private void scheduleAutoPlay() {
    // Autoplay applies only after the main movie ended and before the autoplay EC has started. An
    // existing task is cancelled, so each call restarts the countdown.
    if (BdjStateManager.getInstance().mainMovieState.isMediaEnded() && autoplayEC != null && !autoplayEC.mediaStarted) {
      if (autoPlayTask != null) {
        autoPlayTask.cancel();
        autoPlayTask = null;
      }               
      autoPlayTask = new ECAutoPlayTask();
      if (autoPlayTimer == null) {
        autoPlayTimer = TimerRegistry.createTimer();
      }
      // Ticks every second from now; see ECAutoPlayTask for the 120 s count.
      autoPlayTimer.scheduleAtFixedRate(autoPlayTask, 0, 1000);
    }
  }
  
  /**
   * Handles a key press on the black title.
   * 
   * @param key the key to handle
   * @param menuController
   * 
   * @return true if the key has been consumed.
   */
  public boolean handleKey(int key, MenuController menuController) {
    // With no menu active, keys are consumed when there is no top menu. Otherwise the result is
    // the negation of AnimationTask.isBusy().
    if (!menuNavigator.getMenuActive()) {      
      if ((menuNavigator.getTopMenu() == null)) {
        return true;
      }else{
        return !AnimationTask.isBusy();
      }
    }
    // Any key while a menu is active restarts the autoplay countdown; the key is left unconsumed.
    scheduleAutoPlay();
    return false;
  }

  /**
   * Counts one-second ticks. The first run at 0 s makes the count 1, and the run at 120 s opens
   * the autoplay EC.
   */
  private class ECAutoPlayTask extends TimerTask {
    final long timeoutSeconds = 120;
    long elapsedSeconds = 0;
    
    public void run() {
      if (elapsedSeconds >= timeoutSeconds) {
        // Cancelled first so no further tick reopens the menu.
        cancel(); // cancel before task execution
        // Cleared only if still current, so a task scheduled in the meantime is not dropped.
        if (autoPlayTask == this) autoPlayTask = null;
        menuNavigator.openMenuByName(autoplayEC.getId(), null);          
      } else {
        elapsedSeconds++;
      }
    }
  }
 
}

//==============================================================================
// End of file BlackTitleState.java
//==============================================================================
