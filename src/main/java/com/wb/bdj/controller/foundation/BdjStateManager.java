/*
 * Builds and drives the disc's playback state machine from property files whose keys have the form
 * "stateId.property". initialize loads states.prop and chooses the main movie, start, header,
 * on-disc trailer and disclaimer states. linkStates then loads dt_states.prop into the same maps
 * and splices those states into the nextState chains, so it must run after initialize and before
 * start. start, goToNextState and transitionTo all reach activateState, which moves the player's
 * listeners and the scene's key listeners from the old state to the new one. The shared instance
 * also listens for title changes and falls back to the black title when register 4 reads 0.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.controller.custom.FeaturePlaybackTinyController;
import com.wb.bdj.controller.fsm.AnotherAppState;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.BlackTitleState;
import com.wb.bdj.controller.fsm.ContentGroup;
import com.wb.bdj.controller.fsm.DTBufferState;
import com.wb.bdj.controller.fsm.DTCountryPickPageState;
import com.wb.bdj.controller.fsm.DTCriteriaCheckState;
import com.wb.bdj.controller.fsm.DTPlaybackState;
import com.wb.bdj.controller.fsm.ECState;
import com.wb.bdj.controller.fsm.EpisodeState;
import com.wb.bdj.controller.fsm.HeaderTrailerState;
import com.wb.bdj.controller.fsm.MainMovieState;
import com.wb.bdj.controller.fsm.PlaybackState;
import com.wb.bdj.controller.fsm.StereoscopicCheckingState;
import com.wb.bdj.controller.fsm.TrailerDisclaimerState;
import com.wb.bdj.download.PendingFeatureAction;
import com.wb.bdj.ime.ImeEngine;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.info.DiscSetInfo;
import com.wb.bdj.info.DiscSetInfo.DiscSetObject;
import com.wb.bdj.util.BluRayRegisters;
import com.wb.bdj.info.PlaylistInfo.TimedMark;
import com.wb.bdj.info.SettingsCombo;
import com.wb.bdj.logging.Log;
import com.wb.bdj.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceContextListener;

import org.bluray.ti.selection.TitleContext;
import org.davic.media.SubtitlingLanguageControl;

/**
 * Holds every loaded state by id, plus direct references to the states that other code needs by
 * role.
 */
public class BdjStateManager implements ServiceContextListener {
	
	private static BdjStateManager instance = null;

	/**
	 * Maps a group name to its ContentGroup; one group is created per distinct value of any
	 * "x.group" key.
	 */
	HashMap contentGroups = new HashMap();
	/**
	 * Filled by each loadStates call, plus "anotherApp" and possibly "dummyFeature" in initialize.
	 */
	HashMap statesById = new HashMap();
	BDJState startState = null;
	BDJState currentState = null;
	/**
	 * Starts as the main movie picked in initialize; activateState replaces it whenever a
	 * MainMovieState becomes current.
	 */
	public MainMovieState mainMovieState = null;
	public BlackTitleState blackTitleState = null;
	ECState ecState = null;
	public AnotherAppState anotherAppState = null;
	
	/**
	 * Every loaded MainMovieState, plus the dummy feature when one is built; more than one entry
	 * sets multipleMainMovies.
	 */
	public HashSet mainMovieStates = new HashSet();

	PlaybackState headerState = null;
	public PlaybackState onDiscTrailerState = null;
	PlaybackState trailerDisclaimerState = null;

	//header trailer
	DTCriteriaCheckState criteriaCheckState = null;
	public DTCountryPickPageState countryPickPageState = null;
	DTBufferState bufferState = null;
	public DTPlaybackState playbackState = null;

	/**
	 * Set only when no MainMovieState was configured and initialize built a placeholder.
	 */
	public boolean dummyFeatureCreated = false;
	
	public boolean multipleMainMovies = false;

	public boolean hasEpisodeState = false;
	/**
	 * Set when a plain entry into a main movie may be redirected to its intro. Any other entry
	 * into a MainMovieState clears it, so the entry that follows the intro plays the feature and
	 * re-arms the intro.
	 */
	private boolean introShown = false;

	
	/**
	 * Creates the instance on the first call and registers it on the title context of the xlet's
	 * service context. If that registration fails, the exception is swallowed and the instance
	 * never receives title-change events.
	 */
	public static BdjStateManager getInstance() {
		if (instance == null) {
			instance = new BdjStateManager();
            TitleContext tc = null;
            try {
                tc = (TitleContext) ServiceContextFactory.getInstance().getServiceContext(ApplicationController.xletContext);
                tc.addListener(instance);
            } catch (Exception ex) {
            } 
		}
		return instance;
	}

	private BdjStateManager() {
	}

	/**
	 * Makes two passes over the keys. The first pass creates groups, creates each state that has a
	 * "class" key, and records special states by type. The second pass hands every "stateId.prop"
	 * pair to its state, so attributes are set only after all states exist. For example,
	 * "intro.class" yields id "intro" and property "class", while "startState" has no dot and is
	 * skipped. Any failure is rethrown unchanged.
	 */
	public Properties loadStates(String propertiesFile) {
		Properties props = new Properties();

		try {
			InputStream is = FileUtil.openInputStream(propertiesFile);
			props.load(is);
			is.close();

			Enumeration enumeration = props.keys();

			while (enumeration.hasMoreElements()) {
				String propKey = (String)(enumeration.nextElement());
				String propValue = props.getProperty(propKey).trim();

				int index = propKey.indexOf('.');

				// A result of -1 (no dot) or 0 (empty id) means the key is top-level and not a
				// state attribute.
				if (index <= 0) {
					continue;
				}

				String stateId = propKey.substring(0, index);
				String propName = propKey.substring(index + 1);

				if ("group".equals(propName)) {
					String groupName = propValue;
					ContentGroup group = (ContentGroup)contentGroups.get(groupName);

					if (group == null) {
						group = new ContentGroup(groupName);
						contentGroups.put(groupName, group);
					}

					continue;
				}

				if ("class".equals(propName)) {
					BDJState state = (BDJState)statesById.get(stateId);

					if (state == null) {
						state = BDJState.createState(stateId, props);
						statesById.put(stateId, state);
					}

					// Properties enumerates keys in hash order, so the "first" MainMovieState
					// taken here is not necessarily the first one in the file.
					if (state instanceof MainMovieState) {
						mainMovieStates.add(state);

						if (mainMovieState == null) {
							mainMovieState = (MainMovieState)state;
						}

						hasEpisodeState |= (state instanceof EpisodeState);
					} else if (state instanceof ECState && !(state instanceof HeaderTrailerState)) {
						ecState = (ECState)state;
					} else if (state.getClass().equals(BlackTitleState.class)) {
						blackTitleState = (BlackTitleState)state;
					} else if (state instanceof DTCriteriaCheckState) {
						criteriaCheckState = (DTCriteriaCheckState)state;
					} else if (state instanceof DTCountryPickPageState) {
						countryPickPageState = (DTCountryPickPageState)state;
					} else if (state instanceof DTBufferState) {
						bufferState = (DTBufferState)state;
					} else if (state instanceof DTPlaybackState) {
						playbackState = (DTPlaybackState)state;
					}
				}
			}

			Iterator iterator = props.keySet().iterator();

			while (iterator.hasNext()) {
				String propKey = (String)iterator.next();
				String propValue = props.getProperty(propKey).trim();

				int index = propKey.indexOf('.');

				if (index <= 0) {
					continue;
				}

				String stateId = propKey.substring(0, index);
				String propName = propKey.substring(index + 1);

				// Keys whose id had no "class" entry find no state and are ignored, including the
				// "group" keys of such ids.
				BDJState state = (BDJState)statesById.get(stateId);

				if (state != null) {
					state.setAttribute(propName, propValue, null);
				}
			}

			return props;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Reads jarPath/15631/states.prop and then resolves the special states; any failure, including
	 * a missing start state, propagates as the original throwable.
	 */
	public void initialize() {
		try {
			String fileName = new StringBuffer().append(DiscEnvironment.jarPath).append(File.separator)
					.append("15631").append(File.separator).append("states.prop").toString();
			Properties props = loadStates(fileName);

			if (anotherAppState == null) {
				anotherAppState = new AnotherAppState("anotherApp", null);
				statesById.put(anotherAppState.getId(), anotherAppState);
			}

			// With no configured feature a placeholder is used. When episodes exist, the disc
			// set's default episode replaces the first-loaded main movie, but only if that id
			// names a MainMovieState.
			if (mainMovieState == null) {
				dummyFeatureCreated = true;
				mainMovieState = createDummyFeature(props);
				statesById.put(mainMovieState.getId(), mainMovieState);
				mainMovieStates.add(mainMovieState);
			} else if (hasEpisodeState) {
				DiscSetObject discSetObject = DiscSetInfo.getCurrentDiscSetObject();

				if (discSetObject != null && discSetObject.defaultEpisode != null) {
					String epId = discSetObject.defaultEpisode;
					BDJState episodeState = (BDJState)statesById.get(epId);

					if (episodeState != null && episodeState instanceof MainMovieState) {
						mainMovieState = (MainMovieState)episodeState;
					}
				}
			}

			String startStateId = props.getProperty("startState");

			if (startStateId != null) {
				startState = (BDJState)statesById.get(startStateId);
			}

			// An absent or unknown startState id is fatal.
			if (startState == null) {
				Log.logDebug(this, "ERROR: bad config file: no startState specified");
				throw new IOException();
			}

			if (mainMovieStates.size() > 1) {
				multipleMainMovies = true;
			}

			if (mainMovieStates.size() > 0) {
				Iterator it = mainMovieStates.iterator();
				
				while (it.hasNext()) {
					// This local shadows the field, so the loop leaves the chosen main movie
					// untouched.
					MainMovieState mainMovieState = (MainMovieState)it.next();

					// Without an explicit config, the engine is built from "pipElements.txt"; an
					// engine is attached only if it found at least one element.
					if (mainMovieState.imeConfig == null) {
						ImeEngine imeEngine = new ImeEngine(mainMovieState, "pipElements.txt");

						if (imeEngine.elementCount() > 0) {
							mainMovieState.setImeEngine(imeEngine);
						}
					} else {
						ImeEngine imeEngine = new ImeEngine(mainMovieState, mainMovieState.imeConfig);

						if (imeEngine.elementCount() > 0) {
							mainMovieState.setImeEngine(imeEngine);
						}
					}

					// Uses the first playlist id; a missing list or a non-numeric id leaves the
					// current playlist as it was, and chapter marks are still loaded for it.
					try {
						mainMovieState.setCurrentPlaylistId(Integer.parseInt((String)mainMovieState.playlistIds.get(0)));
					} catch (Exception e) {
					}

					mainMovieState.loadChapterMarks(mainMovieState.getCurrentPlaylistId());
				}
			}

			String headerStateId = props.getProperty("headerState");

			// An unknown id leaves the field null without logging; only a type mismatch is logged.
			if (headerStateId != null) {
				try {
					headerState = (PlaybackState)statesById.get(headerStateId);
				} catch (ClassCastException cce) {
					Log.logError(this, "ERROR: headerState must be PlaybackState or its subclass");
				}
			}

			String onDiscTrailerStateId = props.getProperty("onDiscTrailerState");

			if (onDiscTrailerStateId != null) {
				try {
					onDiscTrailerState = (PlaybackState)statesById.get(onDiscTrailerStateId);
				} catch (ClassCastException cce) {
					Log.logError(this, "ERROR: onDiscState must be PlaybackState or its subclass");
				}
			}

			String trailerDisclaimerStateId = props.getProperty("trailerDisclaimerState");

			if (trailerDisclaimerStateId != null) {
				try {
					// The cast requires a TrailerDisclaimerState; on failure the field stays null.
					trailerDisclaimerState = (TrailerDisclaimerState)statesById.get(trailerDisclaimerStateId);
				} catch (ClassCastException cce) {
					Log.logError(this, "ERROR: trailerDisclaimerState must be PlaybackState or its subclass");
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	/**
	 * The placeholder has id "dummyFeature" and shares ecState's group when one was loaded.
	 */
	private MainMovieState createDummyFeature(Properties props) {
		MainMovieState mainMovieState = new MainMovieState("dummyFeature", null);
		mainMovieState.setFeaturePlaybackController(props.getProperty("defaultFeaturePlaybackController"));

		if (ecState != null) {
			mainMovieState.group = ecState.group;
		} else {
			mainMovieState.group = new ContentGroup("dummyFeaturegroup");
		}

		return mainMovieState;
	}

	/**
	 * Loads the DT states and links them into the start and header state chains.
	 */
	public void linkStates() {
		String dtFileName = new StringBuffer().append(DiscEnvironment.jarPath).append(File.separator)
				.append("15631").append(File.separator).append("dt_states.prop").toString();
		// Merges into the same maps, so the DT states' type checks in loadStates fill
		// criteriaCheckState, countryPickPageState, bufferState and playbackState.
		loadStates(dtFileName);

		// All six states must exist, or no links change.
		if (startState != null && headerState != null && criteriaCheckState != null &&
				countryPickPageState != null && bufferState != null && playbackState != null) {
			criteriaCheckState.nextState = countryPickPageState;
			
			// With a stereoscopic check first, the result is start, then criteria check, then
			// country pick, then start's old next state. Otherwise the result is criteria check,
			// then country pick, then the old start, and the criteria check becomes the new start.
			if (startState instanceof StereoscopicCheckingState) {
				countryPickPageState.nextState = startState.nextState;
				startState.nextState = criteriaCheckState;
			} else {
				countryPickPageState.nextState = startState;
				startState = criteriaCheckState;
			}

			// This reads headerState.nextState before the lines below overwrite it, so the DT
			// playback resumes where the header used to lead. The chain becomes header, then
			// disclaimer if present, then buffer, then playback, then the trailer or the header's
			// old next state.
			if (onDiscTrailerState != null) {
				playbackState.nextState = onDiscTrailerState;
			} else {
				playbackState.nextState = headerState.nextState;
			}

			if (trailerDisclaimerState != null) {
				headerState.nextState = trailerDisclaimerState;
				trailerDisclaimerState.nextState = bufferState;
			} else {
				headerState.nextState = bufferState;
			}

			bufferState.nextState = playbackState;
		}
	}

	/**
	 * A null id returns null instead of a map lookup.
	 */
	public BDJState getState(String stateId) {
		if (stateId != null) {
			return (BDJState)statesById.get(stateId);
		}

		return null;
	}

	public ContentGroup getGroup(String groupName) {
		if (groupName != null) {
			return (ContentGroup)contentGroups.get(groupName);
		}

		return null;
	}

	public BDJState getCurrentState() {
		return currentState;
	}

	public void start() {
		Log.logInfo(this, "= = = = = start F S M = = = = =");
		goToNextState();
	}

	/**
	 * The first call returns startState. When the app is not disc-bound and the next state belongs
	 * to another disc, the transition is deferred: a PendingFeatureAction goes to the disc status
	 * menu, the black title is shown, and that menu is opened. Without a controller or menu,
	 * nothing happens.
	 */
	public void goToNextState() {
		BDJState nextState = (currentState == null ? startState : currentState.getNextState());

		if (currentState != null && DiscEnvironment.isNotDiscBound() && currentState.discName != null &&
				nextState != null && nextState.discName != null &&
				!nextState.discName.equals(currentState.discName)) {
			FeaturePlaybackTinyController controller = currentState.getFeaturePlaybackController();

			if (controller != null && controller.discStatusMenu!= null) {
				DiscSetObject discSetObject = DiscSetInfo.getDiscSetObject(nextState.discName);
				PendingFeatureAction pfa = new PendingFeatureAction(nextState.getId(), null, new SettingsCombo(0, 0), false);
				controller.discStatusMenu.applyDiscSet(discSetObject, pfa);
				getInstance().showBlackTitle();
				currentState.getMenuNavigator().enterMenu(controller.discStatusMenu, null);
			}
		} else {
			activateState(nextState, null);
		}
	}

	/**
	 * Works like goToNextState for a named state and carries the play request into the pending
	 * action. An unknown id yields null, which activateState treats as no change.
	 */
	public void transitionTo(String newStateId, PlayRequest playRequest) {
		final BDJState newState = (BDJState)statesById.get(newStateId);

		if (currentState != null && DiscEnvironment.isNotDiscBound() && currentState.discName != null &&
				newState != null && newState.discName != null &&
				!newState.discName.equals(currentState.discName)) {
			FeaturePlaybackTinyController controller = currentState.getFeaturePlaybackController();

			if (controller != null && controller.discStatusMenu!= null) {
				DiscSetObject discSetObject = DiscSetInfo.getDiscSetObject(newState.discName);
				PendingFeatureAction pfa = new PendingFeatureAction(newState.getId(), playRequest, new SettingsCombo(0, 0), false);
				controller.discStatusMenu.applyDiscSet(discSetObject, pfa);
				getInstance().showBlackTitle();
				currentState.getMenuNavigator().enterMenu(controller.discStatusMenu, null);
			}
		} else {
			activateState(newState, playRequest);
		}
	}

	/**
	 * A state other than the current one, or any ECState, is entered; otherwise only the current
	 * state's menu keys are re-enabled.
	 */
	private void activateState(BDJState newState, PlayRequest playRequest) {
		if (newState != null && (newState != currentState || newState instanceof ECState)) {
			//  Disable all processing on the existing state
			if (currentState != null) {
				// Teardown order: close menus and remove key listeners, stop the state, turn
				// subtitles off, stop the player and wait on it with 600 as the limit, then detach
				// the player listeners.
				newState.setPrevState(currentState);
				if (currentState.isPopupMenu() || currentState.isMenuOut()) {
					if (currentState.getMenuNavigator() != null) {
						currentState.getMenuNavigator().exitMenus(false, true);
					}
					ApplicationController.scene.removeKeyListener(currentState.getMenuNavigator());
				}
				if (currentState.easterEggEnable && currentState.getEasterEggKeyListener() != null) {
					ApplicationController.scene.removeKeyListener(currentState.getEasterEggKeyListener());
				}

				currentState.stop();
				((SubtitlingLanguageControl) JmfPlaybackController.subtitlingControl).setSubtitling(false);
				JmfPlaybackController.player.stop();
				JmfPlaybackController.waitForStateChange(JmfPlaybackController.player, 600);

				unregisterListeners(currentState);
			}

			// The intro redirect applies only to a plain entry without a request or resume time.
			// Comparing with currentState keeps the intro from re-entering itself.
			if (playRequest == null && newState instanceof MainMovieState && 0L == newState.getResumeTimeNanoSecond() && !introShown) {
				introShown = true;

				if (newState.introState != null && !newState.isImeOn() && currentState != newState.introState) {
					newState = newState.introState;
				} else if (newState.imeIntroState != null && newState.isImeOn() && currentState != newState.imeIntroState) {
					newState = newState.imeIntroState;
				}
			} else if (newState instanceof MainMovieState) {
				introShown = false;
			}

			// The old state's navigator hands over before currentState changes.
			if (currentState != null && currentState.getMenuNavigator() != null) {
				currentState.getMenuNavigator().transferState(newState);
			}

			registerListeners(newState);
			
			if (newState.isPopupMenu() || newState.isMenuOut()) {
				ApplicationController.scene.addKeyListener(newState.getMenuNavigator());
			}

			if (newState.easterEggEnable && newState.getEasterEggKeyListener() != null) {
				ApplicationController.scene.addKeyListener(newState.getEasterEggKeyListener());
			}

			if (newState instanceof MainMovieState) {
				mainMovieState = (MainMovieState)newState;
			}

			// This is assigned before startPlayback so that events raised during playback start
			// reach the new current state.
			currentState = newState;

			if (newState.isShowGenericLoadingAnimation()) {
				ApplicationController.startLoadingAnimation();
			} else {
				ApplicationController.stopLoadingAnimation();
			}

			newState.startPlayback(playRequest);
		} else if (currentState.getMenuNavigator() != null) {
			currentState.getMenuNavigator().setKeysEnabled(true);
		}
	}

	/**
	 * Each registration is paired with a removal in unregisterListeners; activateState always
	 * detaches the old state first, so only one state receives player events at a time.
	 */
	private void registerListeners(BDJState state) {
		JmfPlaybackController.player.addControllerListener(state);
		JmfPlaybackController.mediaSelectControl.addMediaSelectListener(state);
		JmfPlaybackController.playbackControl.addPlaybackControlListener(state);
		JmfPlaybackController.uoMaskTableControl.addUOMaskTableEventListener(state);
    }

    private void unregisterListeners(BDJState state) {
    	JmfPlaybackController.player.removeControllerListener(state);
    	JmfPlaybackController.mediaSelectControl.removeMediaSelectListener(state);
	    JmfPlaybackController.playbackControl.removePlaybackControlListener(state);
	    JmfPlaybackController.uoMaskTableControl.removeUOMaskTableEventListener(state);
    }

	/**
	 * chapterNum is 1-based. The mark defaults to chapterNum-1 and is replaced by the markId of
	 * that chapter mark when it exists; for example, chapter 3 uses chapterMarks index 2, and a
	 * markId of 5 skips to mark 5. Only MainMovieStates are handled.
	 */
	public void skipToChapter(String stateId, int chapterNum) {
		int markPos = chapterNum - 1;
		BDJState state = getState(stateId);

		if (state instanceof MainMovieState) {
			try {
				markPos = ((TimedMark)((MainMovieState)state).chapterMarks.get(chapterNum - 1)).markId;
			} catch(Exception ignored) {
			}

			// The current state seeks in place; any other state is entered with its first
			// playlist, or -1 when it has none, starting at that mark.
			if (currentState == state) {
				try {
					if (currentState.getMenuNavigator() != null) {
						currentState.getMenuNavigator().setKeysEnabled(true);
					}
					JmfPlaybackController.playbackControl.skipToMark(markPos);
				} catch (IllegalArgumentException e) {
					Log.logError(this, "ERROR: illegal chapter mark argument: " + markPos);
				}
			} else {
				int playListId = (state.playlistIds.size() > 0 ? Integer.parseInt((String)state.playlistIds.get(0)) : -1);
				transitionTo(stateId, new PlayRequest(playListId, markPos, 0L, 0L));
			}
		}
	}

	/**
	 * Relies on a BlackTitleState having been configured.
	 */
	public void showBlackTitle() {
		transitionTo(blackTitleState.getId(), null);
	}

	/**
	 * Detaches the current state's listeners and stops the IME engine of every main movie state.
	 */
	public void release() {
		if (currentState != null) {
			unregisterListeners(currentState);
            if (currentState.isPopupMenu() || currentState.isMenuOut()) {
                ApplicationController.scene.removeKeyListener(currentState.getMenuNavigator());
            }
		}

		Iterator iterator = statesById.keySet().iterator();

		while (iterator.hasNext()) {
			String stateId = (String)iterator.next();
			BDJState state = (BDJState)statesById.get(stateId);

			if (state instanceof MainMovieState) {
				MainMovieState mms = (MainMovieState)state;

				if (mms.getImeEngine() != null) {
					mms.getImeEngine().stop();
				}
			}
		}
	}

	public void receiveServiceContextEvent(ServiceContextEvent event) {
		// register 4 holds the current title number
		int titleNumber = BluRayRegisters.readPsr(4);
		Log.logError("", "Title Number Change=" + titleNumber);

		// Title 0 triggers a fallback unless the black title is already showing. A player is first
		// created on the black title's first playlist when none exists, and any pending disc check
		// is ended.
		if (titleNumber == 0 && !(getInstance().getCurrentState() instanceof BlackTitleState)) {
			if (JmfPlaybackController.player == null) {
				try {
					JmfPlaybackController.initPlaylist(((String)getInstance().blackTitleState.getPlaylistIds().get(0)));
				} catch (Exception ei) {
					Log.logError("", "ERROR in ApplicationController.initPlayer(): JMFPlaybackController.init()");
					Log.logException("", ei);
				}
			}

			if (JmfPlaybackController.discStatusListener.hasDiscSet()) {
				JmfPlaybackController.discStatusListener.handleDiscCheck(false);
			}

			showBlackTitle();
		}
	}

	/**
	 * Because the generic cast is erased, any throwable, checked or not, propagates unchanged. The
	 * RuntimeException return type lets callers write "throw rethrow(t)" so the compiler sees the
	 * branch end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
