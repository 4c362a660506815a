/*
 * Menu button tied to a feature stream number and a picture-in-picture stream number, with an
 * optional indicator image. A value of -1 means no stream. AudioSubtitleMenu files each button
 * under every non-negative stream it holds and falls back to the normal-state image when
 * indicatorImage is null.
 */
package com.wb.bdj.menu;

import com.wb.bdj.imagecache.ImageRegion;

import java.util.Properties;

public class AudioSubtitleButton extends MenuButton {
	public static final int FEATURE_AUDIO = 0;
	public static final int FEATURE_SUBTITLE = 1;
	public static final int IME_AUDIO = 2;
	public static final int IME_SUBTITLE = 3;

	// Protected members
	protected ImageRegion indicatorImage = null;
	
	protected int featureStream = -1;		// must be initialized to -1
	protected int pipStream = -1;		// must be initialized to -1

	protected AudioSubtitleButton(String nodename, Menu m, Properties properties, MenuManager menuManager) {
		super(nodename, m, properties, menuManager);
	}

	// Getters
	public int getFeatureStream() { return featureStream; }
	public int getPipStream() { return pipStream; }
	public ImageRegion getIndicatorImage() { return indicatorImage; }
	final int[] streamCounts = new int[4];
}
