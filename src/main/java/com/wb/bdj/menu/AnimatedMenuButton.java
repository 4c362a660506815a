/*
 * Cycles a button's image through animation frames while the button is in one chosen state. A
 * timer task moves frameIndex forward at a fixed rate, skips ticks while MenuAnimator is
 * animating, and asks MenuAnimator to refresh the button. getStateImage then returns the current
 * frame.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.TimerRegistry;
import com.wb.bdj.imagecache.ImageRegion;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class AnimatedMenuButton extends AudioSubtitleButton {
	public long fps = 3;
	public ImageRegion[] animationImages = new ImageRegion[0];
	public int animationState = 0;
	private int frameIndex = 0;
	
	/**
	 * Matches the name against MenuButton.stateNames, ignoring case, and stores its index; an
	 * unknown name leaves animationState unchanged.
	 */
	public void setAnimationState(String state) {
		for (int i=0; i<MenuButton.stateNames.length; i++) {
			if (MenuButton.stateNames[i].equalsIgnoreCase(state)) {
				animationState = i;
				return;
			}
		}
	}
	
	Timer animationTimer = null;
	AnimationTask animationTask = null;
	
	private class AnimationTask extends TimerTask {
		boolean active = true;
		
		public void run() {
			if (!active) {
				cancel();
				return;
			}
			
			if (!MenuAnimator.getAnimating()) {
				frameIndex++;
				if (frameIndex >= animationImages.length)
					frameIndex = 0;
				MenuAnimator.refreshButton(AnimatedMenuButton.this);
			}				 
		}			
	}
	
	protected AnimatedMenuButton(String name, Menu p, Properties properties, MenuManager menuManager) {	
		super(name, p, properties, menuManager);
	}
	
	public void setAnimation(boolean b) {
		if (animationTask == null) {
			animationTask = new AnimationTask();
		}
		
		if (b) {
			if (animationTimer == null) { 
				animationTimer = TimerRegistry.createTimer();
			}
			// The period is 1000/fps in integer division, so the default of 3 gives 333 ms; fps
			// must be 1 to 1000, since 0 divides by zero and values above 1000 give a period of 0,
			// which Timer rejects.
			animationTimer.scheduleAtFixedRate(animationTask, 0, 1000/fps);
		} else {
			// Clearing active makes a run already under way cancel itself. Nulling the task lets
			// the next start build a new one, since a cancelled TimerTask cannot be scheduled
			// again.
			animationTask.active = false;
			animationTask.cancel();
			animationTask = null;
		}
	}
	
	ImageRegion getStateImage(int state) {
		// Frames replace the state image only in benchmark tier 1, only for animationState, and
		// only when at least one frame exists.
		if ((ApplicationController.benchmarkTier == 1) && 
			(state == animationState) && 
			(animationImages != null) && 
			(animationImages.length > 0)) {
			return animationImages[frameIndex];
		} else {
			return super.getStateImage(state);
		}
	}
}
