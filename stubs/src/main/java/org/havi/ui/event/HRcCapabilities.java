// Stand-in for the Blu-ray player's BD-J platform: the remote's keys: colour keys 403-406, the track keys 424/425 and the subtitle key 465.
package org.havi.ui.event;

import java.awt.Color;

public class HRcCapabilities {
  private static final Color[] COLORS = { Color.red, Color.green, Color.yellow, Color.blue };

  public static HEventRepresentation getRepresentation(int keyCode) {
    if (keyCode >= 403 && keyCode <= 406) {
      return new HEventRepresentation(COLORS[keyCode - 403], null);
    }
    if (keyCode == 424 || keyCode == 425) {
      return new HEventRepresentation(null, keyCode == 424 ? "TRACK_PREV" : "TRACK_NEXT");
    }
    if (keyCode == 465) {
      return new HEventRepresentation(null, "PG_TEXTST_ENABLE_DISABLE");
    }
    return null;
  }
}
