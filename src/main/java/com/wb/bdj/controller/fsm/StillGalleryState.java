/*
 * A state for still galleries. It reads a gallery controller id from the properties and resolves
 * it through the menu navigator. After playback starts, it caches the PlaylistInfo for the current
 * playlist. Each mark reached updates the gallery buttons. Left and right keys page the gallery
 * only while the controller has no stillGalleryMenu.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.custom.ECPlaybackTinyController;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.info.PlaylistInfo;
import com.wb.bdj.menu.ConfigurableObject;

import java.util.Properties;

import org.bluray.media.PlaybackMarkEvent;

public class StillGalleryState extends ECState {
    private String galleryControllerId = "";
    private ECPlaybackTinyController galleryController;
    private PlaylistInfo galleryPlaylistInfo = null;

    public StillGalleryState(String id, Properties data) {
        super(id, data);

        // The key is the state id followed by ".galleryECPlaybackController". A missing property
        // gives null, which resolveControllers treats as no controller.
        galleryControllerId =
            data.getProperty(id+".galleryECPlaybackController");


        // Lists this attribute as ignored for this class in ConfigurableObject's table.
        ConfigurableObject.addIgnoreAttrstoHashtable(getClass(),
                                                     new String[] {"galleryECPlaybackController"});

    }

    /**
     * Needs menuNavigator to be set. A found controller of another type throws ClassCastException
     * at the cast.
     */
    public void resolveControllers()
    {
        if(galleryControllerId != null && !"".equals(galleryControllerId))
            galleryController = (ECPlaybackTinyController) menuNavigator.findController(galleryControllerId);
    }

    public void startPlayback(PlayRequest request) {
        super.startPlayback(request);
        // The lookup comes after super.startPlayback so that it uses the newly current playlist. A
        // null result turns off button updates in markReached.
        int pid = getCurrentPlaylistId();
        galleryPlaylistInfo = (PlaylistInfo)
            PlaylistInfo.playlists.get(new Integer(pid));
    }


    public PlaylistInfo getGalleryPlaylistInfo() {
        return galleryPlaylistInfo;
    }

    public void markReached(PlaybackMarkEvent evt) {
        super.markReached(evt);
        if (galleryPlaylistInfo != null &&
            galleryController != null) {
            galleryController.updateStillGalleryButtons(evt);
        }
    }

    public boolean handleKey(int cmd, MenuController controller) {
        // 37: left, 39: right
        if (cmd != 37 &&
            cmd != 39) return false;

        // The key is handled only if a controller exists and its stillGalleryMenu is null;
        // otherwise false is returned.
        if (galleryController == null ||
            galleryController.stillGalleryMenu != null) return false;

        if (cmd == 37) {
            galleryController.prevPage(null, controller);
        }
        else {
            galleryController.nextPage(null, controller);
        }

        return true;
    }
}
