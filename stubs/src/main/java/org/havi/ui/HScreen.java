// Stand-in for the Blu-ray player's BD-J platform: the screen and its three planes.
package org.havi.ui;

public class HScreen {
  private static final HScreen instance = new HScreen();
  private final HGraphicsDevice graphics = new HGraphicsDevice();
  private final HVideoDevice video = new HVideoDevice();
  private final HBackgroundDevice background = new HBackgroundDevice();

  public static HScreen getDefaultHScreen() {
    return instance;
  }

  public HGraphicsDevice getDefaultHGraphicsDevice() {
    return graphics;
  }

  public HVideoDevice getDefaultHVideoDevice() {
    return video;
  }

  public HBackgroundDevice getDefaultHBackgroundDevice() {
    return background;
  }
}
