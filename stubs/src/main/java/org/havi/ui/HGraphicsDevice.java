// Stand-in for the Blu-ray player's BD-J platform: the graphics plane.
package org.havi.ui;

public class HGraphicsDevice extends HScreenDevice {
  private final HGraphicsConfiguration configuration = new HGraphicsConfiguration();

  public HGraphicsConfiguration getCurrentConfiguration() {
    return configuration;
  }
}
