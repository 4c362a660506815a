package com.wb.bdj.controller.custom;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.foundation.LanguageDefaults;
import com.wb.bdj.controller.foundation.LanguageStreamObject;
import com.wb.bdj.controller.foundation.MenuCallback;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.TimerRegistry;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.BlackTitleState;
import com.wb.bdj.controller.fsm.MainMovieState;
import com.wb.bdj.download.PendingFeatureAction;
import com.wb.bdj.imagecache.ImageRegion;
import com.wb.bdj.ime.ImeEngine;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.info.DiscSetInfo;
import com.wb.bdj.info.DiscSetInfo.DiscSetObject;
import com.wb.bdj.info.IntUtil;
import com.wb.bdj.util.BluRayRegisters;
import com.wb.bdj.info.PlaylistInfo;
import com.wb.bdj.info.ResumeInfo;
import com.wb.bdj.info.SettingsCombo;
import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.AudioSubtitleButton;
import com.wb.bdj.menu.AudioSubtitleMenu;
import com.wb.bdj.menu.DiscMenuButton;
import com.wb.bdj.menu.DiscStatusMenu;
import com.wb.bdj.menu.EpisodeMenu;
import com.wb.bdj.menu.FactTrackMenu;
import com.wb.bdj.menu.FeatureCommentaryAudioSubtitleMenu;
import com.wb.bdj.menu.FloatingMenu;
import com.wb.bdj.menu.ImeButton;
import com.wb.bdj.menu.ImeMenu;
import com.wb.bdj.menu.Menu;
import com.wb.bdj.menu.MenuAnimator;
import com.wb.bdj.menu.MenuButton;
import com.wb.bdj.menu.MenuObject;
import com.wb.bdj.menu.PipPod;
import com.wb.bdj.menu.PlayPauseResumeButton;
import com.wb.bdj.menu.SceneSelectionMenu;
import com.wb.bdj.menu.SceneSelectionsButton;
import com.wb.bdj.menu.TopMenu;
import com.wb.bdj.network.SmartBuffer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.media.ControllerEvent;
import javax.media.RateChangeEvent;
import javax.tv.media.MediaSelectEvent;

import org.bluray.media.PlaybackMarkEvent;

/**
 * Launch feature film and movie player controller.
 */
public class FeaturePlaybackTinyController extends TinyController{
	
	// ------------------------------------------------------------------------
	// MEMBERS
	// ------------------------------------------------------------------------ 
	
	// button instances
	public PlayPauseResumeButton playPauseResumeButton = null;
	public DiscMenuButton discMenuButton = null;
	public AudioSubtitleMenu audioMenu[] = null;
	public AudioSubtitleMenu subtitleMenu[] = null;
	public SceneSelectionMenu sceneSelectionMenu[] = null;
	public EpisodeMenu episodeMenu = null;	
	public MovieTimelineTinyController timelineCntrler = null;
	public FloatingMenu audioSubtitleConfirmationMenu = null;	
	public Menu currentAudioIndicatorBox = null;	
	public Menu currentSubtitleIndicatorBox = null;	
	public MenuButton firstECButton = null;	
	public FloatingMenu commentaryConfirmationMenu[] = null;
	public Menu commentaryAudioIndicatorBox[]=null;
	public Menu commentarySubtitleIndicatorBox[]=null;
	public FeatureCommentaryAudioSubtitleMenu featureCommAudioMenu[] = null;
	public FeatureCommentaryAudioSubtitleMenu featureCommSubMenu[] = null;
	public TopMenu resumeMovieMenu = null;
	public FloatingMenu chapterSelectionConfirmationMenu = null;	
	public MenuTinyController menuController= null;	
	public ImeMenu[] imeMenu = null;
	public FactTrackMenu factTrackMenu[] = null;	
	public PipPod pipPod = null;
	public TopMenu mmmResumeMenu = null;
	public DiscStatusMenu discStatusMenu = null;
	
	// id of the pending state
	private String pendingStateId = null;
	
	// timer
	private Timer dismissTimer = TimerRegistry.createTimer();
	/**
	 * Only one dismiss task is kept at a time. scheduleDismissTimer and cancelDismissTimer cancel
	 * it and then null it, so a stale task is never cancelled twice or left running.
	 */
	private TimerTask dismissTask = null;
	
	// ------------------------------------------------------------------------
	// INNER CLASS
	// ------------------------------------------------------------------------
	private class DismissTimerTask extends TimerTask{
		
		/**
		 * A cleared flag makes run() do nothing. This covers a run the timer thread starts after
		 * cancel() has been called.
		 */
		boolean active = true;
		
		public void run(){
			if (active){
				BDJState state = BdjStateManager.getInstance().getCurrentState();				
				if (state != null){
					// If the current state says its menus may not be dismissed, the floating state
					// is only refreshed. Otherwise all menus are exited.
					if (!state.isMenuDismissable()){					
						state.getMenuNavigator().refreshFloatingState();
					
					}else{					
						state.getMenuNavigator().exitMenus(true, false);
					}		
				}
			}
		}
		
		public boolean cancel(){
			this.active = false;
			return super.cancel();
		}
		
	}
	
	
	// ------------------------------------------------------------------------
	// CONSTRUCTOR
	// ------------------------------------------------------------------------		
	/**
	 * Create an instance of the FeaturePlaybackTinyController
	 * @param id - id of this controller
	 */
	public FeaturePlaybackTinyController(String id){
		super(id);
		
	}
		
	
	// ------------------------------------------------------------------------
	// METHODS
	// ------------------------------------------------------------------------
	/**
	 * Set the default audio stream, then go to the next state
	 * @param source
	 * @param mc
	 * @param language - audio stream number
	 */
	public void setDefaultAudio(final MenuButton source, final MenuController mc, 
								final String language){	
		
		// A non-numeric or non-positive value gives 0. Then no register is written and no audio is
		// selected, but the next state is always entered.
		int streamNum = 0;
		
		try{
			streamNum = Integer.parseInt(language);
		}catch (Exception e){
			streamNum = 0;
		}
							
		if (streamNum> 0){
						
			IntUtil.setGPR(3047, streamNum);
			this.selectAudio(source, mc, language);
		}
								
		BdjStateManager.getInstance().goToNextState();
	}
		
	
	/**
	 * Disc menu action.
	 * @param source - menu button 
	 * @param mc - menu controller	 
	 */
	public void discMenuAction(final MenuButton source, final MenuController mc){	
		discMenuAction(source, mc, BdjStateManager.getInstance().mainMovieState.getId());
	}

	
	/**
	 * Disc menu action.
	 * @param source - menu button 
	 * @param mc - menu controller
	 * @param stateId - id of the state to play
	 */
	public void discMenuAction(final MenuButton source, final MenuController mc, final String stateId){
		
		// coming from playback
		if (BdjStateManager.getInstance().getCurrentState() instanceof MainMovieState){
			
			// From playback the stateId is ignored and the black title is shown.
			mc.disableKeysAndExitMenus(false, true);
			mc.showBlackTitle();
			
		}else{
			
			// Stored so that playMovie enters this state instead of the main movie.
			pendingStateId = stateId;
			
			BDJState pendingState = BdjStateManager.getInstance().getState(stateId);
			
			// check for resume info
			ResumeInfo riObj = ApplicationController.getPreviousTime();
			
			// The resume menu is offered only if the group has not been played, a resume time
			// greater than 0 exists, its playlist belongs to the pending state, and the menu is
			// configured. Otherwise playback starts directly.
			if (pendingState.getGroup().played 
					|| riObj == null 
					|| riObj.time <= 0 
					|| pendingState.indexOfPlaylist(riObj.playlistId) < 0
					|| resumeMovieMenu == null ){
				
				playMovie(source, mc);
				
			}else{
				
				menuController.activateMenu(source, mc, resumeMovieMenu.getId());											
			}
					
		}			
	}
	
	
	/**
	 * Disc menu action for movie unbound on disc
	 * @param source - menu button 
	 * @param mc - menu controller	 
	 */
	public void unboundDiscMenuAction(final MenuButton source, final MenuController mc){		
		BDJState mainMMState = BdjStateManager.getInstance().mainMovieState;
		String nextStateid = null;		
		
		if (mainMMState != null){
			
			// The main movie is resumed only if it was played, sits on the current disc and has
			// not ended. Otherwise the current disc set's default episode is used. If neither is
			// found, nothing happens.
			if (mainMMState.getGroup().played 
					&& DiscSetInfo.isCurrentDisc(mainMMState.discName) 
					&& !mainMMState.isMediaEnded()){
				
				nextStateid = BdjStateManager.getInstance().mainMovieState.getId();
				
			}else{
				
				DiscSetObject dso = DiscSetInfo.getCurrentDiscSetObject();
				
				if (dso != null){
					nextStateid = dso.defaultEpisode;
				}
			}			
			if (nextStateid != null){
				discMenuAction(source, mc, nextStateid);
			}
		}
	}
	
	
	/**
	 * Toggle play and pause during playback, or start the movie
	 * from the black title state.
	 * @param source - menu button 
	 * @param mc - menu controller	
	 */
	public void togglePlayMovie(final MenuButton source, final MenuController mc){

		BDJState state = BdjStateManager.getInstance().getCurrentState();
		
		if (state instanceof MainMovieState){
					
			// Any non-zero rate, trick play included, pauses. Only a paused player resumes, and it
			// resumes at rate 1.0.
			if (JmfPlaybackController.player.getRate() != 0.000f) {
				
				JmfPlaybackController.player.setRate(0.0f);
		
			}else{				
				JmfPlaybackController.player.setRate(1.0f);		
			}
			
		}else if (state instanceof BlackTitleState){
		
			// check for resume info
			ResumeInfo riObj = ApplicationController.getPreviousTime();
			
			// Unlike discMenuAction, this check does not require the resume playlist to belong to
			// the main movie state.
			if (!BdjStateManager.getInstance().mainMovieState.getGroup().played 
					&& riObj != null 
					&& riObj.time > 0 
					&& resumeMovieMenu != null ){
				
				menuController.activateMenu(source, mc, resumeMovieMenu.getId());
								
			}else{
				
				playMovie(source, mc);			
			}		
		}
	}

	
	/**
	 * Play movie
	 * @param source - menu button 
	 * @param mc - menu controller	
	 */
	public void playMovie(final MenuButton source, final MenuController mc){			
		
		// pendingStateId is never cleared here, so a value set by an earlier action stays in use
		// for later calls until it is overwritten. Null or "" falls back to the main movie.
		String nextEntryState = (pendingStateId!=null && !pendingStateId.equals("")) ? pendingStateId : BdjStateManager.getInstance().mainMovieState.getId();
		
		// resume playback
		mc.exitMenus(false);
		
		// check to see if the current state is the black title extension state
		BDJState currentState = BdjStateManager.getInstance().getCurrentState();
		
		if (currentState instanceof BlackTitleState
				&& currentState.outroMarks != null
				&& currentState.outroMarks.length == 2
				&& PlaylistInfo.playlists.size() > 0){
			
			try{
						
				// The marks list comes from the current playlist. Any exception, such as a missing
				// playlist, is swallowed, so the transition below still always runs.
				ArrayList playlistTimeLine = ((PlaylistInfo)PlaylistInfo.playlists.get(new Integer(currentState.getCurrentPlaylistId()))).marks;
					
				// Both outro mark indices must fall inside the marks list. For example, with 5
				// marks, indices {3,4} skip to the outro, while {3,5} only logs.
				if (currentState.outroMarks[0] < playlistTimeLine.size() && currentState.outroMarks[1] < playlistTimeLine.size()){

					mc.skipToOutro(currentState);
					
				}else{
					
					Log.logError(this, "ERROR at playMovie: black title does not have mark " + currentState.outroMarks[0] + "," + currentState.outroMarks[1]);						
				}		

			}catch (Exception e){}
		}					
				
		// play
		mc.transitionTo(nextEntryState, null);
	}
	
	
	/*
	 * Play movie without launching in feature extension
	 */
	public void playMovieWithoutInFeatureECs(final MenuButton source, final MenuController mc, final String nextEntryState){
		
		final BDJState currentState = BdjStateManager.getInstance().getCurrentState();
		// pendingStateId is overwritten even when the target is not a MainMovieState, which also
		// affects later playMovie calls.
		pendingStateId = nextEntryState;
		BDJState pendingState = BdjStateManager.getInstance().getState(pendingStateId);
		
		if (pendingState instanceof MainMovieState){
									
			boolean notifyMainMovie = false;
			ImeEngine ime = pendingState.getImeEngine();

			
			// Same state: menus are closed, the IME is stopped, and type-2 audio is reset to
			// streams 0/0. The state is re-notified once at the end if either step changed
			// settings.
			if (currentState.equals(pendingState)){
				
				// resume playback
				mc.exitMenus(false);
				
				// check ime
				if (ime != null && pendingState.isImeOn()){
					
					pendingState.setImeOn(false);
					updateImeMenu();
							
					ime.stop();
					
					if (ime.hasPip()){				
						pendingState.onPopupMenuRequested();
						
						synchronized (pendingState.getGroup().currentSub){
							LanguageDefaults.loadMainMovieSetting((MainMovieState)pendingState);
							notifyMainMovie = true;
						}
					}
				}
												
				// check for type 2 postplay
				if (pendingState.getGroup().currentAudio.isType2()){
					
					synchronized (pendingState.group.currentAudio){
						((MainMovieState)pendingState).onChapterChanged(0);					
					}
					synchronized (pendingState.group.currentSub){
						((MainMovieState)pendingState).applySubtitleStream(0);					
					}
					
					notifyMainMovie = true;
				}
				
				if (notifyMainMovie){
					((MainMovieState)pendingState).onStateEntered();
					((MainMovieState)pendingState).onStateReady();
				}
				
				
			}else{
			
				// check for out of discset				
				if (DiscEnvironment.isNotDiscBound() && DiscSetInfo.isSwitchDiscNeeded(pendingState.discName)){
				
					DiscSetObject dso = DiscSetInfo.getDiscSetObject(pendingState.discName);
					
					if (menuController!=null && discStatusMenu != null){						
						
						// A zero audio/subtitle combo is queued for the disc switch.
						PendingFeatureAction pa = new PendingFeatureAction(nextEntryState, null, new SettingsCombo(0, 0), false);					
						discStatusMenu.applyDiscSet(dso, pa);				
						menuController.activateMenu(source, mc, discStatusMenu.getId());
					}
					
				}else{
					
					// resume playback					
					mc.exitMenus(false);
					
					// check ime
										
					pendingState.setImeOn(false);
					updateImeMenu();
					
					// When leaving another main movie, the type-2 reset is applied to that current
					// state. Only in that case are the entered/ready notifications sent to the
					// pending state.
					if (currentState instanceof MainMovieState){
						
						if (currentState.getGroup().currentAudio.isType2()){
							
							synchronized (currentState.group.currentAudio){
								((MainMovieState)currentState).onChapterChanged(0);					
							}
							
							synchronized (currentState.group.currentSub){
								((MainMovieState)currentState).applySubtitleStream(0);					
							}
							
							notifyMainMovie = true;
						}						

					}else{
						
						// check for type 2 postplay
						if (pendingState.getGroup().currentAudio.isType2()){
							
							synchronized (pendingState.group.currentAudio){
								((MainMovieState)pendingState).onChapterChanged(0);					
							}
							
							synchronized (pendingState.group.currentSub){
								((MainMovieState)pendingState).applySubtitleStream(0);					
							}
							
						}
					}
					
					
					if (notifyMainMovie){
						((MainMovieState)pendingState).onStateEntered();
						((MainMovieState)pendingState).onStateReady();
					}
										
					
					// start movie
					playMovie(source, mc);
										
				}				
			}
		}				
	}
	
	
	/**
	 * Cancel disc waiting and, if in black title state, activate the menu navigator
	 * @param source - menu button 
	 * @param mc - menu controller	
	 */
	public void cancelDiscWaiting(final MenuButton source, final MenuController mc){
		// This does anything only when not disc bound and a disc set is awaited.
		if (DiscEnvironment.isNotDiscBound() && JmfPlaybackController.discStatusListener.hasDiscSet()){
				
				// pop out of discstatusmenu
				if (menuController != null){
					menuController.dismissParentMenu(source, mc);				
				}
				
				// reset disc status listener
				JmfPlaybackController.discStatusListener.handleDiscCheck(true);
				
				// turn on menu navigator
				final BDJState currentState = BdjStateManager.getInstance().getCurrentState();
				
				// Keys are turned back on in the black title so the menu navigator works again
				// after the wait is cancelled.
				if (currentState instanceof BlackTitleState && !currentState.getMenuNavigator().getKeysEnabled()){
					currentState.getMenuNavigator().setKeysEnabled(true);
				}
			}
	}
	
	
	/**
	 * Resume playback from buda time file
	 * @param source - menu button 
	 * @param mc - menu controller	
	 */
	public void resumeMovieFromBudaTime(final MenuButton source, final MenuController mc){
				
		// The resume info is read and then the time file is reset, so the resume point is used at
		// most once whatever path follows. A null riObj does nothing further.
		Menu.hasShown = true;
		
		SmartBuffer.cancelDownloads("Cancelled_ResumeMovie");
		
		ResumeInfo riObj = ApplicationController.getPreviousTime();
		ApplicationController.resetPlaybackTimeFile();
		
		if (riObj != null){
			BDJState pendingState = null;
			String stateId = riObj.stateId;
			
			if (stateId != null){
				pendingState = BdjStateManager.getInstance().getState(stateId);
			}
			
			// The saved state is not on this disc, so playback proceeds as if there were no resume
			// point.
			if (pendingState == null){
				// the saved state is not on this disc: play as without a resume point
				playMovie(source, mc);
				return;
			}
			
			// set previous resume time
			pendingState.setResumeTime(riObj);
			
			// A main movie starts through playMovie, so the outro-skip check applies. Other states
			// get the stored playback tag and are entered directly.
			if (pendingState instanceof MainMovieState){
				// start normally				
				pendingStateId = stateId;					
				playMovie(source, mc);
				
			}else{
				
				ApplicationController.playbackTag = riObj.playbackTag;
				
				mc.disableKeysAndExitMenus(false, true);
				mc.transitionTo(stateId, null);
			}					
		}		
	}
	
	
	/**
	 * Play specific state
	 * @param source - menu button 
	 * @param mc - menu controller	
	 * @param stateId - id of the state to play
	 */
	public void playState(final MenuButton source, final MenuController mc, final String stateId){
				
		// check to see if disc bound
		if (DiscEnvironment.isNotDiscBound()){
						
			BDJState pendingState = BdjStateManager.getInstance().getState(stateId);
			final BDJState currentState = BdjStateManager.getInstance().getCurrentState();
			
			// Selecting the state that is already playing only closes the menus.
			if (currentState.equals(pendingState)){
				
				// resume playback
				mc.exitMenus(false);
						
				// check for out of discset				
			}else if (DiscSetInfo.isSwitchDiscNeeded(pendingState.discName)){
					
				final DiscSetObject dso = DiscSetInfo.getDiscSetObject(pendingState.discName);
										
				if (menuController!=null && discStatusMenu != null){
					
					// The queued action keeps the target's current IME flag.
					PendingFeatureAction pa = new PendingFeatureAction(stateId, null, null, pendingState.isImeOn());					
					discStatusMenu.applyDiscSet(dso, pa);				
					menuController.activateMenu(source, mc, discStatusMenu.getId());
				}					
					
			}else{					
								
				mc.disableKeysAndExitMenus(false, true);
				mc.transitionTo(stateId, null);
			}		
		
		}else{
			
			// When disc bound, no disc-set check is needed and the state is entered directly.
			mc.disableKeysAndExitMenus(false, true);
			mc.transitionTo(stateId, null);
		}
		
	}	
	
	
	
	/**
	 * Start next disc
	 * @param source - menu button 
	 * @param mc - menu controller	
	 */
	public void startDisc(final MenuButton source, final MenuController mc){
		
		final BDJState currentState = BdjStateManager.getInstance().getCurrentState();
		
		// The resume file is reset only when there is a next state to enter.
		if (currentState.getNextState() != null){
					
			// delete previous resume
			ApplicationController.resetPlaybackTimeFile();		
			
			mc.disableKeysAndExitMenus(false, true);
			mc.transitionTo(currentState.getNextState().getId(), null);
			
		}
	}
	
	
	/**
	 * Schedule the floating movie timeline
	 * @param autoOff - true = also show the timeline while playing at normal rate
	 */
	public void scheduleFloatingTimeLine(final boolean autoOff){
		
		if (timelineCntrler== null){
			return;
		}
		
		if (BdjStateManager.getInstance().getCurrentState() instanceof MainMovieState){
			
			float rate = JmfPlaybackController.player.getRate();
				
			// Paused shows the timeline for 3000 ms. Rate 1.0 shows it for 3000 ms only when
			// autoOff is true. Any other rate, for example 2.0, passes 0.
			if (rate == 0.0f){	
				
				timelineCntrler.activateFloatingMovieTimeline(3000);
									
			}else{
				
				// playing
				if (rate == 1.0f){
					
					if (autoOff){					
						
						timelineCntrler.activateFloatingMovieTimeline(3000);
					}			
					
				}else{
					
					timelineCntrler.activateFloatingMovieTimeline(0);
				}
			}	
		}
	}
	
	
	/**
	 * Schedule the audio and subtitle confirmation menu
	 * @param mc - menu controller
	 * @param audioStream - audio stream number
	 * @param subtitleStream - subtitle stream number
	 * @param stateObject - state whose streams are shown
	 */
	public void scheduleAudioSubtitleConfirmation(final MenuController mc, final int audioStream, final int subtitleStream, final BDJState stateObject){
		
		final MenuCallback listener = new MenuCallback(){
			
			private final BDJState state = stateObject;
			
			public void onEnter(Object[] obj, MenuController mc){}
			public void onRefresh(){}
			
			public void onExit(){
				
				// Streams are read when the menu exits, not from the call's arguments, so the
				// indicators show what is playing at that moment. The main movie's controller
				// supplies the menus.
				final BDJState currentState = BdjStateManager.getInstance().mainMovieState;
				final FeaturePlaybackTinyController fptc = currentState.getFeaturePlaybackController();
				
				int lastAudioNum = 0;
				int lastSubtitleNum = 0;
				
				if (state instanceof MainMovieState && fptc != null){
					
					lastAudioNum = state.getGroup().currentAudio.getStreamNum();
					
					// With subtitles off, the subtitle number stays 0.
					if (state.getGroup().currentSub.isOn()){
						lastSubtitleNum = state.getGroup().currentSub.getStreamNum();
					}
					
					// menus of the current feature controller
					AudioSubtitleMenu audioMenu[] = (fptc!=null)? fptc.audioMenu : null;
					AudioSubtitleMenu subMenu[] = (fptc!=null)? fptc.subtitleMenu : null;
					FeatureCommentaryAudioSubtitleMenu featureCommAudioMenu[] = (fptc!=null)? fptc.featureCommAudioMenu : null;
					FeatureCommentaryAudioSubtitleMenu featureCommSubMenu[] = (fptc!=null)? fptc.featureCommSubMenu : null;
				
					if (lastAudioNum > 0 && currentAudioIndicatorBox != null){
						
						ImageRegion currentIndicator = null;
						
						// Regular menus matching the state are searched first, then the commentary
						// menus. The first indicator found wins.
						for (int i = 0; audioMenu != null && i < audioMenu.length && currentIndicator == null; i++){
							
							if (audioMenu[i].matchesState(currentState)){

								currentIndicator = audioMenu[i].getIndicatorImageByStreamNum(1, lastAudioNum);
							}
						}		
						
						// check primary and secondary menus
						if (currentIndicator == null){

							for (int i = 0; featureCommAudioMenu != null && i < featureCommAudioMenu.length && currentIndicator == null; i++){
								
								currentIndicator = featureCommAudioMenu[i].getOnIndicatorImageByStreamNum(lastAudioNum);								
							}
						}													
						// The box is set even when no indicator was found, which clears it.
						currentAudioIndicatorBox.setNormalStateImage(currentIndicator);
					}	
					
					
					if (lastSubtitleNum > -1 && currentSubtitleIndicatorBox != null){
						
						ImageRegion currentIndicator = null;
						
						for (int i = 0; subMenu != null && i < subMenu.length && currentIndicator == null; i++){
							
							if (subMenu[i].matchesState(currentState)){
								
								currentIndicator = subMenu[i].getIndicatorImageByStreamNum(2, lastSubtitleNum);
							}										
						}
						
						// check primary and secondary menus
						if (currentIndicator == null){
							
							for (int i = 0; featureCommSubMenu != null && i < featureCommSubMenu.length && currentIndicator == null; i++){
								
								currentIndicator = featureCommSubMenu[i].getIndicatorImageByStreamNum(lastSubtitleNum);									
							}
						}
						currentSubtitleIndicatorBox.setNormalStateImage(currentIndicator);
					}		
				}								
			}
			
			
			
			public void onLeave(Object[] obj, MenuController mc){}
		};
		
		mc.showFloatingMenu(audioSubtitleConfirmationMenu, listener, audioSubtitleConfirmationMenu.getFloatingDuration(), null);	
	
	}
		
		
	/**
	 * Schedule commentary confirmation
	 * @param mc - menu controller
	 * @param audioStream - commentary audio stream number
	 * @param subtitleStream - commentary subtitle stream number
	 * @param aMenu - commentary audio menu of the source button (optional)
	 * @param sMenu - commentary subtitle menu of the source button (optional)
	 * @param confirmationMenu - confirmation menu to show (optional)
	 * @param stateObject - target state
	 */
	public void scheduleCommentaryConfirmation(final MenuController mc, final int audioStream, 
												final int subtitleStream, 
												final FeatureCommentaryAudioSubtitleMenu aMenu,
												final FeatureCommentaryAudioSubtitleMenu sMenu,
												final FloatingMenu confirmationMenu,
												final MainMovieState stateObject){
		
		final MenuCallback listener = new MenuCallback(){
		
			private final FeatureCommentaryAudioSubtitleMenu commentaryAudioMenu = aMenu;
			private final FeatureCommentaryAudioSubtitleMenu commentarySubtitleMenu = sMenu;
			
			public void onEnter(Object[] obj, MenuController mc){}
			public void onRefresh(){}
			
			public void onExit(){
			
				// refresh indicator box
				final BDJState currentState = BdjStateManager.getInstance().mainMovieState;			
				int audioNum = audioStream;
				int subtitleNum = subtitleStream;
				
				// A stream of 0 is kept as 0. Any other value is replaced by the stream actually
				// playing at exit.
				if (audioStream != 0){
					audioNum = currentState.getGroup().currentAudio.getStreamNum();
				}				
				if (subtitleStream != 0){
					subtitleNum = currentState.getGroup().currentSub.getStreamNum();
				}	
						
				final FeatureCommentaryAudioSubtitleMenu featureCommAudioMenu[] = currentState.getFeaturePlaybackController().featureCommAudioMenu;
				final FeatureCommentaryAudioSubtitleMenu featureCommSubMenu[] = currentState.getFeaturePlaybackController().featureCommSubMenu;
				
				if (audioNum >= 0){
					
					ImageRegion currentIndicator = null;
					
					if (commentaryAudioMenu!=null){	

						currentIndicator = commentaryAudioMenu.getIndicatorImageByStreamNum(audioNum);
						setCommentaryAudioIndicatorBoxImage(currentIndicator);
					}
						
					// If the source menu has no indicator, the box is cleared and the feature
					// commentary menus are searched. A later match overrides an earlier one.
					if (currentIndicator == null	&& featureCommAudioMenu !=null && commentaryAudioIndicatorBox != null){
						
						setCommentaryAudioIndicatorBoxImage(null);
						
						// check feature menus	
						for (int i = 0; i < featureCommAudioMenu.length; i++){
							
							currentIndicator = featureCommAudioMenu[i].getOnIndicatorImageByStreamNum(audioNum);	
							
							if (currentIndicator != null){
								setCommentaryAudioIndicatorBoxImage(currentIndicator);													
							}
						}
					}													
				}							
			
				if (subtitleNum >= 0){
					
					ImageRegion currentIndicator = null;
					
					if (commentarySubtitleMenu!=null){
						
						currentIndicator = commentarySubtitleMenu.getIndicatorImageByStreamNum(subtitleNum);
						setCommentarySubtitleIndicatorBoxImage(currentIndicator);					
					}
					
					if (currentIndicator == null && featureCommSubMenu !=null && commentarySubtitleIndicatorBox != null){					
						setCommentarySubtitleIndicatorBoxImage(null);
									
						// check primary and secondary menus						
						for (int i = 0; i < featureCommSubMenu.length; i++){
							currentIndicator = featureCommSubMenu[i].getIndicatorImageByStreamNum(subtitleNum);	
							
							if (currentIndicator != null){
								setCommentarySubtitleIndicatorBoxImage(currentIndicator);													
							}									
						}
						
					}
				}				
			}
			
			
			
			public void onLeave(Object[] obj, MenuController mc){}
		};
		
		// An explicit confirmation menu takes precedence. If there is none and the array is empty,
		// nothing is shown.
		if (confirmationMenu !=null){
				
			mc.showFloatingMenu(confirmationMenu, listener, confirmationMenu.getFloatingDuration(), null);	
		
		}else if (commentaryConfirmationMenu != null && commentaryConfirmationMenu.length > 0){
				
			mc.showFloatingMenu(commentaryConfirmationMenu[0], listener, commentaryConfirmationMenu[0].getFloatingDuration(), null);	
		}
	}
	
	
	
	/**
	 * Set the normal state image of the secondary audio indicator menus
	 * @param indicator - image indicator
	 */
	private void setCommentaryAudioIndicatorBoxImage(final ImageRegion indicator){
		
		// The same image goes to every audio indicator box. Null clears them all.
		if (commentaryAudioIndicatorBox != null && commentaryAudioIndicatorBox.length > 0){
		
			for (int i = 0; i < commentaryAudioIndicatorBox.length; i++){			
				commentaryAudioIndicatorBox[i].setNormalStateImage(indicator);
			}
		}								
	}
	

	/**
	 * Set the normal state image of the secondary subtitle indicator menus
	 * @param indicator - image indicator
	 */
	private void setCommentarySubtitleIndicatorBoxImage(final ImageRegion indicator){
	
		// The same image goes to every subtitle indicator box. Null clears them all.
		if (commentarySubtitleIndicatorBox != null && commentarySubtitleIndicatorBox.length > 0){
			
			for (int i = 0; i < commentarySubtitleIndicatorBox.length; i++){			
				commentarySubtitleIndicatorBox[i].setNormalStateImage(indicator);
			}
		}		
	}
	
	
	// ------------------------------------------------------------------------
	// CTRM HANDLERS	
	// ------------------------------------------------------------------------
	
	/**
	 * Handle CTRM event for mark reached
	 * @param pme - playback mark event to be handled.	
	 */
	public void markReached(final PlaybackMarkEvent pme){
		
		// The register value is passed as the chapter to the scene selection menus that match the
		// main movie state.
		int chapter = BluRayRegisters.readPsr(5);
		MainMovieState currentState = BdjStateManager.getInstance().mainMovieState;
						
		if (sceneSelectionMenu !=null && sceneSelectionMenu.length > 0){
			
			// refresh scene selection menus
			for (int i = 0; i < sceneSelectionMenu.length; i++){				
					
				if (sceneSelectionMenu[i].matchesState(currentState)){								
					sceneSelectionMenu[i].selectChapter(chapter);
								
				}
			}
		}
	}
	
	
	/**
	 * Handler for itemid reached
	 * @param itemId
	 * @param marker
	 */
	public void playItemReached(final String itemId, final int marker){
	
		// Without an episode menu, this does nothing.
		if (episodeMenu != null){
			episodeMenu.selectEpisode(itemId, marker);
		}
	}
	
	
	/**
	 * Jump to specific chapter
	 * @param source - menu button 
	 * @param mc - menu controller
	 * @param chapter - chapter to jump to
	 */
	public void jumpChapter (final MenuButton source, final MenuController mc, final String chapter){
		jumpChapter(source, mc, chapter, null);
	}
	
	/**
	 * Jump to specific chapter
	 * @param source - menu button 
	 * @param mc - menu controller
	 * @param chapter - chapter to jump to
	 * @param stateId - id of the state to jump to (optional)
	 */
	public void jumpChapter (final MenuButton source, final MenuController mc, final String chapter, final String stateId){
				
		// check source
		if (source instanceof SceneSelectionsButton){		
			
			// A stateId that does not name a MainMovieState falls back to the main movie.
			BDJState pendingState = BdjStateManager.getInstance().getState(stateId);
			MainMovieState mainMovieState = null;
			
			if (pendingState!=null && pendingState instanceof MainMovieState){
				mainMovieState = (MainMovieState)pendingState;
				
			}else{
				mainMovieState = BdjStateManager.getInstance().mainMovieState;
			}
										
			try{
				// A non-numeric chapter skips the jump, but the confirmation below is still shown.
				final int chapterNum = Integer.parseInt(chapter);
				
				// check if we are going into playback			
				boolean playbackNeeded = false;
				
				// Playback is requested only when the chapter belongs to a state that is not
				// already current.
				if (!BdjStateManager.getInstance().getCurrentState().equals(mainMovieState)){
					playbackNeeded = true;
				}				
				
				mc.disableKeysAndExitMenus(true, playbackNeeded);
				mc.skipToChapter(mainMovieState.getId(), chapterNum);
				
			}catch (Exception e){}
			
			if (chapterSelectionConfirmationMenu!=null){	
				// The confirmation shows the pressed scene button's image.
				chapterSelectionConfirmationMenu.setNormalStateImage(source.getNormalStateImage());
				mc.showFloatingMenu(chapterSelectionConfirmationMenu, null, chapterSelectionConfirmationMenu.getFloatingDuration(), mainMovieState);				
			}
		}
	}
		
	
	/**
	 * Update menu when audio stream changes
	 * @param newStreamNum - new audio stream number
	 */
	public void handleAudioStreamChange(final int newStreamNum){
	
		// clearBox stays true until some matching menu actually has the stream. Only while it is
		// true can a commentary menu supply the indicator.
		boolean clearBox = true;
		
		MainMovieState currentMMSObj = BdjStateManager.getInstance().mainMovieState;
		
		if (audioMenu !=null && audioMenu.length > 0){
			
			// iterate through menu
			for (int i = 0; i < audioMenu.length; i++){
				
				if (!audioMenu[i].matchesState(currentMMSObj)){
					continue;
				}
									
				audioMenu[i].setSelectedStream(1, newStreamNum, currentMMSObj);
				
				if (currentAudioIndicatorBox !=null){
					// The box is set for every matching menu, even to a null image.
					currentAudioIndicatorBox.setNormalStateImage(audioMenu[i].getIndicatorImageByStreamNum(1, newStreamNum));
					
					if (audioMenu[i].hasStream(newStreamNum)){
						clearBox = false;						
					}
				}						
			}								
		} 
		
		// check feature extensions
		if (featureCommAudioMenu!=null){
			
			for (int i = 0; i < featureCommAudioMenu.length; i++){
				
				featureCommAudioMenu[i].selectStream(1, newStreamNum);
				ImageRegion onAudioIndicator = featureCommAudioMenu[i].getOnIndicatorImageByStreamNum(newStreamNum);
				
				// A commentary indicator is used only if no regular menu owned the stream. After
				// the first commentary menu that owns it, later ones no longer change the box.
				if (clearBox && onAudioIndicator != null && currentAudioIndicatorBox !=null){
					currentAudioIndicatorBox.setNormalStateImage(onAudioIndicator);
				}
				
				if (featureCommAudioMenu[i].hasStream(newStreamNum)){
					clearBox = false;						
				}
			}
		}		
	}
	

	/**
	 * Update menu when subtitle stream changes
	 * @param newStreamNum - new subtitle stream number
	 */
	public void handleSubtitleStreamChange(final int newStreamNum){
					
		boolean clearBox = true;
		
		BDJState currentState = BdjStateManager.getInstance().getCurrentState();
		
		// Regular subtitle menus are refreshed only during main movie playback. Commentary and
		// fact track menus are refreshed in any state.
		if (currentState instanceof MainMovieState){	
		
			if (subtitleMenu !=null && subtitleMenu.length > 0){
	
				// iterate through menu
				for (int i = 0; i < subtitleMenu.length; i++){
					
					if (subtitleMenu[i].matchesState((MainMovieState)currentState)){
						
						subtitleMenu[i].setSelectedStream(2, newStreamNum, (MainMovieState)currentState);
						
						if (currentSubtitleIndicatorBox!=null){
							currentSubtitleIndicatorBox.setNormalStateImage(subtitleMenu[i].getIndicatorImageByStreamNum(2, newStreamNum));
						}
						
						if (subtitleMenu[i].hasStream(newStreamNum)){
							clearBox = false;						
						}
					}
					
				}								
			}
					
		}
		
		// check feature extensions
		if (featureCommSubMenu!=null){
			
			for (int i = 0; i < featureCommSubMenu.length; i++){
				
				featureCommSubMenu[i].selectStream(2, newStreamNum);
				MenuButton selectedButton = featureCommSubMenu[i].getSelectedButton();
				
				if (selectedButton instanceof AudioSubtitleButton){
					
					if (((AudioSubtitleButton)selectedButton).getFeatureStream()==newStreamNum){			
						
						ImageRegion subIndicator = ((AudioSubtitleButton)selectedButton).getIndicatorImage();
						
						// A commentary subtitle indicator is placed only in an empty box that no
						// regular menu has claimed.
						if (clearBox && currentSubtitleIndicatorBox !=null && currentSubtitleIndicatorBox.getNormalStateImage() == null){
							currentSubtitleIndicatorBox.setNormalStateImage(subIndicator);
						}				
					
						if (featureCommSubMenu[i].hasStream(newStreamNum)){
							clearBox = false;						
						}
					}
				}
			}
		}
		
		// check fact track
		if (factTrackMenu != null){			
			// Every fact track menu is told the new stream.
			for (int i = 0; i < factTrackMenu.length; i++){			
				factTrackMenu[i].selectStream(2, newStreamNum);
			}
		}
		
		
	}


	/**
	 * Update menu when playback rate changes
	 * @param ce - controller event
	 */
	public void controllerUpdate(ControllerEvent ce){
	
		if (ce instanceof RateChangeEvent){
			
			// playback controller button
			if (playPauseResumeButton != null && playPauseResumeButton.getParent() != null && playPauseResumeButton.getParent().isVisible()){			
				MenuAnimator.refreshButton(playPauseResumeButton);
			}
			
			// schedule floating timeline
			this.scheduleFloatingTimeLine(true);
		}
	}
	
	
	/**
	 * Handle selection complete event
	 * @param mse - media select event to be handled
	 */
	public void selectionComplete(final MediaSelectEvent mse){
		
	}
	
	/**
	 * Select subtitle from menu
	 * @param source - source menuButton
	 * @param mc - menuController
	 * @param stream - subtitle stream number
	 */
	public void selectSubtitle(final MenuButton source, final MenuController mc, final String stream){
		selectSubtitle(source, mc, stream, BdjStateManager.getInstance().mainMovieState.getId());
	}
	
	
	/**
	 * Select subtitle from menu
	 * @param source - source menuButton
	 * @param mc - menuController
	 * @param stream - subtitle stream number
	 * @param stateId - target state id
	 */
	public void selectSubtitle(final MenuButton source, final MenuController mc, final String stream, final String stateId){	
		
		BDJState currentSate = BdjStateManager.getInstance().getCurrentState();
		try{
			
			int newStreamNum = 0;
						
			if (currentSate instanceof MainMovieState && currentSate.getId().equals(stateId)){				
								
				// determine which stream num to play
				if (!currentSate.isImeActive()){
					newStreamNum = Integer.parseInt(stream);
				
				}else{					
					newStreamNum = ((AudioSubtitleButton)source).getPipStream();
				}				
				
				// notify state					
				((MainMovieState)currentSate).onAngleChanged(newStreamNum);
						
				((MainMovieState)currentSate).onStateReady();
				
				// play confirmation
				scheduleAudioSubtitleConfirmation(mc, -1, newStreamNum, currentSate);						
						
				
			}else{
				
				BDJState pendingState = BdjStateManager.getInstance().getState(stateId);
				
				if (pendingState instanceof MainMovieState){
				
					if (!pendingState.isImeActive()){
						newStreamNum = Integer.parseInt(stream);
					
					}else{					
						newStreamNum = ((AudioSubtitleButton)source).getPipStream();
					}				
					
					// transition between states
					currentSate.onStateSwitchOut(newStreamNum, pendingState);
						
					// refresh subtitle menus
					if (subtitleMenu !=null && subtitleMenu.length > 0){
						
						for (int i = 0; i < subtitleMenu.length; i++){
								
							if (!subtitleMenu[i].matchesState((MainMovieState)pendingState)){
								continue;
							}		
							
							subtitleMenu[i].setSelectedStream(2, newStreamNum, (MainMovieState)pendingState);
						}
					}
					
					// determine default audio
					int currentAudioNum = pendingState.getGroup().currentAudio.getStreamNum();
					
					if (audioMenu!= null && audioMenu.length > 0){		
						
						for (int i = 0; i < audioMenu.length; i++){
							
							if (!audioMenu[i].matchesState((MainMovieState)pendingState)){
								continue;
							}								
							audioMenu[i].setSelectedStream(1, currentAudioNum, (MainMovieState)pendingState);									
						}
					}		
												
					// play confirmation
					scheduleAudioSubtitleConfirmation(mc, currentAudioNum, newStreamNum, pendingState);
					
				}
			}
		}catch (Exception e){
			Log.logException(this, e);
		}
		
		// The dismiss timer is restarted even when selection failed.
		scheduleDismissTimer();
	}
	

	/**
	 * Select audio from menu
	 * @param source - source menuButton
	 * @param mc - menuController
	 * @param stream - audio stream number
	 */
	public void selectAudio(final MenuButton source, final MenuController mc, final String stream){
		selectAudio(source, mc, stream, BdjStateManager.getInstance().mainMovieState.getId());
	}
	
	
	/**
	 * Select audio from menu
	 * @param source - source menuButton
	 * @param mc - menuController
	 * @param stream - audio stream number
	 * @param stateId - target state id
	 */
	public void selectAudio(final MenuButton source, final MenuController mc, final String stream, final String stateId){
			
		BDJState currentState = BdjStateManager.getInstance().getCurrentState(); 
		try{
			// A non-numeric stream is caught silently. Nothing changes, but the dismiss timer
			// still restarts.
			final int newStreamNum = Integer.parseInt(stream);
			
			if (currentState instanceof MainMovieState && currentState.getId().equals(stateId)){				
							
				// notify state					
				((MainMovieState)currentState).onSubtitleChanged(newStreamNum);
				((MainMovieState)currentState).onStateEntered();
				((MainMovieState)currentState).onStateReady();
								
				// play confirmation
				scheduleAudioSubtitleConfirmation(mc, newStreamNum, -1, currentState);
			
			}else{
				
				BDJState pendingState = BdjStateManager.getInstance().getState(stateId);				
				
				if (pendingState instanceof MainMovieState){
				
					// transition between states
					currentState.onStateSwitchIn(newStreamNum,  pendingState);
										
					// refresh audio menus
					if (audioMenu !=null && audioMenu.length > 0){
						
						// iterate through menu
						for (int i = 0; i < audioMenu.length; i++){
								
							if (!audioMenu[i].matchesState((MainMovieState)pendingState)){
								continue;
							}
											
							audioMenu[i].setSelectedStream(1, newStreamNum, (MainMovieState)pendingState);									
						}								
					} 
					
					// set subtitle and audio number
					LanguageStreamObject i = pendingState.getGroup().currentSub;					
					// A subtitle that is off is shown as stream 0.
					int subtitleNum = (i.isOn()) ? i.getStreamNum() : 0;
					
					
					if (subtitleMenu != null && subtitleMenu.length > 0){
						
						for (int j = 0; j < subtitleMenu.length; j++){
								
							if (subtitleMenu[j].matchesState((MainMovieState)pendingState)){								
								subtitleMenu[j].setSelectedStream(2, subtitleNum, (MainMovieState)pendingState);								
							}							
						}
					}					
						
					
					// play confirmation
					scheduleAudioSubtitleConfirmation(mc, newStreamNum, subtitleNum, pendingState);
					
				}
			}
			 
		}catch (Exception e){
			
		}
		
		scheduleDismissTimer();		
	}
	
	
	/**
	 * Turnoff subtitle
	 * @param source - source menuButton
	 * @param mc - menuController
	 */
	public void turnoffSubtitle(final MenuButton source, final MenuController mc){		
		turnoffSubtitle(source, mc, BdjStateManager.getInstance().mainMovieState.getId());
	}
	
	
	/**
	 * Turnoff subtitle
	 * @param source - source menuButton
	 * @param mc - menuController
	 * @param stateId - target state
	 */
	public void turnoffSubtitle(final MenuButton source, final MenuController mc, final String stateId){		
			
		BDJState currentSate = BdjStateManager.getInstance().getCurrentState(); 
		
		if (currentSate instanceof MainMovieState && currentSate.getId().equals(stateId)){
		
			// notify state					
			((MainMovieState)currentSate).onAngleChanged(0);						
			((MainMovieState)currentSate).onStateReady();							
					
			// refresh subtitle menus
			this.handleSubtitleStreamChange(0);					
			// 0 for subtitle marks the subtitle as turned off.
			scheduleAudioSubtitleConfirmation(mc, -1, 0, currentSate);
			
		}else{
			
			BDJState pendingState = BdjStateManager.getInstance().getState(stateId);
			
			if (pendingState instanceof MainMovieState){
				
				// transition between states
				currentSate.onStateSwitchOut(0, pendingState);

				// refresh menu
				if (subtitleMenu != null && subtitleMenu.length > 0){
					
					for (int i = 0; i < subtitleMenu.length; i++){
						
						if (subtitleMenu[i].matchesState((MainMovieState)pendingState)){
							
							subtitleMenu[i].setSelectedStream(2, 0, (MainMovieState)pendingState);	
						}
					}				
				}
				
				// determine default audio
				int currentAudioNum = pendingState.getGroup().currentAudio.getStreamNum();
				
				if (audioMenu!= null && audioMenu.length > 0){		
					
					for (int i = 0; i < audioMenu.length; i++){
						
						if (audioMenu[i].matchesState((MainMovieState)pendingState)){								
							audioMenu[i].setSelectedStream(1, currentAudioNum, (MainMovieState)pendingState);
						}
					}
				}
							
				
				// play confirmation
				scheduleAudioSubtitleConfirmation(mc, currentAudioNum, 0, pendingState);
			}
		}
		
		scheduleDismissTimer();
	}
	
	
	/**
	 * Schedule a menu dismiss timer
	 */
	public void scheduleDismissTimer(){

		if (dismissTask != null){
			dismissTask.cancel();	
			dismissTask = null;
		}	
		
		// Every call restarts a one-second countdown, so repeated selections keep the menus open
		// until one second after the last one.
		dismissTimer.schedule(dismissTask = new DismissTimerTask(), 1000);		
	}
	
	
	/**
	 * Cancel a menu dismiss timer
	 * @param source - MenuButton
	 * @param mc - MenuController	  
	 */
	public void cancelDismissTimer(MenuButton source, MenuController mc){

		if (dismissTask != null){
			dismissTask.cancel();	
			dismissTask = null;
		}			
	}
	
	
	/**
	 * Update timeline
	 * @param timeLineNanoSeconds - timeline position
	 * @param state - main movie state
	 */
	public void updateTimeLine(final long timeLineNanoSeconds, final MainMovieState state){
		// Without a timeline controller, updates are dropped.
		if (timelineCntrler!=null){
			timelineCntrler.updateTimeLine(timeLineNanoSeconds, state);
		}
	}
		
	
	/**
	 * Select commentary audio from menu
	 * @param source - source menuButton
	 * @param mc - menuController	
	 * @param stream - audio stream number
	 * @param targetStateId - target state id
	 * @param returnMenuId - id of the confirmation menu
	 */
	public void selectCommentaryAudio(final MenuButton source, final MenuController mc, final String stream, final String targetStateId, final String returnMenuId){
		// Commentary audio always goes with subtitle "0".
		selectCommentaryAudioSubtitle(source, mc, stream, "0", targetStateId, returnMenuId);
	}
	
	
	/**
	 * Select commentary audio from menu
	 * @param source - source menuButton
	 * @param mc - menuController	
	 * @param stream - audio stream number	 
	 * @param targetStateId - target state id
	 */
	public void selectCommentaryAudio(final MenuButton source, final MenuController mc, final String stream, final String targetStateId){
		selectCommentaryAudio(source, mc, stream, targetStateId, null);
	}
	
	/**
	 * Select commentary audio from menu
	 * @param source - source menuButton
	 * @param mc - menuController	
	 * @param stream - audio stream number	
	 */
	public void selectCommentaryAudio(final MenuButton source, final MenuController mc, final String stream){		
		selectCommentaryAudio(source, mc, stream, BdjStateManager.getInstance().mainMovieState.getId());
	}
	
	/**
	 * Turn on or off the commentary feature
	 * @param source - indicator that can be checked to determine if on
	 * @param mc - menuController	
	 * @param stream - audio stream number	 
	 * @param targetStateId - target state id
	 */
	public void toggleCommentaryAudio(MenuButton source, MenuController mc, final String stream, final String targetStateId){
		toggleCommentaryAudio(source, mc, stream, targetStateId, null);
	}
	
	public void toggleCommentaryAudioWithSubtitlePopup(MenuButton source, MenuController mc, final String stream, final String targetStateId, final String subtitleMenuId){
		// Source state 4 turns the commentary off. Otherwise the audio is not changed here; the
		// subtitle menu is opened instead.
		if (source.hasState(4)){
			selectCommentaryAudioSubtitle(source, mc, "0", "0", targetStateId, null);
        }else{        	
        	menuController.activateMenu(source, mc, subtitleMenuId);
        }
	}

	
	/**
	 * Turn on or off the commentary feature
	 * @param source - indicator that can be checked to determine if on
	 * @param mc - menuController	
	 * @param stream - audio stream number	
	 * @param targetStateId - target state id
	 * @param returnMenuId - id of the confirmation menu
	 */
	public void toggleCommentaryAudio(MenuButton source, MenuController mc, final String stream, final String targetStateId, final String returnMenuId){
		
		// Source state 4 turns the commentary off with "0","0". Otherwise the chosen stream is
		// selected with subtitle 0.
		if (source.hasState(4)){
			selectCommentaryAudioSubtitle(source, mc, "0", "0", targetStateId, returnMenuId);
		
		}else{
			selectCommentaryAudioSubtitle(source, mc, stream, "0", targetStateId, returnMenuId);
		}
	}
	
	
	/**
	 * Select commentary subtitle
	 * @param source - source menuButton
	 * @param mc - menuController	
	 * @param audioStream - audio stream number
	 * @param subtitleStream - subtitle stream number
	 * 	 
	 */
	public void selectCommentaryAudioSubtitle(final MenuButton source, final MenuController mc, final String audioStream, final String subtitleStream){
		selectCommentaryAudioSubtitle(source, mc, audioStream, subtitleStream, BdjStateManager.getInstance().mainMovieState.getId());
	}
	
	
	
	/**
	 * Select commentary subtitle
	 * @param source - source menuButton
	 * @param mc - menuController	
	 * @param audioStream - audio stream number
	 * @param subtitleStream - subtitle stream number
	 * @param targetStateId - target state id
	 */
	public void selectCommentaryAudioSubtitle(final MenuButton source, final MenuController mc, 
												final String audioStream, final String subtitleStream, final String targetStateId){
		
		selectCommentaryAudioSubtitle(source, mc, audioStream, subtitleStream, targetStateId, null);
	}
	
	
	/**
	 * Select commentary subtitle
	 * @param source - source menuButton
	 * @param mc - menuController    
	 * @param audioStream - audio stream number
	 * @param subtitleStream - subtitle stream number
	 * @param targetStateId - target state id
	 * @param returnMenuId - id of the confirmation menu
	 */
	public void selectCommentaryAudioSubtitle(final MenuButton source, final MenuController mc,
			final String audioStream, final String subtitleStream, final String targetStateId, final String returnMenuId){
                    
		int newChapterMarkNum = -1;
		int newSubtitle = -1;
		
		try{
			// Both strings must parse to values of 0 or more. A parse failure leaves -1 and the
			// call does nothing. "0","0" is how callers turn the commentary off.
			newChapterMarkNum = Integer.parseInt(audioStream);
			newSubtitle = Integer.parseInt(subtitleStream);
			
		}catch (Exception e){
		}
	
		if (newChapterMarkNum > -1 && newSubtitle > -1){
			BDJState targetState = BdjStateManager.getInstance().getState(targetStateId);
			boolean runConfirmation = false;
			
			if (targetState instanceof MainMovieState){
				ImeEngine imeEngine = targetState.getImeEngine();
				
				// target state is already playing
				if (targetState == BdjStateManager.getInstance().getCurrentState()){
					
					// When the target is already playing, the IME is switched off and stopped
					// before the commentary streams are applied.
					if (imeEngine != null && targetState.isImeOn()){						
						targetState.setImeOn(false);			
						imeEngine.stop();
						targetState.onPopupMenuRequested();								
					}
					
					// Audio and subtitle changes are each made under the lock of their group
					// object, and each is followed by its state notification.
					synchronized (targetState.group.currentAudio){							
						((MainMovieState)targetState).onChapterChanged(newChapterMarkNum);
						((MainMovieState)targetState).onStateEntered();
					}
					
					synchronized (targetState.group.currentSub){				
						((MainMovieState)targetState).applySubtitleStream(newSubtitle);										
						((MainMovieState)targetState).onStateReady();
					}
					
					// update sources
					if (featureCommAudioMenu!=null){
						for (int i = 0; i < featureCommAudioMenu.length; i++){
							featureCommAudioMenu[i].selectStream(1, newChapterMarkNum);
						}
					}									
										
					if (featureCommSubMenu!=null){		
						
						for (int i = 0 ; i < featureCommSubMenu.length; i++){
							featureCommSubMenu[i].selectStream(2, newSubtitle);
						}			
					}			
													
					mc.exitMenus(true);
					
					runConfirmation = true;							
					
					
				}else{
					
					// check if we can use loaded disc
					if (DiscEnvironment.isNotDiscBound() && DiscSetInfo.isSwitchDiscNeeded(targetState.discName)){
						final DiscSetObject dso = DiscSetInfo.getDiscSetObject(targetState.discName);
						
						if (menuController!=null && discStatusMenu != null){														
							
							// The pending action keeps the combo, controller, container, button
							// and return menu, so the selection can be carried out once the right
							// disc is in. No confirmation is shown on this path.
							PendingFeatureAction pa = new PendingFeatureAction(
							targetStateId, null, new SettingsCombo(newChapterMarkNum, newSubtitle), false);
							pa.setCommentaryPending(true);
							pa.setPlaybackController(this);
							pa.setMenuContainer(mc);
							pa.setButton(source);
							pa.setMenuName(returnMenuId);
							
							discStatusMenu.applyDiscSet(dso, pa);
							menuController.activateMenu(source, mc, discStatusMenu.getId());		
						}						
						
					}else{
						
						if (imeEngine != null && targetState.isImeOn()){						
							targetState.setImeOn(false);			
						}
		
						// set settings combo
						targetState.setSettingsCombo(new SettingsCombo(newChapterMarkNum, newSubtitle));
						
						// any floating menu lockouts are bypassed
						FloatingMenu.floatMenuLockObj.release();
						
						mc.disableKeysAndExitMenus(true, true);
						mc.transitionTo(targetStateId, null);
						
						runConfirmation = true;							
					}
				}
				
				// show confirmation
				if (runConfirmation){
					
					FloatingMenu parentMenu = null;
					
					// The return menu is used as the confirmation only if it resolves to a
					// FloatingMenu. Any other id falls back to commentaryConfirmationMenu[0].
					if (returnMenuId !=null){
						
						MenuObject mo = mc.getMenuObject(returnMenuId);
						if (mo!=null && mo instanceof FloatingMenu){
							parentMenu = (FloatingMenu)mo;
						}
					}
					
					// schedule secondary confirmation
					FeatureCommentaryAudioSubtitleMenu aMenu = null;
					FeatureCommentaryAudioSubtitleMenu sMenu = null;
					
					// The source's own menu is passed as aMenu or sMenu only when it is one of
					// this controller's commentary menus.
					if (source.getParent() instanceof FeatureCommentaryAudioSubtitleMenu){						
						
						// check audio
						if (featureCommAudioMenu!=null && featureCommAudioMenu.length > 0){
							
							for (int i =0; i < featureCommAudioMenu.length; i++){								
								if (featureCommAudioMenu[i].equals(source.getParent())){
									aMenu = (FeatureCommentaryAudioSubtitleMenu)source.getParent();
								}
							}						
						}
											
						// check subtitle
						if (featureCommSubMenu!=null && featureCommSubMenu.length > 0){										
							
							for (int i =0; i < featureCommSubMenu.length; i++){								
								if (featureCommSubMenu[i].equals(source.getParent())){
									sMenu = (FeatureCommentaryAudioSubtitleMenu)source.getParent();
								}
							}
						}
					}												
					
					scheduleCommentaryConfirmation(mc, newChapterMarkNum, newSubtitle, aMenu, sMenu, parentMenu, (MainMovieState)targetState);
				}						
			}
		}

	}
	


	/**
	 * Turn on subtitle through fact track mode
	 * @param source - source menuButton
	 * @param mc - menuController	
	 * @param targetId - target state id
	 */
	public void toggleFactTrack(MenuButton source, MenuController mc, final String targetId){

		AudioSubtitleButton factButton;
		
		// Only AudioSubtitleButton sources are handled. The feature stream must be 0 or more.
		if (source instanceof AudioSubtitleButton){
			factButton = (AudioSubtitleButton)source;						
			
		}else{
			return;
		}
		
		int subtitleStream = factButton.getFeatureStream();
		BDJState targetState = BdjStateManager.getInstance().getState(targetId);
		
		if (subtitleStream > -1 && targetState instanceof MainMovieState){
			
			// check to see if disc ids match				
			if (targetState == BdjStateManager.getInstance().getCurrentState()){		
				
				((MainMovieState)targetState).applySubtitleStreamIndex(subtitleStream);
				((MainMovieState)targetState).onStateReady();
				
				// update sources				
				if (factTrackMenu !=null){
					
					for (int j = 0; j < factTrackMenu.length; j++){
						factTrackMenu[j].selectStream(2, subtitleStream);
					}					
				}							
			
			// content id's don't match. amendment needs to happen		
			}else{
				
				((MainMovieState)targetState).applySubtitleStreamIndex(subtitleStream);					
				
				// update sources				
				if (factTrackMenu !=null){
					
					for (int j = 0; j < factTrackMenu.length; j++){
						factTrackMenu[j].selectStream(2, subtitleStream);
					}					
				}							
				
				mc.disableKeysAndExitMenus(true, true);
				mc.transitionTo(targetId, null);
			}	
		}
	}	
	
	
	/**
	 * Update IME menu
	 */
	public void updateImeMenu(){
		// Every IME menu refreshes its selection after the IME flag changes.
		if (imeMenu != null){
			for (int i = 0 ; i < imeMenu.length; i++){
				imeMenu[i].refreshSelection(true);
			}			
		}									
	}
	
	
	/**
	 * Turn on or off CUE focus point
	 * @param source - source menuButton
	 * @param mc - menuController	
	 * @param onOff - turn on or off (on/off)
	 * @param stateId - target state id
	 */
	public void toggleFocusPoint(MenuButton source, MenuController mc, final String onOff, final String stateId){
		resumeMMM(source, mc, onOff, stateId);
	}
	
	
	/**
	 * Turn on or off CUE focus point
	 * @param source - source menuButton
	 * @param mc - menuController	
	 * @param stateId - target state id
	 */
	public void toggleFocusPoint(MenuButton source, MenuController mc, final String stateId){
		
		BDJState mainMovieState = BdjStateManager.getInstance().getState(stateId);
		
		// The target is turned "on" unless it is a MainMovieState whose IME is already on.
		if (mainMovieState == null || 		
				!(mainMovieState instanceof MainMovieState) || 
				!((MainMovieState)mainMovieState).isImeOn()){

			resumeMMM(source, mc, "on", stateId);
			
		}else{				

			resumeMMM(source, mc, "off", stateId);
		}
	}	

    
    
    
	/**
	 * MMM logic.	
	 * @param source - source menuButton
	 * @param mc - menuController		
	 * @param chapterStateObj - target state id
	 */
	public void mmmAction(final MenuButton source, final MenuController mc, final String chapterStateObj){
		
		BDJState pendingState = BdjStateManager.getInstance().getState(chapterStateObj);
		final ResumeInfo riObj = ApplicationController.getPreviousTime();
		
		// check for different chapter
		if (BdjStateManager.getInstance().getCurrentState() != pendingState && pendingState.getResumeTimeNanoSecond() <= 0){
				
			if (pendingState.getGroup().played 
					|| riObj == null 
					|| riObj.time <= 0 ){
					
					restartMMM(source, mc, "on", chapterStateObj);
															
			}else{
				
				if (menuController !=null && mmmResumeMenu != null){	
					menuController.activateMenu(source, mc, mmmResumeMenu.getId());
				}			
			}
		
		}else{
								
			// check for resume		
			if (menuController !=null && mmmResumeMenu != null){
				
				menuController.activateMenu(source, mc, mmmResumeMenu.getId());				
			} 									
		}					
	}

	
	/**
	 * Turn on or off CUE focus point, restarting from the beginning
	 * @param source - source menuButton
	 * @param mc - menuController	
	 * @param onOff - turn on or off (on/off)
	 * @param targetId - target state id
	 */
	public void restartMMM(final MenuButton source, final MenuController mc, final String onOff, final String targetId){
		applyImeState(source, mc, onOff, targetId, true);		
	}	
	
	
	/**
	 * Turn on or off CUE focus point
	 * @param source - source menuButton
	 * @param mc - menuController	
	 * @param onOff - turn on or off (on/off)
	 * @param targetId - target state id
	 */
	public void resumeMMM(final MenuButton source, final MenuController mc, final String onOff, final String targetId){		
		applyImeState(source, mc, onOff, targetId, false);	
	}
	
	
	/**
	 * Enter CUE
	 * @param source - source menuButton
	 * @param mc - menuController	
	 * @param onOff - turn on or off (on/off)
	 * @param targetId - target state id
	 * @param restart - true = restart instead of resuming the stored time
	 */
	private void applyImeState(MenuButton source, MenuController mc, final String onOff, final String targetId, boolean restart){
		
		// check to see if the button is a IMEButton
		if (source instanceof ImeButton){
			
			final BDJState targetState = BdjStateManager.getInstance().getState(targetId);	
			final BDJState currentState = BdjStateManager.getInstance().getCurrentState();
			final ImeEngine imeEngine = targetState != null ? targetState.getImeEngine() : null;
			// Any onOff value other than "on" (ignoring case), including null, turns the IME off.
			final boolean active = "on".equalsIgnoreCase(onOff);
			final CTRMTinyController ctrm = 
					BdjStateManager.getInstance().getCurrentState() != null ? BdjStateManager.getInstance().getCurrentState().getCtrmController() : null;
							
			// check ime for pip
			if (imeEngine != null && 
					(!imeEngine.hasPip() 								// no pip or 
					 || (!active || (ctrm!=null && ctrm.check31_SecondaryVideoAudio(null))))	// pip and active
					&& targetState instanceof MainMovieState){
				
				// The pressed button's id is stored as the playback tag before any transition.
				ApplicationController.playbackTag = source.getId();
								
				boolean notifyGroup = false;
				
				// Type-2 audio is reset to stream 0 for both audio and subtitle first. notifyGroup
				// then makes sure the state re-runs onStateEntered/onStateReady.
				if (targetState.getGroup().currentAudio.isType2()){
					
					((MainMovieState)targetState).onChapterChanged(0);							
					((MainMovieState)targetState).applySubtitleStream(0);	
					
					notifyGroup = true;					
				}
					
				if (targetState == currentState){
					
					// Menus are exited with keys disabled, and keys are re-enabled right away for
					// the state, because playback stays in this state.
					mc.disableKeysAndExitMenus(false, false);
										
					mc.setKeysEnabled(currentState, true);
					
					// Only a restart into an active IME that has an intro state goes through the
					// intro. Every other case toggles the IME in place.
					if (!active || !restart || targetState.imeIntroState == null){
						
						targetState.setImeOn(active);
						updateImeMenu();
						
						// On a restart the media time is set to 0 before the engine starts, so the
						// engine begins from the start.
						if (active && restart){
							mc.setMediaTime(0L);
						}
						
						if (active){
							imeEngine.start();					
						}else{
							imeEngine.stop();					
						}
						
						// determine if we need to pop up IME menu
						if (imeEngine.hasPip()){				
							
							targetState.onPopupMenuRequested();
							
							// With PiP, the settings are reloaded and the state re-notified while
							// holding the current subtitle object's lock, the same lock the other
							// subtitle updates use.
							synchronized (targetState.group.currentSub){
							
								LanguageDefaults.loadMainMovieSetting((MainMovieState)targetState);
								
								targetState.onStateEntered();
								targetState.onStateReady();									
							}							
										
						}else if (notifyGroup){			
							
							targetState.onStateEntered();
							targetState.onStateReady();									
						}
						
					}else{										
						// The transition is requested first. The resume time is cleared and the
						// IME flag is set through the controller afterwards, so they apply to the
						// target state.
						mc.transitionTo(targetState.imeIntroState.getId(), null);
						mc.setResumeTime(targetState, null);
						mc.setImeOn(targetState, active);		
						mc.updateImeMenu(this);					
					}				
					
				
				}else{
					
					// check if we can use loaded disc
					if (DiscEnvironment.isNotDiscBound() && DiscSetInfo.isSwitchDiscNeeded(targetState.discName)){
						
						final DiscSetObject dso = DiscSetInfo.getDiscSetObject(targetState.discName);
						
						if (menuController!=null && discStatusMenu != null){														
							
							// The pending action is built with its IME flag set to true, whatever
							// onOff says.
							PendingFeatureAction pa = new PendingFeatureAction(targetId, null, null, true);						
							discStatusMenu.applyDiscSet(dso, pa);
							menuController.activateMenu(source, mc, discStatusMenu.getId());									
						}	
					
					}else{
						
						
						if (currentState instanceof MainMovieState && notifyGroup){
							
							targetState.onStateEntered();
							targetState.onStateReady();								
						
						}
						targetState.setImeOn(active);					
						updateImeMenu();
						
						// reset resume time code
						if (active){
							
							final ResumeInfo riObj = ApplicationController.getPreviousTime();
							
							// A restart drops any resume point. A resume uses the stored time only
							// if the group was not played, the time is positive and the playlist
							// belongs to the target state. The time file is then reset so the
							// point is used once.
							if (restart){
								targetState.setResumeTime(null);								
							
							}else if (!targetState.getGroup().played && riObj != null && riObj.time > 0 
									&& targetState.indexOfPlaylist(riObj.playlistId) >= 0){						
								
								targetState.setResumeTime(riObj);
								ApplicationController.resetPlaybackTimeFile();
							}
						}								
							
						mc.disableKeysAndExitMenus(false, true);
																	
						mc.transitionTo(targetId, null);									
					}			
				}		
			}
		}
	}
	
	
	/**
	 * Issue a jump direct command
	 * @param source - MenuButton
	 * @param mc - MenuController
	 * @param location - title number to jump to
	 */	
	public void jumpTitle(final MenuButton source, final MenuController mc, final String location){		
		jumpTitle(source, mc, location, null);
	}
	
	
	
	/**
	 * Issue a jump direct command with bonusview check
	 * @param source - MenuButton
	 * @param mc - MenuController
	 * @param location - title number to jump to
	 */	
	public void jumpTitleWithBonusViewCheck(final MenuButton source, final MenuController mc, final String location){		
		
		CTRMTinyController ctrm = BdjStateManager.getInstance().getCurrentState() != null ? BdjStateManager.getInstance().getCurrentState().getCtrmController() : null;
		
		// Without a CTRM controller, or when its check fails, no jump is made.
		if (ctrm != null && ctrm.check31_SecondaryVideoAudio(null)){
			jumpTitle(source, mc, location);						
		}		
	}

	
	
	/**
	 * Issue a jump direct command with profile 2.0 check
	 * @param source - MenuButton
	 * @param mc - MenuController
	 * @param location - title number to jump to
	 */	
	public void jumpTitleWithProfile2Check(final MenuButton source, final MenuController mc, final String location){		
		
		CTRMTinyController ctrm = BdjStateManager.getInstance().getCurrentState() != null ? BdjStateManager.getInstance().getCurrentState().getCtrmController() : null;
		
		// Without a CTRM controller, or when its check fails, no jump is made.
		if (ctrm != null && ctrm.check71_NetworkSupport(null)){
			jumpTitle(source, mc, location);						
		}		
	}
		
	
	/**
	 * Issue a jump direct command with bonusview check
	 * @param source - MenuButton
	 * @param mc - MenuController
	 * @param location - title number to jump to
	 * @param stateId - disc name to check (optional)
	 */	
	public void jumpTitleWithBonusViewCheck(final MenuButton source, final MenuController mc, final String location, final String stateId){		
		
		CTRMTinyController ctrm = BdjStateManager.getInstance().getCurrentState() != null ? BdjStateManager.getInstance().getCurrentState().getCtrmController() : null;
		
		// Without a CTRM controller, or when its check fails, no jump is made.
		if (ctrm != null && ctrm.check31_SecondaryVideoAudio(null)){
			jumpTitle(source, mc, location, stateId);						
		}		
	}
	
	
	/**
	 * Issue a jump direct command
	 * @param source - MenuButton
	 * @param mc - MenuController
	 * @param location - title number to jump to
	 * @param stateId - disc name to check (optional)
	*/	
	public void jumpTitle(final MenuButton source, final MenuController mc, final String location, final String stateId){
		
		int titleLocation = -1;
		
		try{
			// A bad title is logged and the jump continues with -1.
			titleLocation = Integer.parseInt(location);		
		}catch (Exception e){
			
			Log.logError(this, "ERROR: invalid title argument for jumpTitle:" + location);
		}
		
		// check to see if the title is on this disc. if not, enter next disc		
		if (stateId != null 
			 	&& DiscEnvironment.isNotDiscBound() 
			 	&& DiscSetInfo.isSwitchDiscNeeded(stateId)){
			
			final DiscSetObject dso = DiscSetInfo.getDiscSetObject(stateId);
													
			if (menuController !=null && discStatusMenu != null){
				discStatusMenu.applyDiscSet(dso, new PendingFeatureAction(titleLocation, source));
				menuController.activateMenu(source, mc, discStatusMenu.getId());
			}
			
		
		}else{
			
			// jump to location using service (title number)
			ApplicationController.playbackTag = source.getId();		
			mc.disableKeysAndExitMenus(false, true);
						
			mc.switchTitle(titleLocation, null);
		}
	}
	
	
}
