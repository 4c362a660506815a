/*
 * A script cue whose show plays its text through the sound factory when the resource map is
 * enabled; hiding does nothing.
 */
package com.wb.bdj.ime;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.SoundFactory;

public class ScriptElement extends OverlayElement {
	String scriptText;

	public ScriptElement(ElementDefinition def) {
		super(def);
		scriptText = def.text;
	}

	public void show() {
		if (ApplicationController.resourceMap.getEnabled()) {
			SoundFactory.playSound(scriptText);
		}
	}

	public void hide() {
	}

}
