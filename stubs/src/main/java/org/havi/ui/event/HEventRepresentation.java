// Stand-in for the Blu-ray player's BD-J platform: how the remote shows a key: its colour and label.
package org.havi.ui.event;

import java.awt.Color;

public class HEventRepresentation {
  private final Color color;
  private final String string;

  public HEventRepresentation(Color color, String string) {
    this.color = color;
    this.string = string;
  }

  public Color getColor() {
    return color;
  }

  public String getString() {
    return string;
  }
}
