// Stand-in for the Blu-ray player's BD-J platform: the xlet's screen, a container that keeps its own 1920x1080 graphics plane.
package org.havi.ui;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class HScene extends Container {
  private final BufferedImage plane = new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_ARGB);

  /** The graphics plane as drawn so far; the launcher shows it. */
  public BufferedImage getPlane() {
    return plane;
  }

  /**
   * Never null here, unlike AWT, which gives null while not displayable.
   */
  public Graphics getGraphics() {
    return plane.createGraphics();
  }

  public Image createImage(int width, int height) {
    return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
  }

  public void dispose() {
    setVisible(false);
    removeAll();
  }
}
