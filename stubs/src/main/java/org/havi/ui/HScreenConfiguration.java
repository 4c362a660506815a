// Stand-in for the Blu-ray player's BD-J platform: a screen device's configuration.
package org.havi.ui;

import java.awt.Dimension;

public class HScreenConfiguration {
  public Dimension getPixelResolution() {
    return new Dimension(1920, 1080);
  }
}
