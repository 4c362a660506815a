/*
 * Turns a cued definition into a named on-screen menu whose images are cycled by an animation
 * task. The constructor splits the comma-separated text into image names and places the menu. show
 * starts the animation over that menu and any overlay given earlier through setOverlay. hide
 * cancels the task and repaints the now hidden menu to clear it.
 */
package com.wb.bdj.ime;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.controller.foundation.ScreenRenderer;
import com.wb.bdj.menu.Menu;
import com.wb.bdj.menu.MenuAnimator;
import com.wb.bdj.menu.MenuRenderer;
import com.wb.bdj.menu.PlaybackAnimationTask;
import com.wb.bdj.util.DelimitedScanner;

import java.util.ArrayList;
import java.util.Properties;

public class AnimationElement extends OverlayElement {
	String animationId = null;
	Menu menu = null;
	Menu overlay = null;
	final String[] imageNames;
	int frameDuration;
	PlaybackAnimationTask animator;

	public AnimationElement(ElementDefinition def) {
		super(def);
		frameDuration = def.layer;//it actually is frameDuration.
		ArrayList list = new ArrayList();
		if (def.text != null && !"".equals(def.text)) {
			DelimitedScanner scanner = new DelimitedScanner(def.text, ",");
			while (scanner.hasNext()) {
				list.add(scanner.next().trim());
			}

			if(ApplicationController.benchmarkTier == 0) {
				// Runs after frameDuration has already been copied from the same field, so only
				// the definition's layer is reset, and only for definitions that carry image
				// names.
				def.layer = 0;
			}
		}

		imageNames = (String[]) list.toArray(new String[list.size()]);
		// The definition index makes the id distinct per cued line, e.g. index 7 gives
		// imeGraphicAnimationElement_7.
		animationId = new StringBuffer("imeGraphicAnimationElement_").append(def.index).toString();
		if (menu == null) {
			Properties p = new Properties();
			menu = new Menu(animationId, null, p, null);
			menu.setZIndex(def.zIndex);
			menu.setPosition(new StringBuffer().append(def.position.x).append(",").append(def.position.y).toString());
		}
	}

	public void show() {
		if (menu != null) {
			// Integer scaling by 24/1000: a frameDuration of 500 gives 12, and anything below 42
			// gives 0.
			final int number = (frameDuration * 24) / 1000;
			menu.setVisible(true);
			animator = MenuAnimator.animateImages(new Menu[] { menu, overlay }, ApplicationController.scene, imageNames, number);
		}
	}

	public void hide() {
		// stop animation
		if (animator != null) {
			synchronized (animator) {
				animator.cancel();
			}
		}
		// hide menu
		if (menu != null) {
			// clear menu
			ScreenRenderer renderer = new ScreenRenderer();
			GraphicsSurface g = new GraphicsSurface(renderer);
			menu.setVisible(false);
			MenuRenderer.paintMenu(menu, g);
			g.dispose();
			renderer.flush();
		}
	}

	public void setOverlay(Menu menu) {
		this.overlay = menu;
	}

}
