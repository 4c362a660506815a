// Stand-in for the Blu-ray player's BD-J platform: a point on the screen, 0..1 each way.
package org.havi.ui;

public class HScreenPoint {
  public float x;
  public float y;

  public HScreenPoint(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
