/*
 * Extracts audio and PID numbers from the component tags of the first locator in a
 * MediaSelectEvent. The constructor does all of the parsing, and the getters return the results. A
 * field keeps its initial value when no BDLocator is present or when no matching tag parses.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.logging.Log;

import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectEvent;

import org.bluray.net.BDLocator;

public class StreamSelectionTags
{

    /**
     * These initial values are what the getters return for any tag that is absent or malformed.
     */
    int audioTag1 = 0xFF;
    int audioTag2 = 0xFF;
    int pidTag = 0xFFF;

    public StreamSelectionTags(MediaSelectEvent msel)
    {
        Locator[] selection = msel.getSelection();
        // Only selection[0] is examined, and any further locators in the selection are ignored.
        if (selection != null && selection.length > 0 &&
                selection[0] instanceof BDLocator)
        {
            BDLocator component = (BDLocator) selection[0];

            Log.logError(this, "MediaSelectEvent: " + component.toExternalForm());
            String[] tags = component.getComponentTags();

            // Tags are matched by prefix: "A1:3" sets audioTag1 to 3 and "P:4113" sets pidTag to
            // 4113. A later tag with the same prefix overwrites an earlier one.
            for (int i = 0; tags != null && i < tags.length; i++)
            {
                // A tag whose number fails to parse, such as "A2:x", throws NumberFormatException
                // and is skipped, leaving that field unchanged.
                try
                {
                    // Split out information from the appropriate tag types
                    if (tags[i].startsWith("A1:"))
                    {
                        audioTag1 = Integer.parseInt(tags[i].substring(3));
                    }
                    else if (tags[i].startsWith("A2:"))
                    {
                        audioTag2 = Integer.parseInt(tags[i].substring(3));
                    }
                    else if (tags[i].startsWith("P:"))
                    {
                        pidTag = Integer.parseInt(tags[i].substring(2));
                    }
                }
                catch (Exception e)
                {
                    // if anything went wrong here, just ignore the malformed
                    // component tag.
                }
            }
        }
    }

    public int getAudioTag1()
    {
        return audioTag1;
    }

    public int getAudioTag2()
    {
        return audioTag2;
    }

    public int getPidTag()
    {
        return pidTag;
    }
}
