/*
 * Behaves exactly like FeatureCommentaryAudioSubtitleMenu; only its public constructor is added.
 */
package com.wb.bdj.menu;

import java.util.Properties;

public class FactTrackMenu extends FeatureCommentaryAudioSubtitleMenu {

	public FactTrackMenu(String id, Menu parent, Properties childProps, MenuManager menuManager) {
		super(id, parent, childProps, menuManager);
	}
	
}
