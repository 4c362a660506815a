package com.wb.bdj.controller.foundation;

import com.wb.bdj.logging.Log;
import com.wb.bdj.util.FileUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 *	This class is responsible for loading interactive sound clips from a
 *	configuration file. Each sound object can be prefetched, played and
 *	stopped.
 */
public class SoundFactory {
    private static Properties properties;
    /**
     * The map is never cleared, so calling loadSounds again reconfigures objects with the same id
     * and keeps every other object already loaded.
     */
    private static HashMap sounds = new HashMap();
    private static String badMoveSoundId = null;

    /**
     *	Load the configuration file, configure each sound object, and prefetch
     *	each sound clip.
     */
    public static void loadSounds(String configFile) {
        // Load configuration
        properties = new Properties();
        // A missing file is ignored without a log entry, and other failures are logged. In both
        // cases loading carries on with whatever properties were read, possibly none.
        try {
            InputStream configInputStream = FileUtil.openInputStream(configFile);
            properties.load(configInputStream);
            configInputStream.close();
        }
        catch (FileNotFoundException e) { }
        catch (Exception e) {
            Log.logDebug("", "ERROR in InteractiveSoundFactory.init(): " + e.toString());
            Log.logException("", e);
        }

        // Build our sound objects
        Iterator propIter = properties.keySet().iterator();
        while (propIter.hasNext()) {
            // Extract the id from Key (the portion of the key before the '.')
            String key = (String) propIter.next();
            String value = properties.getProperty(key).trim();
            int i = key.indexOf('.');
            if (i <= 0) {
                continue;
            }
            String id = key.substring(0, i);
            InteractiveSoundObject obj = (InteractiveSoundObject) sounds.get(id);
            // All keys sharing an id configure a single object.
            if (obj == null) {
                obj = new InteractiveSoundObject(id);
            }

            // Configure our InteractiveSoundObject
            obj.setAttribute(key.substring(i + 1), value, null);
            sounds.put(id, obj);
        }

        // Prefetch all of our sounds
        Iterator objIter = sounds.values().iterator();
        while (objIter.hasNext()) {
            InteractiveSoundObject obj = (InteractiveSoundObject) objIter.next();
            // If more than one object is flagged, the last one in HashMap iteration order wins,
            // and that order is unspecified.
            if (obj.isBadMove)
                badMoveSoundId = obj.getId();
            obj.prefetch();
        }

        Log.logError("", "InteractiveSoundFactory.init(): Loaded "+sounds.size()+" sounds");
    }

    /**
     *	This function is used to play a custom interactive sound based on its
     *	id.
     */
    public static void playSound(String id) {
        Object obj = sounds.get(id);
        if (obj != null) {
            ((InteractiveSoundObject) obj).play();
        }
    }

    /**
     *	This plays the configured "Bad Move" sound, if one is configured.
     */
    public static void playBadMove() {
        if (badMoveSoundId != null) {
            Object obj = sounds.get(badMoveSoundId);
            if (obj != null) {
                ((InteractiveSoundObject) obj).play();
            }
        }
    }

    /**
     *	This stops all sounds in our factory class.
     */
    public static void stopAll() {
        if (sounds != null) {
            Iterator objIter = sounds.values().iterator();
            while (objIter.hasNext()) {
                InteractiveSoundObject obj = (InteractiveSoundObject) objIter.next();
                // Each object is closed, not just stopped. The map is never null because it is
                // initialised at declaration.
                obj.close();
            }
        }
    }
}
