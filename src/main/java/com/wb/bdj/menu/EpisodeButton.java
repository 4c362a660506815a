package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.info.DiscSetInfo;

import java.util.Properties;

public class EpisodeButton extends MenuButton {
	
    public int playlistNumber			= 0;
    /**
     * "core_code_default" is the disc name used when no disc set object is current. EpisodeMenu
     * also assigns it to buttons with an empty name.
     */
    public String discName				= "core_code_default";
    public String episodeStringName		= "";
    
    protected EpisodeButton(String id, Menu parent, Properties childProps, MenuManager menuManager) {
        super(id, parent, childProps, menuManager);
    }
    
    /**
     * Returns true if the current playing disc and playlist number matches this button's attributes.
     * 
     * @return true if .playlistNumber and .discName match the current playing disc and playlist number, respectively
     */
    boolean isCurrentEpisode() {
    	
		DiscSetInfo.DiscSetObject disc = DiscSetInfo.getCurrentDiscSetObject();
		String discId = (disc != null) ? disc.getDiscName() : "core_code_default";
		
       // playlistNumber 0 means unset and never matches. Otherwise both the current state's
       // playlist id and the current disc name must match.
       if ((playlistNumber == 0) || (discName == null))
    	   return false;
       else if ((BdjStateManager.getInstance().getCurrentState().getCurrentPlaylistId() == playlistNumber) && (discId.equals(discName)))    	   
       return true;
       else
       return false;
    }
    
    /**
     * Returns the desired disc name.
     */
    String getDiscName() {
    	return this.discName;
    }

    /**
     * Returns the desired playlist number.
     */
    int getPlaylistNumber() {
    	return playlistNumber;
    }
}
