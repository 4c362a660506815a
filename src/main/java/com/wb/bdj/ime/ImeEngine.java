/*
 * Loads a timed list of overlay cues from a text file and plays them against the main feature's
 * media clock. The constructor resolves the file, then either parses it or copies the arrays from
 * an engine already built for the same path. start schedules a half-second timer whose task calls
 * tick, which hides cues that have ended and shows cues whose start-to-end window contains the
 * current media time. stop cancels the timer and hides everything, and when any cue is enabled,
 * the PiP picture, secondary audio and PiP menu are switched on in start and off in stop.
 * findNearestStart answers back and forward jumps between FP start times.
 */
package com.wb.bdj.ime;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.controller.foundation.ScreenRenderer;
import com.wb.bdj.controller.fsm.MainMovieState;
import com.wb.bdj.controller.foundation.TimerRegistry;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.Menu;
import com.wb.bdj.menu.MenuRenderer;
import com.wb.bdj.menu.PipPod;
import com.wb.bdj.util.FileUtil;
import com.wb.bdj.util.MiscUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;


import org.bluray.media.AudioControl;
import org.bluray.media.PiPControl;

public class ImeEngine {

	/**
	 * Shared by all engines and keyed by the resolved file path; it holds the first engine that
	 * parsed each file.
	 */
	private static HashMap cache = new HashMap();
	MainMovieState mainState = null;
	String filePath;
	private OverlayElement[] elements = null;
	private boolean hasPip = false;
	/**
	 * Cues currently shown; the timer task holds its lock around each tick and stop takes the same
	 * lock, so stop waits for a tick in progress before hiding cues.
	 */
	private Set activeElements = Collections.synchronizedSet(new HashSet());
	/**
	 * Start times of FP cues only, sorted ascending, used by findNearestStart.
	 */
	private long[] startTimes = null;
	private Timer timer = null;
	/**
	 * Element index reached by the previous tick, -1 before the first; tick uses it to limit
	 * scanning to newly reached cues.
	 */
	private int lastIndex = -1;
	private boolean running = false;
    /**
     * Last PiP frame cue shown, or cue applied through applyPipState; tick uses its window to
     * decide whether to skip replaying it.
     */
    private OverlayElement seekElement = null;

	public ImeEngine(MainMovieState state, String fileName) {
		this.mainState = state;
		InputStream in = null;
		try {
			try {
				// first try the menu path
				StringBuffer sb = new StringBuffer().append(DiscEnvironment.menuPath).append(File.separator).append(fileName);
				// This stream is never read; it only shows which location holds the file, since
				// parseFile opens its own. If both locations fail, the outer catch leaves elements
				// and startTimes null.
				try {
					in = FileUtil.openInputStream(sb.toString());
				} catch (FileNotFoundException e1) {
					// then fall back to the jar path
					sb = new StringBuffer().append(DiscEnvironment.jarPath).append(File.separator).append("15631").append(File.separator).append(fileName);
					in = FileUtil.openInputStream(sb.toString());
				}
				// The path that opened successfully becomes both the parse source and the cache
				// key.
				filePath = sb.toString();
				ImeEngine instance = (ImeEngine) cache.get(filePath);
				if (instance == null) {
					parseFile(filePath);
					cache.put(filePath, this);
				} else {
					// The arrays are cloned so this engine owns its arrays, but the element
					// objects inside them are shared with the cached engine.
					elements = instance.elements != null ? (OverlayElement[]) instance.elements.clone() : null;
					hasPip = instance.hasPip;
					startTimes = instance.startTimes != null ? (long[]) instance.startTimes.clone() : null;
				}
			} catch (FileNotFoundException e) {
				// does not exist, ignore
			} catch (Exception e) {
				Log.logError(this, new StringBuffer("ERROR in opening InputStream IME events: ").append(fileName).toString());
				Log.logException(this, e);
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	private class EngineTimerTask extends TimerTask {

		public void run() {
			// Skips the tick once stop has cleared running, covering a run that was already
			// dispatched when the timer was cancelled.
			if (running) {
				synchronized (activeElements) {
					// Despite the variable name, the value passed to tick is media time in
					// nanoseconds, the same unit as the parsed timecodes.
					long millis = JmfPlaybackController.player.getMediaNanoseconds();
					tick(millis);
				}
			}
		}
	}

	/**
	 * Reads the file as UTF-8, one cue per line. It builds the elements sorted by start time and
	 * the sorted FP start times. A line whose definition has no type, or that fails its type's
	 * requirements, produces no element.
	 */
	private void parseFile(String filePath) {
		InputStream in = null;
		try {
			in = FileUtil.openInputStream(filePath);
			Log.logError(this, new StringBuffer("IMEEngine: Parsing ").append(filePath).toString());
			ArrayList elementList = new ArrayList();
			ArrayList graphicAnimationElements = new ArrayList();
			ArrayList pipStartTimes = new ArrayList();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = "";
			int scriptLevel = 1;
			while ((line = reader.readLine()) != null) {
				// Each line gets the next script level, counting from 1, whether or not it yields
				// an element.
				ElementDefinition def = new ElementDefinition(line, scriptLevel++, mainState);
				if (def.type != null) {
					OverlayElement element = null;
					if ("A".equals(def.type)) {
						if (def.volume > 0f) {
							element = new SoundFader(def);
						}
					} else if ("G".equals(def.type)) {
						if (def.text != null && !"".equals(def.text)) {
							element = new GraphicElement(def);
						}
					} else if ("T".equals(def.type)) {
						if (def.text != null && !"".equals(def.text)) {
							element = new BitmapTextElement(def);
						}
					} else if ("S".equals(def.type)) {
						if (def.text != null && !"".equals(def.text)) {
							if (def.endTime == 0) {
								// A script cue without an end lasts three seconds: 3,000,000,000
								// ns added to its start.
								def.endTime = def.startTime + 3000000000L;
							}
							element = new ScriptElement(def);
						}
					} else if ("GA".equals(def.type)) {
						if (def.text != null && !"".equals(def.text)) {
							element = new AnimationElement(def);
						}
					} else if ("FP".equals(def.type)) {
						if (def.text != null && !"".equals(def.text) && !"".equals(def.fileName)) {
							element = new FramePipElement(def);
							// Only FP cues feed startTimes; PFP cues do not.
							pipStartTimes.add(new Long(def.startTime));
						}
					} else if ("PFP".equals(def.type) && !"".equals(def.fileName)) {
						element = new PipFrameElement(def);
					}
					if (element != null) {
						// Any created element with enabled set marks the file as having PiP.
						hasPip |= def.enabled;
					}
					boolean added = false;
					// Animation cues wait in a side list until a text cue with the same end time
					// arrives. For example, a GA ending at 10 s followed by a T ending at 10 s
					// gives one list entry: the GA, with the text's menu as its overlay, and the T
					// itself is not added.
					if ("GA".equals(def.type) && element != null) {
						graphicAnimationElements.add(element);
					} else if ("T".equals(def.type) && element != null) {
						// Only GA cues earlier in the file can be matched, and only the first
						// match is taken.
						for (int j = 0; j < graphicAnimationElements.size(); j++) {
							if (((OverlayElement) graphicAnimationElements.get(j)).getEndTime() == element.getEndTime()) {
								((AnimationElement) graphicAnimationElements.get(j)).setOverlay(((BitmapTextElement) element).getMenu());
								elementList.add(graphicAnimationElements.get(j));
								graphicAnimationElements.remove(graphicAnimationElements.get(j));
								added = true;
								break;
							}
						}
					}

					// GA cues are excluded here because they are added either when matched or
					// after the loop.
					if (element != null && !added && !"GA".equals(def.type)) {
						elementList.add(element);
						
					}
				}
			}
			// Animations that no text cue matched are added without an overlay.
			elementList.addAll(graphicAnimationElements);
			reader.close();
			in.close();
			if (pipStartTimes.size() > 0) {
				Collections.sort(pipStartTimes, new Comparator() {

					public int compare(Object o1, Object o2) {
						long a = ((Long) o1).longValue();
						long b = ((Long) o2).longValue();
						return a < b ? -1 : (a == b ? 0 : 1);
					}

				});
			}
			startTimes = new long[pipStartTimes.size()];
			for (int i = 0; i < pipStartTimes.size(); i++) {
				startTimes[i] = ((Long) pipStartTimes.get(i)).longValue();
			}
			if (elementList.size() > 0) {
				// Collections.sort is stable, so cues with equal start times keep their file
				// order.
				Collections.sort(elementList, new Comparator() {
					public int compare(Object o1, Object o2) {
						long a = ((OverlayElement) o1).getStartTime();
						long b = ((OverlayElement) o2).getStartTime();
						return a < b ? -1 : (a == b ? 0 : 1);
					}

				});
			}
			elements = (OverlayElement[]) elementList.toArray(new OverlayElement[elementList.size()]);
			Log.logError(this, new StringBuffer("Loaded ").append(elements.length).append(" pip elements. hasPip=").append(hasPip).toString());
		} catch (FileNotFoundException e) {
			// ignore
		} catch (Exception e) {
			Log.logError(this, new StringBuffer("ERROR in parsing IME events: ").append(filePath).toString());
			Log.logException(this, e);
		}
	}

	/**
	 * Runs under the activeElements lock with media time t. It repaints the visible PiP menu,
	 * drops cues outside their window, then shows cues between the last handled index and the
	 * current one.
	 */
	private void tick(long millis) {
		// render PiP menu
		if (mainState.isImeActive()) {
			PipPod menu = mainState.getFeaturePlaybackController() != null ? mainState.getFeaturePlaybackController().pipPod : null;
			if (menu != null && menu.isVisible()) {
				menu.updateArrows();
				ScreenRenderer renderer = new ScreenRenderer();
				GraphicsSurface g = new GraphicsSurface(renderer);
				menu.setVisible(true);
				MenuRenderer.paintMenu(menu, g);
				g.dispose();
				renderer.flush();
			}
		}
		// remove expired elements, and graphics or text while the menu is navigated
		for (Iterator it = activeElements.iterator(); it.hasNext();) {
			OverlayElement element = (OverlayElement) it.next();
			// A start after t catches a backward seek; graphics and text are also removed whenever
			// a menu is being navigated.
			if (element.getEndTime() <= millis || element.getStartTime() > millis
				|| (isMenuNavigating() && ((element instanceof GraphicElement) || (element instanceof BitmapTextElement)))) {
				element.hide();
				it.remove();
			}
		}
		int index = findIndex(millis);
		// Forward progress scans only new indexes: lastIndex 4 and index 7 scan 7, 6 and 5. If the
		// index stayed the same or went back, every cue from index down to 0 is rechecked.
		int startIndex = index > lastIndex ? lastIndex + 1 : 0;
		// add new elements to active list:
		// find index of first active element, then display subsequent ones
		if (index != -1) {
			for (int i = index; i >= startIndex; i--) {
				OverlayElement e = elements[i];
				if (mainState.isImeOn()
					&& (!isMenuNavigating() || (!(e instanceof GraphicElement) && !(e instanceof BitmapTextElement)))) {
					// the most recent FP is not replayed while it is still current and skipping is requested
                    if (seekElement != null) {
                    	// If t is strictly inside the seek cue's window and this is that cue, it
                    	// is skipped when the state asks to skip the most recent FP. If t is
                    	// otherwise inside the window, counting the ends, the seek cue is kept;
                    	// outside the window it is forgotten.
                    	if (millis < seekElement.getEndTime() && millis > seekElement.getStartTime()
                            && e.equals(seekElement)) {
                            if (mainState.isSkipMostRecentFp()) {
                                continue;
                            }
                        } else if (millis <= seekElement.getEndTime() && millis >= seekElement.getStartTime()) {

                        } else {
                            seekElement = null;
                        }
                    }
                    boolean normalRate = JmfPlaybackController.player.getRate() == 1.0f;
                    boolean isPipFrame = e instanceof PipFrameElement;
                    boolean paused = JmfPlaybackController.player.getRate() == 0.0f;
                    boolean isBitmapText = e instanceof BitmapTextElement;
                    // To be shown, a cue must contain t and must not already be active. PiP frames
                    // also need a rate of exactly 1.0, and bitmap text is held back while paused
                    // at rate 0.
                    if (e.getEndTime() > millis && millis >= e.getStartTime() && !activeElements.contains(e)
                            && !(!normalRate && isPipFrame) && !(paused & isBitmapText)) {
                        e.show();
                        activeElements.add(e);
                        if (e instanceof PipFrameElement) {
                            seekElement = e;
                        }
                    }
				}
			}
		}
		// Becomes -1 when no cue has started, so the next advance rescans from 0.
		lastIndex = index;
	}

	/**
	 * Binary search for the last element whose start is at or before t, with hi exclusive. With
	 * starts 0, 5 and 9 s and t = 6 s, lo moves 0→1 and hi moves 3→2, returning 1. When t is
	 * before the first start it returns 0, and tick's window check keeps that cue hidden; with no
	 * elements it returns -1.
	 */
	private int findIndex(long millis) {
		if (elements.length > 0) {
			int lo = 0;
			int hi = elements.length;
			while ((hi - lo) > 1) {
				int k = (lo + hi) / 2;
				long t = elements[k].getStartTime();
				if (millis < t) {
					hi = k;
				} else {
					lo = k;
				}
			}
			if (millis >= elements[lo].getStartTime()) {
				return lo;
			} else if (lo != 0) {
				return -1;
			}
			return 0;
		}
		return -1;
	}

	public void start() {
		if (!running) {
			// setup timer
			lastIndex = -1;
			timer = TimerRegistry.createTimer();
			// The first run is immediate, then one follows every 500 ms.
			timer.scheduleAtFixedRate(new EngineTimerTask(), 0, 500);//per half second
			running = true;
		}

		// This block runs on every call, even when the engine was already running, and is skipped
		// for profile code 0.
		if (hasPip && DiscEnvironment.profile != DiscEnvironment.PROFILE_CODE_0) {
			// display PIP submenu
			PipPod pipPod = mainState.getFeaturePlaybackController() != null
				? mainState.getFeaturePlaybackController().pipPod
				: null;
			if (pipPod != null && !pipPod.isVisible()) {
				pipPod.updateArrows();
				ScreenRenderer renderer = new ScreenRenderer();
				GraphicsSurface g = new GraphicsSurface(renderer);
				pipPod.setVisible(true);
				MenuRenderer.paintMenu(pipPod, g);
				g.dispose();
				renderer.flush();
			}
			// display PIP
			PiPControl pipControl = JmfPlaybackController.pipControl;
			if (pipControl != null) {
				pipControl.setDisplay(true);
			}
			// select secondary audio
			AudioControl audioControl = JmfPlaybackController.secondaryAudioControl;
			// Switches only when stream 1 is not already current; a failure is logged and start
			// continues.
			if (audioControl != null && audioControl.getCurrentStreamNumber() != 1) {
				try {
					audioControl.selectStreamNumber(1);
				} catch (Exception e) {
					Log.logError(this, "IMEEngine.startEngine(): ERROR in selecting secondary audio stream 1");
				}
			}
		}
	}

	public void stop() {
		if (running) {
			// Cleared before the timer is cancelled, so a task that was already dispatched does
			// nothing.
			running = false;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			synchronized (activeElements) {
				for (Iterator it = activeElements.iterator(); it.hasNext();) {
					OverlayElement e = (OverlayElement) it.next();
					e.hide();
				}
				activeElements.clear();
			}
			if (hasPip) {
				// The PiP picture is touched only outside profile code 0, as in start, but the PiP
				// menu is cleared in any profile.
				if (DiscEnvironment.profile != DiscEnvironment.PROFILE_CODE_0) {
					// remove PIP
					PiPControl pipControl = JmfPlaybackController.pipControl;
					if (pipControl != null) {
						pipControl.setDisplay(false);
					}
				}
				// clear PIP submenu if visible
				Menu menu = mainState.getFeaturePlaybackController() != null
					? mainState.getFeaturePlaybackController().pipPod
					: null;
				if (menu != null && menu.isVisible()) {
					ScreenRenderer renderer = new ScreenRenderer();
					GraphicsSurface g = new GraphicsSurface(renderer);
					menu.setVisible(false);
					MenuRenderer.paintMenu(menu, g);
					g.dispose();
					renderer.flush();
				}
			}
		}
	}

	public static long parseTimecode(String s) {
		return MiscUtil.parseTimeToNanos(s);
	}

	/**
	 * True while the current state's menu navigator reports an active menu; tick uses it to hold
	 * back graphics and text.
	 */
	boolean isMenuNavigating() {
		return BdjStateManager.getInstance().getCurrentState().getMenuNavigator().getMenuActive();
	}

	/**
	 * Locks the engine itself, not activeElements. Takes the first active FP cue in the set's
	 * iteration order; PiP frame cues match too, being a subclass. It exits menus, sends the
	 * controller to that cue's PiP file with its index and clip window, then marks the cue as the
	 * seek cue so tick can skip replaying it.
	 */
	public synchronized void applyPipState(MenuController controller) {
		if (running) {
			for (Iterator i = activeElements.iterator(); i.hasNext();) {
				OverlayElement e = (OverlayElement) i.next();
				if (e instanceof FramePipElement) {
					FramePipElement fp = (FramePipElement) e;
					controller.exitMenus(false);
					controller.transitionTo(fp.pipFile,
						new PlayRequest(fp.pipIndex, 0, fp.startTime2, fp.endTime2));
					seekElement = e;
					break;
				}
			}
		}
	}

	/**
	 * direction: -1 = back, 0 = none, 1 = after
	 */
	public long findNearestStart(long ts, int direction) {
		//ts is nanoseconds.
		if (startTimes.length > 0) {
			// find starting frame based on PTS
			int lo = 0;
			// The binary search leaves lo at the last start not after ts and hi just past it. With
			// starts 10, 20 and 30 s and ts = 21 s, lo is 1 and hi is 2. Forward then returns 30
			// s, and back returns 10 s because 21 − 20 is under three seconds; for ts = 25 s, back
			// returns 20 s.
			int hi = startTimes.length;
			while ((hi - lo) > 1) {
				int k = (lo + hi) / 2;
				long t = startTimes[k];
				if (ts < t) {
					hi = k;
				} else {
					lo = k;
				}
			}
			// When ts is before the first start, only a forward jump has a target: the first
			// start.
			if (lo == 0 && ts < startTimes[lo]) {
				//before the first element
				if (direction == -1) {
					//back -- no way we can move back
					return -1L;
				} else if (direction == 1) {
					//after -- go to the first
					return startTimes[0];
				} else {
					return -1L;
				}
			} else if (hi == startTimes.length && ts >= startTimes[lo]) {
				// At or past the last start, back uses the same three-second rule and forward has
				// nowhere to go; direction 0 falls through to -1.
				if (direction == -1) {
					if ((ts - startTimes[lo]) < 3000000000L && lo > 0) {
						return startTimes[lo - 1];
					} else {
						return startTimes[lo];
					}
				} else if (direction == 1) {
					//at last, no way we can move further
					return -1L;
				}
			}
			// startTimes[hi] is the first start later than ts.
			if (direction == 1) {
				//forward
				return startTimes[hi];
			} else if (direction == -1) {
				// Within three seconds of the current start, back goes to the previous start; the
				// first start has no previous one.
				if ((ts - startTimes[lo]) < 3000000000L && lo > 0) {
					return startTimes[lo - 1];
				}
				return startTimes[lo];
			} else {
				return -1L;
			}
		} else {
			// -1 also when there are no FP cues.
			return -1L;
		}
	}

	public int elementCount() {
		// 0 when the file was not found or yielded no cues.
		return elements != null ? elements.length : 0;
	}

	public boolean hasPip() {
		return hasPip;
	}

	public OverlayElement getSeekElement() {
		return seekElement;
	}
}
