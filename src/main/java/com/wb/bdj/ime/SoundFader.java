/*
 * While shown, lowers the primary audio and plays the secondary audio at the definition's volume;
 * hiding restores primary to full and mutes secondary.
 */
package com.wb.bdj.ime;

import com.wb.bdj.controller.foundation.JmfPlaybackController;

import javax.media.GainControl;

public class SoundFader extends OverlayElement
{
	private float volume;
	private float duckVolume;

	public SoundFader(ElementDefinition definition)
	{
		super(definition);

		volume = definition.volume;
		// Primary gets the complement of the volume, so a volume of 0.3 ducks primary to 0.7.
		duckVolume = 1f - volume;
	}

	public void show()
	{
		GainControl primaryGain = JmfPlaybackController.primaryGainControl;
		GainControl secondaryGain = JmfPlaybackController.secondaryGainControl;

		// If either gain control is null, no levels change.
		if(primaryGain != null && secondaryGain != null)
		{
			primaryGain.setLevel(duckVolume);
			secondaryGain.setMute(false);
			secondaryGain.setLevel(volume);
		}
	}

	public void hide()
	{
		GainControl primaryGain = JmfPlaybackController.primaryGainControl;
		GainControl secondaryGain = JmfPlaybackController.secondaryGainControl;

		if(primaryGain != null && secondaryGain != null)
		{
			primaryGain.setLevel(1.0f);
			secondaryGain.setMute(true);
		}
	}
}
