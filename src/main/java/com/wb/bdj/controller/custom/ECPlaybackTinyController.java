package com.wb.bdj.controller.custom;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.DTPlaybackState;
import com.wb.bdj.controller.fsm.ECMenuState;
import com.wb.bdj.download.PendingFeatureAction;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.info.DiscSetInfo;
import com.wb.bdj.util.BluRayRegisters;
import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.DiscStatusMenu;
import com.wb.bdj.menu.MenuButton;
import com.wb.bdj.menu.StillGalleryMenu;
import com.wb.bdj.network.SmartBuffer;

import org.bluray.media.PlaybackMarkEvent;

/**
 * ECPlaybackTinyController is tiny controller for extra contents' stuffs 
 * 
 *
 */
public class ECPlaybackTinyController extends TinyController{
	public StillGalleryMenu stillGalleryMenu = null;
	public MenuTinyController menuController = null;
	public DiscStatusMenu discStatusMenu = null;

	/**
	 * Tiny controllers are built from configuration using the id alone, and the public menu fields
	 * below are filled in afterwards.
	 */
	public ECPlaybackTinyController(String id){
		super(id);
	}
	
	/**
	 * Starts an extra-content episode. strTitle becomes the title of a PlayRequest only when it
	 * parses as an integer. A null or non-numeric value leaves the request null.
	 */
	public void playEC(MenuButton trigger, MenuController ctrlr, String stateId, String strTitle){
		PlayRequest playRequest = null;
		if(strTitle != null){
			try{
				// Parse failures are swallowed on purpose, so a bad title still plays the state,
				// just with a null request.
				playRequest = new PlayRequest(Integer.parseInt(strTitle), 0, 0L, 0L);
			}catch(Exception e){/*nope*/}
		}
		// Focus bookkeeping happens before the target is looked up, so it is recorded even when
		// stateId turns out to be unknown.
		BDJState state = BdjStateManager.getInstance().getCurrentState();
		// if you were in an EC option menu then save this as your "last focused" button
		if(state!=null && (state instanceof ECMenuState)){
			((ECMenuState)state).lastFocusedECBtnId = trigger.getId();
		}else{
			// otherwise we're in a top menu so set the top menu playback button 
			ApplicationController.playbackTag = trigger.getId();
		}
		// Check if episode is in the same set of episode
		BDJState targetEpisode = BdjStateManager.getInstance().getState(stateId);
		// An unknown stateId is only logged. Nothing is shown to the viewer.
		if(targetEpisode != null){
			if(DiscEnvironment.isNotDiscBound()){
				if (DiscSetInfo.isSwitchDiscNeeded(targetEpisode.discName) == false){
					ctrlr.disableKeysAndExitMenus(false, true);
					ctrlr.transitionTo(stateId, playRequest);
				}else{
					// When the episode lives on another disc, the request is parked in a
					// PendingFeatureAction and the disc status menu opens instead of a transition.
					// If menuController or discStatusMenu is not configured, the call does
					// nothing.
					DiscSetInfo.DiscSetObject targetDiscSet = DiscSetInfo.getDiscSetObject(targetEpisode.discName);
					if(menuController != null && discStatusMenu != null){
						PendingFeatureAction ef = new PendingFeatureAction(stateId, playRequest, null, targetEpisode.isImeOn());
						discStatusMenu.applyDiscSet(targetDiscSet, ef);
						menuController.activateMenu(trigger, ctrlr, discStatusMenu.getId());
					}
				}
			}else{ //DT mode
				// Disc-bound mode never checks for a disc switch and always transitions directly.
				ctrlr.disableKeysAndExitMenus(false, true);
				ctrlr.transitionTo(stateId, playRequest);
			}
		}else{
			Log.logError(this, "ERROR: no such stateId: "+stateId);
		}			
	}
	
	public void playEC(MenuButton trigger, MenuController menuCtrlr, String stateId){
		this.playEC(trigger, menuCtrlr, stateId, null);		
	}
	
	/**
	 * Go back to the main movie, or to the default episode of the current
	 * disc set when a disc switch would be needed.
	 */
	public void resumeMovie(MenuButton trigger, MenuController ctrlr){
		BDJState currState = BdjStateManager.getInstance().getCurrentState();
		// Downloads are cancelled only when leaving a DTPlaybackState.
		if(currState instanceof DTPlaybackState){
			SmartBuffer.cancelDownloads("Cancelled_PlaybackToResumeMovie");
		}
		if(DiscEnvironment.isNotDiscBound()){	// OTA mode
			if(DiscSetInfo.isSwitchDiscNeeded(((BDJState)BdjStateManager.getInstance().mainMovieState).discName) == false){
				ctrlr.disableKeysAndExitMenus(false, true);
				ctrlr.transitionTo(BdjStateManager.getInstance().mainMovieState.getId(), null);
			}else{
				// If the main movie is on another disc, fall back to the current disc set's
				// default episode. With no set or no default episode, nothing happens.
				DiscSetInfo.DiscSetObject currentDiscSet = DiscSetInfo.getCurrentDiscSetObject();
				if(currentDiscSet!=null && currentDiscSet.defaultEpisode!=null){
					ctrlr.disableKeysAndExitMenus(false, true);
					ctrlr.transitionTo(currentDiscSet.defaultEpisode, null);
				}						
			}
		}else{ //DT mode
			ctrlr.disableKeysAndExitMenus(false, true);
			ctrlr.transitionTo(BdjStateManager.getInstance().mainMovieState.getId(), null);
		}		
	}

	/**
	 * Go back to the black title
	 */
	public void goToBlackTitle(MenuButton trigger, MenuController ctrlr){
		BDJState currState = BdjStateManager.getInstance().getCurrentState();
		if(currState instanceof DTPlaybackState){
			SmartBuffer.cancelDownloads("Cancelled_PlaybackToBlackTitle");
		}
		ctrlr.disableKeysAndExitMenus(false, true);
		ctrlr.showBlackTitle();
	}
	
	/*
	 * Navigation Button Action: next page
	 */
	public void nextPage(MenuButton trigger, MenuController ctrlr){
		// Each page is one playback mark, so paging moves one mark at a time.
		JmfPlaybackController.playbackControl.skipToNextMark(1);
	}

	/*
	 * Navigation Button Action: previous page
	 */
	public void prevPage(MenuButton trigger, MenuController ctrlr){
		JmfPlaybackController.playbackControl.skipToPreviousMark(1);
	}
	
	/*
	 * Navigation Button Action: go to page n
	 */
	public void gotoPage(MenuButton trigger, MenuController ctrlr, String pageNo){
		// pageNo must be a decimal integer, otherwise NumberFormatException reaches the caller.
		JmfPlaybackController.playbackControl.skipToMark(Integer.parseInt(pageNo));
	}
	
	public void updateStillGalleryButtons(PlaybackMarkEvent pme){
		
		// The page comes from the register, logged as the chapter number, not from the mark event.
		int chapNum = BluRayRegisters.readPsr(5);
		Log.logError(this, "Chapter number is "+chapNum);
		if(stillGalleryMenu != null){
			stillGalleryMenu.onPageChanged(chapNum);
		}
			
		
	}

}
