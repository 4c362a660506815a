package com.wb.bdj.controller.foundation;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.tv.media.MediaSelectEvent;
import javax.tv.media.MediaSelectListener;

import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskTableListener;
import org.bluray.media.UOMaskedEvent;

/**
 * This interface simply groups all of the player event listener interface
 * types into a single type.  Any class implementing this interface must
 * implement ALL of the specified listener events.
 *
 */
public interface PlayerEventListener extends
        ControllerListener,
        MediaSelectListener,
        PlaybackListener,
        UOMaskTableListener
{
    /**
     * Redeclared here so a single object can be registered for controller, media selection,
     * playback and UO mask events.
     */
    void controllerUpdate(ControllerEvent event);

    void selectionComplete(MediaSelectEvent event);

    void markReached(PlaybackMarkEvent event);

    void playItemReached(PlaybackPlayItemEvent event);

    void uoMaskTableChanged(UOMaskTableChangedEvent event);

    void receiveUOMaskedEvent(UOMaskedEvent event);
}
