/*
 * Shows a preview menu a set delay after a button gains focus, and hides it again on request.
 * displayPreviewMenu schedules a TimerTask on a single lazily created timer. When the task fires
 * it waits briefly for running animations, then paints the menu only if the trigger still
 * qualifies and the task is still the latest one scheduled. Showing and hiding both run under one
 * static lock, so a paint and a hide never overlap, even across controller instances.
 */
package com.wb.bdj.controller.custom;

import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.ScreenRenderer;
import com.wb.bdj.controller.foundation.TimerRegistry;
import com.wb.bdj.menu.AnimationTask;
import com.wb.bdj.menu.Menu;
import com.wb.bdj.menu.MenuButton;
import com.wb.bdj.menu.MenuObject;
import com.wb.bdj.menu.MenuRenderer;
import com.wb.bdj.menu.PlaylistMenu;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Preview box is a delayer that delays displaying content from its invisible
 * state to make visible
 * 
 *
 */
public class PreviewBoxTinyController extends TinyController{
	private Timer previewTimer = null;
	/**
	 * Overwritten by each displayPreviewMenu call; older tasks stay scheduled but see they are no
	 * longer current and quit.
	 */
	private TimerTask previewTask;
	/**
	 * Static, so it serialises preview paints for every PreviewBoxTinyController, not only this
	 * one.
	 */
	private static final Object menuLock = new Object();
	
	public PreviewBoxTinyController(String strName){
		super(strName);
	}
	
	public void displayPreviewMenu(MenuButton trigger, MenuController ctrlr, String strMenuName, String strInterval){
		this.displayPreviewMenu(trigger, ctrlr, strMenuName, strInterval, "false");
	}
	
	/**
	 * displayPreviewMenu show the preview menu after a brief delay, if the
	 * triggering button still focused.
	 */
	public synchronized void displayPreviewMenu(final MenuButton trigger, final MenuController ctrlr, final String strMenuName, String strInterval, final String bAnimateShow){
		// A non-numeric interval throws here, before any task is created or scheduled.
		final int parsedInterval = Integer.parseInt(strInterval);
		previewTask = new TimerTask(){
			public void run(){
				synchronized(menuLock){
					MenuObject previewMenu = ctrlr.getMenuObject(strMenuName);
					if(previewMenu!=null && previewMenu instanceof Menu){
						try{
							// Don't bother getting on with this until any currently running animations are done...
							int sleepTimer = 100;
							int waitRatio = 0;
							// Polls every 100 ms for at most twice the interval. For an interval
							// of 500 the products 0, 100, …, 900 are all below 1000, so at most 10
							// sleeps, about 1 s.
							while(AnimationTask.isBusy() && (sleepTimer*(waitRatio++))<(2*parsedInterval)){
								Thread.sleep(sleepTimer);
							}
						}catch(Exception e){/*nope*/}
						// The task quits if the trigger lacks state 1, if a later call has
						// replaced this task as previewTask, or if the trigger's parent is missing
						// or hidden.
						if(!trigger.hasState(1) || !getPreviewTask(PreviewBoxTinyController.this).equals(this) || (trigger.getParent()==null || !trigger.getParent().isVisible())){
							cancel();
							return;
						}
						Menu previewMetadataMenu = (Menu)previewMenu;				
						// Only "true", in any case, animates; any other value, including null,
						// paints straight away.
						if("true".equalsIgnoreCase(bAnimateShow)){							
							previewMetadataMenu.animateShow(true);
						}else{
							// The menu is drawn onto a fresh surface that is disposed before the
							// renderer is flushed.
							ScreenRenderer sr = new ScreenRenderer();
							GraphicsSurface gs = new GraphicsSurface(sr);
							previewMetadataMenu.setVisible(true);
							MenuRenderer.paintMenu(previewMetadataMenu, gs);
							gs.dispose();
							sr.flush();
						}
					}
				}
			}
		};
		// A single timer is reused for every preview scheduled by this instance.
		if(previewTimer==null) previewTimer = TimerRegistry.createTimer();
		// wait parsedInterval milliseconds
		previewTimer.schedule(previewTask, parsedInterval);	
		
	}
	
	/**
	 * Sets the playlist on the preview menu, if it is a PlaylistMenu, before the delayed show, so
	 * the menu already holds the playlist when it is painted.
	 */
	public void displayPreviewPlaylistMenu(MenuButton trigger, MenuController ctrlr, String strMenuName, String strPlaylist, String strInterval, String bShowImmediately){
		MenuObject previewMenu = ctrlr.getMenuObject(strMenuName);
		if(previewMenu instanceof PlaylistMenu)
			((PlaylistMenu)previewMenu).setPlaylistId(strPlaylist);
		this.displayPreviewMenu(trigger, ctrlr, strMenuName, strInterval, bShowImmediately);
	}

	public void displayPreviewPlaylistMenu(MenuButton trigger, MenuController ctrlr, String strMenuName, String strPlaylist, String strInterval){
		this.displayPreviewPlaylistMenu(trigger, ctrlr, strMenuName, strPlaylist, strInterval, "false");
	}
	
	/**
	 * dismissPreview is called to immediately hide the preview menu
	 */
	public synchronized void dismissPreviewMenu(final MenuButton trigger, final MenuController ctrlr, final String strMenuName){
		// Runs on the caller's thread through the direct run() call, not on the timer.
		Runnable dismissTask = new Runnable(){
			public void run(){
				try{
					menuLock.wait();
				}catch(Exception e){}
				// Hiding under menuLock keeps it from interleaving with a preview task that is
				// partway through painting.
				synchronized(menuLock){
					MenuObject previewMenuObj = ctrlr.getMenuObject(strMenuName);
					if(previewMenuObj!=null && previewMenuObj instanceof Menu){
						// A menu that is already hidden is not repainted.
						if(((Menu)previewMenuObj).isVisible()){
							ScreenRenderer sr = new ScreenRenderer();
							GraphicsSurface gs = new GraphicsSurface(sr);
							((Menu)previewMenuObj).setVisible(false);
							MenuRenderer.paintMenu(((Menu)previewMenuObj), gs);
							gs.dispose();
							sr.flush();
						}
					}
					menuLock.notifyAll();
				}				
			}
		};
		dismissTask.run();
	}
	
	static Object getMenuLock(){
		return menuLock;
	}
	
	/**
	 * Used by the anonymous TimerTask to compare itself with the controller's latest task.
	 */
	static TimerTask getPreviewTask(PreviewBoxTinyController obj){
		return obj.previewTask;
	}
}
