/*
 * Keeps the scene-selection (permanent) and floating movie timelines in step with main-movie
 * playback, and shows or hides the floating one. Each public method walks both arrays, or just
 * one, and acts only on the timelines whose matchesState accepts the relevant state. A timeline
 * matching several states is touched for each of them. Timelines are refreshed through
 * MenuAnimator after their data changes, so the new time, episode or chapter pointer reaches the
 * screen.
 */
package com.wb.bdj.controller.custom;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.MainMovieState;
import com.wb.bdj.menu.FloatingMenu;
import com.wb.bdj.menu.MenuAnimator;
import com.wb.bdj.menu.MenuButton;
import com.wb.bdj.menu.MovieTimelineMenu;

/**
 * MovieTimelineTinyController is the tiny controller for float and premanent movie
 * time line.
 * 
 *
 */
public class MovieTimelineTinyController extends TinyController{
	public static final long DEFAULT_FLOATING_TIMELINE_DURATION = 3000;
	// there are TWO VERSIONS of the project-specific menus: 1) Main (i.e. Permanent), and 2) Float
	public MovieTimelineMenu[] sceneSelectionTimeLine = new MovieTimelineMenu[0];
	/**
	 * Both arrays start empty rather than null, but every loop still guards against null because
	 * the arrays can be replaced from outside.
	 */
	public MovieTimelineMenu[] floatingTimeLine = new MovieTimelineMenu[0];

	public MovieTimelineTinyController(String strName){
		super(strName);
	}

	/**
	 * updateTimeLine updates the current time on both permanent and floating time lines.
	 */
	public void updateTimeLine(long time, MainMovieState msState)
	{
		if(sceneSelectionTimeLine!=null && sceneSelectionTimeLine.length>0){
			for(int i=0; i<sceneSelectionTimeLine.length; i++){
				// Only timelines tied to this movie state are updated. The time is set before
				// updateRunningChapter, so the running chapter is worked out from the new time
				// before the refresh paints it.
				if(sceneSelectionTimeLine[i].matchesState((BDJState)msState)){
					sceneSelectionTimeLine[i].setCurTime(time);
					sceneSelectionTimeLine[i].setCurrentEpisode();
					sceneSelectionTimeLine[i].updateRunningChapter(msState);
					MenuAnimator.refreshMenu(sceneSelectionTimeLine[i]);				
				}
			}
		}
		if(floatingTimeLine!=null && floatingTimeLine.length>0){
			for(int i=0; i<floatingTimeLine.length; i++){
				if (floatingTimeLine[i].matchesState((BDJState)msState)){
					floatingTimeLine[i].setCurTime(time);
					floatingTimeLine[i].setCurrentEpisode();
					floatingTimeLine[i].updateRunningChapter(msState);
					MenuAnimator.refreshMenu(floatingTimeLine[i]);					
				}
			}
		}			
	}	
	
	public void setChapterTimeBox(MenuButton trigger, MenuController mc, String strChapter){
		this.setChapterTimeBox(trigger, mc, strChapter, null); // no episode
	}
	public void setChapterTimeBox(MenuButton trigger, MenuController mc, String strChapter, String episodeName){
		// If episodeName is null or names no state, episodeState is null and the loop below moves
		// the pointer on every scene-selection timeline.
		BDJState episodeState = BdjStateManager.getInstance().getState(episodeName);		
		if(sceneSelectionTimeLine!=null && sceneSelectionTimeLine.length>0){
			for(int i=0; i<sceneSelectionTimeLine.length; i++){
				if(episodeState == null || sceneSelectionTimeLine[i].matchesState(episodeState)){
					// A non-numeric strChapter makes parseInt throw; the empty catch swallows it,
					// so that timeline is left unchanged.
					try{
						// A MainMovieState is passed along so the pointer can follow that episode;
						// any other state kind is treated as no episode.
						if(episodeState!=null && (episodeState instanceof MainMovieState)){ // episode tracking
							sceneSelectionTimeLine[i].updatePointer(Integer.parseInt(strChapter), ((MainMovieState)episodeState));
						}else{
							sceneSelectionTimeLine[i].updatePointer(Integer.parseInt(strChapter), null);
						}
						// Hidden timelines keep the new pointer but are not repainted until they
						// are shown.
						if(sceneSelectionTimeLine[i].isVisible())
							MenuAnimator.refreshMenu(sceneSelectionTimeLine[i]);	
					}catch(Exception e){/*nope*/}
				}
			}
		}
	}
	
	/**
	 * Does nothing unless the current state is a MainMovieState. For each matching floating
	 * timeline, its outermost parent is handed, as a FloatingMenu, to the state's navigator
	 * together with millis.
	 */
	public void activateFloatingMovieTimeline(long millis){
		BDJState currState = BdjStateManager.getInstance().getCurrentState();
		if(currState instanceof MainMovieState && floatingTimeLine!=null && floatingTimeLine.length>0){
			for(int i=0; i<floatingTimeLine.length; i++){
				if(floatingTimeLine[i].matchesState((BDJState)(MainMovieState)currState)){
					currState.getMenuNavigator().addFloatingMenu((FloatingMenu)floatingTimeLine[i].getOutermostParent(), null, millis, null);
				}					
			}
		}		
	}

	/**
	 * Mirror of activateFloatingMovieTimeline: the same matching outermost parents are removed
	 * from the current state's navigator.
	 */
	public void deactivateFloatingMovieTimeline(){
		BDJState currState = BdjStateManager.getInstance().getCurrentState();
		if(currState instanceof MainMovieState && floatingTimeLine!=null && floatingTimeLine.length>0){
			for(int i=0; i<floatingTimeLine.length; i++){
				if(floatingTimeLine[i].matchesState((BDJState)(MainMovieState)currState)){
					currState.getMenuNavigator().removeFloatingMenu((FloatingMenu)floatingTimeLine[i].getOutermostParent());
				}
			}
		}		
	}	
}
