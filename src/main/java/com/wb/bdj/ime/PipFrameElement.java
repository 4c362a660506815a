/*
 * A PiP frame cue that, when shown, has the state manager switch to its PiP file, playing its
 * index and clip window; hiding does nothing.
 */
package com.wb.bdj.ime;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.PlayRequest;

public class PipFrameElement extends FramePipElement {

	public PipFrameElement(ElementDefinition def) {
		super(def);
	}

	public long getDisplayTime() {
		return displayTime;
	}
	public void show() {
		PlayRequest playRequest = new PlayRequest(pipIndex, 0, startTime2, endTime2);
		BdjStateManager.getInstance().transitionTo(pipFile, playRequest);
	}

	public void hide() {
	}
}
