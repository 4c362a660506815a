/*
 * Defines a configurable playback state for a BD-J disc application: createState builds the
 * subclass named in "<id>.class", and the inherited attribute mechanism fills its public fields
 * from the properties. buildMenu picks a menu file list for the disc profile, caches one
 * MenuNavigator per list in ApplicationController.menus, and then resolves the named controllers
 * and background menu from it. startPlayback selects playlistIds[sIdx] through the JMF player
 * controls. Player events reach onMediaStarted and onMediaEnded through controllerUpdate, and each
 * finished playlist advances sIdx until BdjStateManager is asked for the next state. The empty
 * hooks are for subclasses to override.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.custom.CTRMTinyController;
import com.wb.bdj.controller.custom.DynamicTrailerTinyController;
import com.wb.bdj.controller.custom.FeaturePlaybackTinyController;
import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.EasterEggKeyListener;
import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.foundation.LanguageStreamObject;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.MenuKeyHandler;
import com.wb.bdj.controller.foundation.MenuNavigator;
import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.controller.foundation.PlayerEventListener;
import com.wb.bdj.download.WaitGate;
import com.wb.bdj.ime.ImeEngine;
import com.wb.bdj.imagecache.ImageCache;
import com.wb.bdj.info.AudioInfo;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.info.PlaylistInfo;
import com.wb.bdj.info.ResumeInfo;
import com.wb.bdj.info.SettingsCombo;
import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.ConfigurableObject;
import com.wb.bdj.menu.MenuAnimator;
import com.wb.bdj.menu.MenuManager;
import com.wb.bdj.menu.TopMenu;
import com.wb.bdj.util.DelimitedScanner;
import com.wb.bdj.util.MiscUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;

import javax.media.Clock;
import javax.media.ClockStartedError;
import javax.media.Controller;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.EndOfMediaEvent;
import javax.media.MediaTimeSetEvent;
import javax.media.RateChangeEvent;
import javax.media.RestartingEvent;
import javax.media.StartEvent;
import javax.media.StopEvent;
import javax.media.StopTimeSetError;
import javax.media.Time;
import javax.tv.media.MediaSelectEvent;

import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskedEvent;
import org.bluray.net.BDLocator;
import org.davic.media.MediaPresentedEvent;
import org.davic.media.ResourceReturnedEvent;
import org.davic.media.ResourceWithdrawnEvent;

/**
 * Base class for all states.
 * 
 */
public class BDJState extends ConfigurableObject implements PlayerEventListener, MenuKeyHandler {

	/**
	 * onMediaStarted writes audioSelected and played on this group, so a state that plays media
	 * needs a group configured; parseValue resolves it by id through BdjStateManager.
	 */
	public ContentGroup group;
	/**
	 * Playlist ids kept as strings, in play order; sIdx indexes into this list, startPlayback
	 * parses entries with Integer.parseInt and indexOfPlaylist matches them with String.valueOf,
	 * so entries must be plain decimal numbers.
	 */
	public ArrayList playlistIds = new ArrayList();
	/**
	 * Duration in nanoseconds; -1 means unknown and makes getDuration look it up from
	 * PlaylistInfo.
	 */
	private long duration = -1;
	
	public boolean dolbyCapable = false;
	public boolean popupMenu = false;
	public boolean menuOut = false;
	public boolean menuTimeout = false;
	public boolean showMenuOnStart = false;
	public boolean menuDismissable = false;
	/**
	 * When true, startPlayback prepares the player but does not call start(), leaving that to
	 * other code.
	 */
	public boolean progressivePlayback = false;
	/**
	 * When non-empty, the state plays only if DiscEnvironment.loadedMenuSet is listed; otherwise
	 * startPlayback passes straight to the next state.
	 */
	public HashSet enabledMenuSet = new HashSet();
	/**
	 * Decides in setAttribute whether playlistIds_<suffix> entries are matched against the menu
	 * set or the audio language.
	 */
	public boolean playByPlayerMenu = false;
    /**
     * Comma-separated menu file list; when set it wins over the profile-specific variants below
     * (see buildMenu).
     */
    public String menuProps;
    public String menuProps_1_0;
    public String menuProps_1_1;
    public String menuProps_2_0;
		
	public BDJState nextState;
	
	public BDJState introState;
	public BDJState imeIntroState;
	public String imeConfig;
	
	public boolean preloadImages = false;
	
	/**
	 * Nanoseconds of media time to wait before showing the start menu; onMediaStarted sets it to 0
	 * when the loaded menu set is not "eng".
	 */
	public long menuDelay = 0;
	
    /**
     * Pair of mark ids {loopStart, loopEnd}: reaching loopEnd skips back to loopStart, and replays
     * start at loopStart.
     */
    public int[] loopMarks = null;
		
	/**
	 * Only index 1 is read here: reaching that mark, or end of media, wakes threads waiting on
	 * outroEndWaitLock.
	 */
	public int[] outroMarks = null;
	
	public String[] easterEggCodes = null;
	public String[] easterEggStates = null;
	public boolean easterEggEnable = false;
	/**
	 * Passed to EasterEggKeyListener along with the codes and target states above.
	 */
	public long expirationMilliSecond = 3000;
	
	public String discName = null;
	
	/**
	 * Controller ids looked up by resolveControllers; an empty string skips the lookup.
	 */
	public String featurePBCntrlerID = "";
	
	public String dynamicTrailerCntrlerId = "";
	
	protected String ctrmCntrlerId = "ctrmController";
	
	public String backgroundId = null;
	/**
	 * Title to switch to on startPlayback; -1 means use appConfig.corecodeTitle instead.
	 */
	public int titleNumber = -1;
	public boolean showGenericLoadingAnimation = false;
	
	public boolean enable3d = false;
	/**
	 * Copied from ApplicationController.appConfig when the object is constructed, so that config
	 * must be loaded before any state is created.
	 */
	public int graphicsPlaneOffsetValue = ApplicationController.appConfig.graphicsPlaneOffsetValue;
	public boolean flatten3DVideoWhenMenuVisible = ApplicationController.appConfig.flatten3DVideoWhenMenuVisible;


    private BDJState prevState = null;
    /**
     * Index into playlistIds of the playlist now playing; advanced when a playlist ends or is
     * missing, and reset to 0 by stop.
     */
    protected int sIdx = 0;
    /**
     * -1 while no playlist is selected or after startPlayback fails.
     */
    private int currentPlaylistId = -1;
        
    /**
     * Set by onMediaStarted and not cleared by stop, so once the state has played, later entries
     * start at loopMarks[0] instead of the intro.
     */
    boolean mediaStarted = false;
    boolean mediaEnded = false;
    boolean imeOn = false;
    boolean skipIntroMark = false;
    ImeEngine imeEngine = null;
    
    LanguageStreamObject featureAudio;
    LanguageStreamObject featureSub;
    
    protected ResumeInfo resumeTime = null;
    
    protected EasterEggKeyListener easterEggListener = null;
    
    protected MenuNavigator menuNavigator = null;
    
    /**
     * Monitor notified by markReached and onMediaEnded when the outro mark or the end of media is
     * reached.
     */
    protected Object outroEndWaitLock = new Object();
	/**
	 * Released by onMediaStarted so threads waiting for playback to begin can continue.
	 */
	protected WaitGate mediaStartedWaitLock = new WaitGate();

	protected SettingsCombo settingsCombo = null;

    /**
     * Filled lazily by resolveControllers from the ids above; stay null if the id is empty or no
     * menu navigator exists.
     */
    protected FeaturePlaybackTinyController featurePlaybackController = null;
    protected DynamicTrailerTinyController dynamicTrailerController = null;    
    protected CTRMTinyController ctrmController = null;
    protected TopMenu backgroundMenu = null;
    
	/**
	 * default constructor for customization
	 * @param id BDJState Id in property file
	 * @param properties property file handle
	 */
	public BDJState(String id, Properties properties) {
		super(id);
		
		// The "class" key is the one createState reads to pick the subclass, so it is registered
		// here as an attribute name to ignore for this class.
		addIgnoreAttrstoHashtable(this.getClass(), new String[]{"class"});
	}

	/**
	 * create the BDJState for this id from the configured class, null if no class is configured
	 * @param id BDJState id from property file
	 * @param properties property file handle
	 * @return the created BDJState
	 */
	public static BDJState createState(String id, Properties properties) {
		BDJState state = null;
		// The key is the state id plus ".class", e.g. id "intro" reads "intro.class"; a missing or
		// empty value returns null without logging.
		String classname = properties.getProperty(id + ".class");
		if (classname != null && classname.length() > 0) {
		    try {
	            Class stateClass = Class.forName(classname);
	            // The class must declare a public (String, Properties) constructor, otherwise
	            // NoSuchMethodException is logged and null is returned.
	            Constructor c = stateClass.getConstructor(new Class [] { String.class, Properties.class });
	            Object o = c.newInstance(new Object[] { id, properties });
	            // A class that is not a BDJState throws ClassCastException here, which the final
	            // catch logs; every failure path returns null.
	            state = (BDJState) o;
		    } catch (InstantiationException e) {
				Log.logDebug("", "ERROR: (InstantiationException) bad config: " + id + ".class=" + classname);
				Log.logException("", e);
		    } catch (IllegalAccessException e) {
				Log.logDebug("", "ERROR: (IllegalAccessException) bad config: " + id + ".class=" + classname);
				Log.logException("", e);
		    }  catch (ClassNotFoundException e) {
				Log.logDebug("", "ERROR: (ClassNotFoundException) bad config: " + id + ".class=" + classname);
				Log.logException("", e);
		    }  catch (NoSuchMethodException e) {
				Log.logDebug("", "ERROR: (NoSuchMethodException) bad config: " + id + ".class=" + classname);
				Log.logException("", e);
		    }  catch (IllegalArgumentException e) {
				Log.logDebug("", "ERROR: (IllegalArgumentException) bad config: " + id + ".class=" + classname);
				Log.logException("", e);
		    }  catch (InvocationTargetException e) {
				Log.logDebug("", "ERROR: (InvocationTargetException) bad config: " + id + ".class=" + classname);
				// Logs the exception thrown inside the constructor itself rather than the
				// reflection wrapper.
				Log.logException("", e.getTargetException());
		    }
		    catch (Exception e) {
				Log.logException("", e);
			}
		}
		return state;
	}

    /**
     * ContentGroup and BDJState fields are resolved by id through BdjStateManager, so referenced
     * groups and states must already be registered there; any other type goes to the superclass,
     * and an exception there leaves the value null.
     */
    protected Object parseValue(String name, Class fieldType, String value, MenuManager menuManager) {
        if (ContentGroup.class.equals(fieldType)) {
            return BdjStateManager.getInstance().getGroup(value);
        } else if (BDJState.class.isAssignableFrom(fieldType)) {
            return BdjStateManager.getInstance().getState(value);
        } else {
            Object obj = null;
            try {
                obj = super.parseValue(name, fieldType, value, menuManager);
            } catch (Exception e) {
            }
            return obj;
        }
    }

	public void setAttribute(String name, String value, MenuManager menuManager) {
		//if playlistIds exists, don't overwrite
		if ("playlistIds".equals(name) && playlistIds.size() > 0)
			return;
		// A playlistIds_<suffix> entry is kept only if its suffix matches the menu set, or the
		// audio language when playByPlayerMenu is on (except on release discs with Japanese
		// audio); a match clears the list and is then handled as plain playlistIds, e.g.
		// "playlistIds_fra" with menu set "fra".
		if (name.startsWith("playlistIds_")) {
		    if (!playByPlayerMenu || (DiscEnvironment.releaseFlagSet && AudioInfo.getLanguage().equals("jpn"))) {
    		    // Implement filtering according to disc-side playlistIds_<MenuSetID> parameter
                if (!name.endsWith("_" + DiscEnvironment.loadedMenuSet)) {
                    return;
                }
                playlistIds.clear();
                // Strips the suffix, so "playlistIds_fra" becomes "playlistIds"; because the list
                // is now filled, a later plain playlistIds entry is ignored by the check above.
                name = name.substring(0, name.indexOf("_" + DiscEnvironment.loadedMenuSet));
		    } else {
                if (!name.endsWith("_" + AudioInfo.getLanguage())) {
                    return;
                }
                playlistIds.clear();
                name = name.substring(0, name.indexOf("_" + AudioInfo.getLanguage()));
		    }
		}
		
		super.setAttribute(name, value, menuManager);
	}
    
	public void buildMenu() {

		ImageCache imageCache = ImageCache.getInstance();
		
        MenuNavigator navigator = null;
        
        // Choice of menu list: menuProps if set, else menuProps_1_0, replaced by menuProps_1_1
        // when profile equals PROFILE_CODE_1, or by menuProps_2_0 when profile is 3 or more; e.g.
        // profile 3 with 1_0 and 2_0 set uses 2_0.
        String mf = null;
        if (menuProps != null) {
            mf = menuProps;
        } else {
            mf = menuProps_1_0;
            if (DiscEnvironment.profile == DiscEnvironment.PROFILE_CODE_1 && menuProps_1_1 != null) {
                mf = menuProps_1_1;
            }
            if (DiscEnvironment.profile >= 3 && menuProps_2_0 != null) {
                mf = menuProps_2_0;
            }
        }

		if (mf != null && mf.length() > 0) {
			//the key for all the menus corresponding to a state is the value of the menu file list for that state
            Object hmp = ApplicationController.menus.get(mf);
			// States with an identical menu list string share one cached MenuNavigator and so
			// share its menus.
			if (hmp != null) {
			    navigator = (MenuNavigator) hmp;
			    this.menuNavigator = navigator;
			} else {
	            try {
			        DelimitedScanner ds = new DelimitedScanner(mf, ",");
			        ArrayList menues = new ArrayList();
			        while (ds.hasNext()) {
			            // Each listed file is resolved under DiscEnvironment.menuPath.
			            menues.add(DiscEnvironment.menuPath + File.separator + ds.next());
			        }
			        // The messaging properties file is appended last to every list.
			        menues.add("resources" + File.separator + "15631" + File.separator + "bda_messaging.prop");
			        String[] menuFiles = (String[])menues.toArray(new String[menues.size()]);
			        MenuManager menuManager = new MenuManager(imageCache, menuFiles, mf);
			        navigator = new MenuNavigator(menuManager);
			        // Cached before the emptiness check, so an empty MenuManager is reused by
			        // every state with this list.
			        ApplicationController.menus.put(mf, navigator);
			        this.menuNavigator = navigator;
			        if (menuManager.isEmpty()) {
			            Log.logError(this, id + ".buildMenuHierarchy(): " + mf + " is empty. Check file existence");
			        }
	            } catch (Exception e) {
	                // The default menu is not stored under mf, so a later state with the same list
	                // tries to load it again.
	                navigator = ApplicationController.getDefaultMenu();
	                this.menuNavigator = navigator;
	                Log.logError(this, id + ".buildMenuHierarchy(): loaded default menu configs due to error");
	                Log.logException("", e);
	            }
			}
		} else {
		    navigator = ApplicationController.getDefaultMenu();
		    this.menuNavigator = navigator;
		}
		
		// Runs on every path, after menuNavigator has been set.
		resolveControllers();
	}

	/**
	 * Only fills fields that are still null, so repeated calls keep earlier results; the casts
	 * expect the found objects to have these types.
	 */
	public void resolveControllers () {
	    if (menuNavigator != null) {
	        if (ctrmController == null && ctrmCntrlerId != null && !"".equals(ctrmCntrlerId)) {
	            ctrmController = (CTRMTinyController)menuNavigator.findController(ctrmCntrlerId);
	        }
	        if (featurePlaybackController == null && featurePBCntrlerID != null && !"".equals(featurePBCntrlerID)) {
	            featurePlaybackController = (FeaturePlaybackTinyController)menuNavigator.findController(featurePBCntrlerID);
	        }
	        if (dynamicTrailerController == null && dynamicTrailerCntrlerId != null && !"".equals(dynamicTrailerCntrlerId)) {
	            dynamicTrailerController = (DynamicTrailerTinyController)menuNavigator.findController(dynamicTrailerCntrlerId);
	        }
	        if (backgroundMenu == null && backgroundId != null && !"".equals(backgroundId)) {
	            backgroundMenu = (TopMenu)menuNavigator.findMenuObject(backgroundId);
	        }
	    }
	}
	
	public String getId() {
		return id;
	}

	public ContentGroup getGroup() {
		return group;
	}

	public ArrayList getPlaylistIds() {
		return playlistIds;
	}
    public void setPlaylistIds(String s) {
        if (s != null) {
            s = s.trim();
            if (s.length() > 0) {
                DelimitedScanner ds = new DelimitedScanner(s, ",");
                while (ds.hasNext()) {
                    String t = ds.next().trim();
                    playlistIds.add(t);
                }
            }
        }
    }
    
    public long getDuration() {
    	// Computed lazily from the current playlist, converting milliseconds to nanoseconds (e.g.
    	// 5400000 ms gives 5400000000000 ns); any exception, such as no entry for id -1, leaves -1
    	// so the next call retries, while a found value stays cached even if the playlist changes.
    	if (duration == -1 && PlaylistInfo.playlists.size() > 0) {
    		try {
    	    	duration = ((PlaylistInfo)PlaylistInfo.playlists.get(new Integer(getCurrentPlaylistId()))).durationMillis * 1000000L;
    		} catch (Exception e) {}
    	}
    	return duration;
    }    
    public void setDuration(String s) {
        if (s != null) {
            s = s.trim();
            if (s.length() > 0) {
            	// A configured duration stops the lazy PlaylistInfo lookup because the field is no
            	// longer -1.
            	duration = MiscUtil.parseTimeToNanos(s);
            }
        }
    }
    
    public void setEnabledMenuSet(String s) {
        if (s != null) {
            s = s.trim();
            if (s.length() > 0) {
                // Entries are trimmed before adding; duplicates collapse in the set.
                DelimitedScanner ds = new DelimitedScanner(s, ",");
                while (ds.hasNext()) {
                    String t = ds.next().trim();
                    enabledMenuSet.add(t);
                }
            }
        }
    }
    
    public void setMenuDelay(String s) {
        if (s != null) {
            s = s.trim();
            if (s.length() > 0) {
            	// Stored in nanoseconds so onMediaStarted can compare it directly with
            	// getMediaNanoseconds.
            	menuDelay = MiscUtil.parseTimeToNanos(s);
            }
        }
    }
    
	public boolean isPopupMenu() {
		return popupMenu;
	}

	public boolean isMenuOut() {
		return menuOut;
	}
	
	public boolean isMenuTimeout() {
		return menuTimeout;
	}
	
	public boolean isShowMenuOnStart() {
		return showMenuOnStart;
	}

	public boolean isMenuDismissable() {
		return menuDismissable;
	}

	public boolean isDolbyCapable() {
		return dolbyCapable;
	}
	
	public boolean isShowGenericLoadingAnimation() {
		return showGenericLoadingAnimation;
	}

	public BDJState getNextState() {
		return nextState;
	}

	public BDJState getPrevState() {
		return prevState;
	}
	public void setPrevState(BDJState s) {
		prevState = s;
	}
    public int getCurrentPlaylistId() {
        return currentPlaylistId;
    }
    /**
     * Compares the decimal string form, e.g. 800 matches "800"; returns -1 when the id is not
     * listed.
     */
    public int indexOfPlaylist(int playListId) {
		return playlistIds.indexOf(String.valueOf(playListId));
	}
    public void setCurrentPlaylistId(int i) {
        currentPlaylistId = i;
    }
    public boolean isMediaStarted() {
        return mediaStarted;
    }
    public void setMediaStarted(boolean b) {
        mediaStarted = b;
    }
    public boolean isMediaEnded() {
        return mediaEnded;
    }
    public void setMediaEnded(boolean b) {
        mediaEnded = b;
    }
    public boolean isImeOn() {
		return imeOn;
	}
    public void setImeOn(boolean imeOn) {
		this.imeOn = imeOn;
	}
	public ImeEngine getImeEngine() {
		return imeEngine;
	}
	public void setImeEngine(ImeEngine engine) {
		imeEngine = engine;
	}
	public boolean isSkipIntroMark() {
		return skipIntroMark;
	}
	public void setSkipIntroMark(boolean b) {
		skipIntroMark = b;
	}

	public LanguageStreamObject getFeatureAudio() {
		return featureAudio;
	}

	public void setFeatureAudio(LanguageStreamObject featureAudio) {
		this.featureAudio = featureAudio;
	}

	public LanguageStreamObject getFeatureSub() {
		return featureSub;
	}

	public void setFeatureSub(LanguageStreamObject featureSub) {
		this.featureSub = featureSub;
	}

	public ResumeInfo getResumeTimeObject() {
		return resumeTime;
	}    
	public long getResumeTimeNanoSecond() {
		// Returns 0 when no resume info is set.
		return resumeTime != null ? resumeTime.time : 0;
	}

	public void setResumeTime(ResumeInfo r) {
		resumeTime = r != null ? r : null;
	}
	public void setResumeTimeFromFocusPoint(long focusPoint) {
		// Records the current state id and playlist with the given focus point.
		resumeTime = new ResumeInfo(id, currentPlaylistId, focusPoint, null);
	}

	public boolean isImeActive() {
		// True only when IME is switched on and an engine exists that reports a PiP.
		return imeOn && imeEngine != null && imeEngine.hasPip();
	}
	
	public FeaturePlaybackTinyController getFeaturePlaybackController() {
		return featurePlaybackController;
	}

	public void setFeaturePlaybackController(String id) {
		featurePBCntrlerID = id;
	}

	public DynamicTrailerTinyController getDynamicTrailerController() {
		return dynamicTrailerController;
	}

	public void setDynamicTrailerController(String id) {
		dynamicTrailerCntrlerId = id;
	}

	public CTRMTinyController getCtrmController() {
		return ctrmController;
	}

	public MenuNavigator getMenuNavigator() {
		return this.menuNavigator;
	}
	
	public EasterEggKeyListener getEasterEggKeyListener() {
		// The listener is created once, on first call, with the codes and states of that moment;
		// returns null whenever easter eggs are disabled.
		if (easterEggEnable) {
			if (easterEggListener == null) {
				easterEggListener = new EasterEggKeyListener(easterEggCodes, easterEggStates, expirationMilliSecond);
			}
		} else {
			return null;
		}

		return easterEggListener;
	}
	
	public Object getOutroEndWaitLock() {
		return outroEndWaitLock;
	}
	public WaitGate getMediaStartedWaitLock() {
		return mediaStartedWaitLock;
	}
	public SettingsCombo getSettingsCombo() {
		return settingsCombo;
	}

	public void setSettingsCombo(SettingsCombo settingsCombo) {
		this.settingsCombo = settingsCombo;
	}

	public void controllerUpdate(ControllerEvent event) {
		if (event instanceof RestartingEvent)
			;
		if (event instanceof MediaTimeSetEvent)
			;
		if (event instanceof MediaPresentedEvent)
			;
		// EndOfMediaEvent is a subclass of StopEvent in JMF, so it must be tested first or the end
		// of media would be treated as a plain stop; handlers run on the thread delivering the
		// event.
		if (event instanceof StartEvent) {
			onMediaStarted();
		} else if (event instanceof EndOfMediaEvent) {
			onMediaEnded();
		} else if (event instanceof StopEvent) {
			onMediaStopped();
		} else if (event instanceof RateChangeEvent) {
			;
		} else if (event instanceof ResourceWithdrawnEvent) {
			;
		} else if (event instanceof ResourceReturnedEvent) {
			;
		}
		
		// Checked separately from the chain above so error events are always logged.
		if (event instanceof ControllerErrorEvent) {
			Log.logDebug(this, "ERROR: ControllerError: " + ((ControllerErrorEvent)event).getMessage());
		}

	}
	

	public void selectionComplete(MediaSelectEvent event) {
		;
	}

	public void markReached(PlaybackMarkEvent event) {
		
		// Loops only when the reached mark equals loopMarks[1] and lies after loopMarks[0]; e.g.
		// {3, 7} skips back to mark 3 on mark 7, while {7, 3} never loops.
		if (loopMarks != null && loopMarks.length == 2 && event.getMark() > loopMarks[0] && event.getMark() == loopMarks[1]) {
			try {
				JmfPlaybackController.playbackControl.skipToMark(loopMarks[0]);
			} catch (Exception e) {
			    Log.logError(this, "ERROR: cannot skip back to mark " + loopMarks[0]);
			}
		}
		if (outroMarks != null && outroMarks.length == 2 && event.getMark() == outroMarks[1]) {
			synchronized (outroEndWaitLock) {
				outroEndWaitLock.notifyAll();
			}
		}
	}
	

	public void playItemReached(PlaybackPlayItemEvent event) {
		;
	}

	
	public void startPlayback(PlayRequest playRequest) {
        BdjStateManager bsm = BdjStateManager.getInstance();
        // A state restricted to other menu sets hands over at once without playing.
        if (enabledMenuSet.size() > 0 && !enabledMenuSet.contains(DiscEnvironment.loadedMenuSet)) {
        	bsm.goToNextState();
        	return;
        }
        
        Log.logError(this, id + ".start()");
        
        if (titleNumber > -1) {
        	ApplicationController.changeTitleWithAppFlag(titleNumber, false);
        } else {
        	ApplicationController.changeTitleWithAppFlag(ApplicationController.appConfig.corecodeTitle, false);
        }
        
        int playlistId = -1;
        int startMarkId = 0;
        long startTime = 0;
        if (playRequest == null) {
            // Without a request, plays playlistIds[sIdx] (-1 past the end); a replay or
            // skipIntroMark starts at loopMarks[0], e.g. loopMarks {2, 5} starts later runs at
            // mark 2 instead of the intro.
            playlistId = sIdx < playlistIds.size() ? Integer.parseInt((String)playlistIds.get(sIdx)) : -1;
            if (((mediaStarted || skipIntroMark)
                    && loopMarks != null && loopMarks.length == 2)) {
                startMarkId = loopMarks[0];
            }
        } else {
            playlistId = playRequest.getPlaylistId();
            startMarkId = playRequest.getMarkId();
            startTime = playRequest.getStartTime();
        }
        
        if (menuNavigator != null) {
            menuNavigator.setKeysEnabled(true);
        }
        
        // With media not bound to a disc and the disc ejected, the background menu is shown
        // instead of starting playback.
        if (DiscEnvironment.isNotDiscBound() && JmfPlaybackController.discStatusListener.isDiscEjected()) {
            // show the background menu instead of starting playback
            setBackgroundMenuVisible(true);
        } else if (playlistId > -1 && PlaylistInfo.exists(playlistId)) {
            currentPlaylistId = playlistId;
            onPlaylistSelected();
            try {
                JmfPlaybackController.player.prefetch();

                // Locator carrying the playlist and start mark; the other positions are left
                // unset.
                BDLocator locator = new BDLocator(null, -1, playlistId, -1, startMarkId, null);

                try {
                    JmfPlaybackController.playListChangeControl.selectPlayList(locator);
                    Log.logError(this, "Current playlist changed to " + JmfPlaybackController.playListChangeControl.getCurrentPlayList().getPlayListId());
                } catch (ClockStartedError e) {
                    // Logged only; the method continues with the playlist already selected.
                    Log.logError(this, "ERROR: clock has not been stopped yet. playlistChangeControl.selectPlayList(" + playlistId + ") failed");
                }
                if (popupMenu)
                    onPopupMenuRequested();

                // Blocks until the player reaches Prefetched unless it is already running.
                if (JmfPlaybackController.player.getState() != Controller.Started) {
                    JmfPlaybackController.waitForState(JmfPlaybackController.player, Controller.Prefetched);
                }

                // A start time of 0 or less keeps the position given by the start mark.
                if (startTime > 0) {
                    JmfPlaybackController.player.setMediaTime(new Time(startTime));
                }

                try {
                    // Clears any stop time left from earlier playback; a StopTimeSetError is
                    // ignored.
                    JmfPlaybackController.player.setStopTime(Clock.RESET);
                } catch (StopTimeSetError e) {}
                
                JmfPlaybackController.onStateChanged(enable3d, graphicsPlaneOffsetValue);

                // These hooks run here before start and again in onMediaStarted, so overrides run
                // twice per playlist.
                onStateEntered();
                onStateReady();

                if (!progressivePlayback)
                    JmfPlaybackController.player.start();

            } catch (Exception ex) {
                Log.logDebug(this, "ERROR: Exception in BDJState " + id + ".start(), playlist " + playlistId + ": " + ex);
                // Any failure abandons this state, not just this playlist.
                currentPlaylistId = -1;
                bsm.goToNextState();
            }
        } else {
            Log.logDebug(this, "ERROR in " + id + ".start(), no such playlist " + playlistId);
            // A missing playlist is skipped by recursing with the next index; e.g.
            // ["10","99","20"] with 99 absent plays 20, and running off the end goes to the next
            // state.
            sIdx++;
            if (sIdx < playlistIds.size()) {
                startPlayback(playRequest);
            } else {
                bsm.goToNextState();
            }
        }
    }
    
    public void onPopupMenuRequested() {}
	void onPlaylistSelected() {}

	public void onStateEntered() {
		;
	}

	public void onStateReady() {
		;
	}

	public void onStateExit() {
		;
	}

	public void onMediaStarted() {
		// no menu delay on non-English menu sets
 		if (!DiscEnvironment.loadedMenuSet.equals("eng")) {
 			menuDelay = 0;
		}

		mediaStarted = true;
		mediaEnded = false;
		
		group.audioSelected = true; 
		group.played = true;
		//signal threads waiting for the media start
		mediaStartedWaitLock.release();
		
		if (imeOn && imeEngine != null) {
			imeEngine.start();
		}
		
		// For playlists after the first in the list, onPlaylistSelected runs again here after
		// startPlayback already called it.
		if (sIdx > 0) {
			onPlaylistSelected();
		}

		
		onStateEntered();
		onStateReady();
		
		// Expects menuNavigator to be set, as buildMenu does.
		if (isShowMenuOnStart() && !menuNavigator.getMenuActive()) {
			if (menuDelay > 0) {
				// With skipIntroMark the delay counts from the current media time (start 60 s,
				// delay 5 s: wait to 65 s); otherwise it counts from media time 0 (wait to 5 s).
				// Both loops poll every 200 ms, stop early once a menu becomes active, and block
				// the event thread.
				if (skipIntroMark && loopMarks != null) {
					long startTime = JmfPlaybackController.player.getMediaNanoseconds();
					long endTime = startTime + menuDelay;
					while (JmfPlaybackController.player.getMediaNanoseconds() < endTime && !menuNavigator.getMenuActive()) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
					}
				} else {
					while (JmfPlaybackController.player.getMediaNanoseconds() < menuDelay && !menuNavigator.getMenuActive()) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
					}
				}
			}
			menuNavigator.resetMenus();
		}
	}

	public void onMediaEnded() {
		// Wakes outro waiters even if the outro mark was never reached.
		if (outroMarks != null && outroMarks.length == 2) {
			synchronized (outroEndWaitLock) {
				outroEndWaitLock.notifyAll();
			}
		}
		mediaEnded = true;
		
		if (menuDismissable) {
        	menuNavigator.exitMenus(false, true);
        }

		//wait for the menu animation to finish
		int loopCounter = 0;
		while (MenuAnimator.getAnimating() && loopCounter++ < 50) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				break;
			}
		}

		// Advances to the next listed playlist, or hands over to the next state when the list is
		// used up.
		sIdx++;
		if (sIdx < playlistIds.size()) {
			startPlayback((PlayRequest)null);
		} else {
			BdjStateManager bsm = BdjStateManager.getInstance();
            bsm.goToNextState();
		}
	}


	public void onMediaStopped() {
		;
	}

	public void stop() {
		Log.logError(this, id + ".stop()" + (mediaEnded ? " mediaEnded" : ""));
		// Expects menuNavigator to be set, as buildMenu does.
		Log.logError(this, id + ": at stop of state counter = " + getMenuNavigator().getFloatingCounter());
		// Resetting the index makes the next entry start again from the first playlist;
		// mediaStarted is left as it is.
		sIdx = 0;
		
		ApplicationController.stopMediaTimer();
		setBackgroundMenuVisible(false);
		
		if (imeEngine != null) {
			imeEngine.stop();
			// Also turns off PiP subtitle mode, which the IME engine uses.
			JmfPlaybackController.subtitlingControl.setPipSubtitleMode(false);
		}
	}


	public void onDisplayChanged(int display) {
		;
	}

	public void onAudioChanged(int audio) {
		;
	}
	
	public void onSubtitleChanged(int subtitle) {
		;
	}

	public void onAngleChanged(int angle) {
		;
	}

	public void onStateSwitchIn(int number, BDJState stateObject) {
		;
	}
	public void onStateSwitchOut(int number, BDJState stateObject) {
		;
	}

	public void onChapterChanged(int chapter){
		;
	}
	
	
	/**
	 * Does nothing without a resolved background menu, and acts only when visibility actually
	 * changes, so repeated calls do not insert it twice.
	 */
	public void setBackgroundMenuVisible (boolean showMenu) {
	    if (backgroundMenu != null) {
	        if (showMenu && !backgroundMenu.isVisible()) {
	            menuNavigator.insertMenu(backgroundMenu, null);
	            backgroundMenu.animateShow(true);
	        } else if (!showMenu && backgroundMenu.isVisible()) {
	            menuNavigator.removeMenu(backgroundMenu);
	            backgroundMenu.animateShow(false);
	        }
	    }
	}
	
	/**
	 * Returns false so the key is not consumed; subclasses override to handle keys.
	 */
	public boolean handleKey(int keyCode, MenuController menu) {
		return false;
	}
	
	public void uoMaskTableChanged(UOMaskTableChangedEvent uoMaskTableChangedEvent) {
	}


	public void receiveUOMaskedEvent(UOMaskedEvent uoMaskedEvent) {
	}


	public void receiveUOMaskTableChangedEvent(UOMaskTableChangedEvent uoMaskTableChangedEvent) {
	}
}
