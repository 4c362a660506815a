package com.wb.bdj.controller.foundation;

import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.ConfigurableObject;
import com.wb.bdj.menu.MenuManager;
import com.wb.bdj.util.MiscUtil;

import java.io.File;

import javax.media.Controller;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Time;

import org.havi.ui.HSound;

public class InteractiveSoundObject extends ConfigurableObject
{
    private Player player;
    private HSound sound;
    
    public String soundId;
    public String budaPath;
    public boolean isBadMove;
    
    public InteractiveSoundObject(String id)
    {
        super(id);
    }
    
    /**
     * soundId takes precedence: when it is set, budaPath is not used even if building the player
     * fails. Each branch runs only while its object is still null; for budaPath the HSound is
     * assigned before loading, so a failed load is not retried.
     */
    public void prefetch()
    {
        if (soundId != null && player == null)
        {
            try
            {
                MediaLocator ml = null;
                
                String hexSoundId = MiscUtil.toHex(soundId);
                
                if (hexSoundId.length() <= 2 && hexSoundId.length() > 0)
                {                   
                    if (hexSoundId.length() == 1) {hexSoundId = "0" + hexSoundId; }
                    
                    ml = new MediaLocator("bd://SOUND:" + hexSoundId);
    
                    player = (javax.media.Player )Manager .createPlayer(ml);
                    player.prefetch();
                }
                else
                {
                    Log .logDebug(this, "ERROR in InteractiveSoundObject.prefetch(): invalid soundId " + toString());
                }
            } 
            catch (Exception e) 
            {
                Log .logDebug(this, "ERROR in InteractiveSoundObject.prefetch(): initializing jmfPlayer " + toString());
                Log.logException(this, e);
            }
        }
        else if (budaPath != null && sound == null)
        {
            sound = new HSound();
            
            File f = new File(budaPath);
            
            try 
            {
                sound.load(f.toURL());
            } 
            catch (Exception e) 
            {
                Log .logDebug(this, "ERROR in InteractiveSoundObject.prefetch(): initializing jmfHSound: " + toString());
                Log.logException(this, e);
            }
        }
    }
    
    /**
     * Does nothing if prefetch has not produced a player or a sound.
     */
    public void play()
    {
        if (player != null)
        {
            // An Unrealized JMF player cannot have its media time set, so rewinding to 0 is
            // skipped there; start then takes it through realizing to playback.
            if (player.getState() != Controller .Unrealized) 
            {
                player.setMediaTime(new Time(0));
            }
            
            player.start();        
        }
        else if (sound != null)
        {
            sound.play();
        }
    }
    
    /**
     * Fields are not reset, so prefetch after close will not build new objects.
     */
    public void close()
    {
        if (player != null) 
        {
            player.close();
        }
        if (sound != null) 
        {
            sound.dispose();
        }
    }
    
    public String toString()
    {
        return "InteractiveSoundObject[id=" + id + ",soundId=" + soundId + 
        ",budaPath=" + budaPath + ",isBadMove=" + isBadMove + "]";
    }

    public String getId ()
    {
        return this.id;
    }

    public void setAttribute(String eventName, String key, MenuManager contentManager) 
    {
        super.setAttribute(eventName, key, contentManager);
    }
}
