/*
 * A frame-PiP cue that adds PiP playback details to the animation behaviour: a PiP index and clip
 * start and end from the file name field, the PiP file from the font field and a display time from
 * the delay field.
 */
package com.wb.bdj.ime;

import com.wb.bdj.logging.Log;
import com.wb.bdj.util.DelimitedScanner;

public class FramePipElement extends AnimationElement {
    int pipIndex;
    long startTime2;
    long endTime2;
    String pipFile;
    long displayTime;

    public FramePipElement(ElementDefinition def) {
        super(def);
        if (def.fileName != null) {
            // Read as index, start timecode, end timecode; missing parts stay at -1 or 0, and a
            // parse error resets the index to -1 but keeps times already read.
            DelimitedScanner scanner = new DelimitedScanner(def.fileName, ",");
            int pipIndex = -1;
            long startTime2 = 0;
            long endTime2 = 0;
            try {
                if (scanner.hasNext()) {
                    pipIndex = Integer.parseInt(scanner.next().trim());
                }
                if (scanner.hasNext()) {
                    startTime2 = ImeEngine.parseTimecode(scanner.next().trim());
                }
                if (scanner.hasNext()) {
                    endTime2 = ImeEngine.parseTimecode(scanner.next().trim());
                }
            } catch (Exception e) {
                Log.logException(this, e);
                pipIndex = -1;
            }
            this.pipIndex = pipIndex;
            this.startTime2 = startTime2;
            this.endTime2 = endTime2;
        }
        pipFile = def.font;
        displayTime = def.delay;
    }

    public long getDisplayTime() {
        return displayTime;
    }

}
