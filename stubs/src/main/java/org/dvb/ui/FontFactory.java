// Stand-in for the Blu-ray player's BD-J platform: the disc's fonts; here the JDK's fonts of that name.
package org.dvb.ui;

import java.awt.Font;

public class FontFactory {
  public Font createFont(String name, int style, int size) {
    return new Font(name, style, size);
  }
}
