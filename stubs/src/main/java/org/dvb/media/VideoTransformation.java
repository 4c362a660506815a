// Stand-in for the Blu-ray player's BD-J platform: scaling and position of the video.
package org.dvb.media;

import org.havi.ui.HScreenPoint;

public class VideoTransformation {
  private float scaleX = 1, scaleY = 1;
  private HScreenPoint position;

  public void setScalingFactors(float x, float y) {
    scaleX = x;
    scaleY = y;
  }

  public void setVideoPosition(HScreenPoint position) {
    this.position = position;
  }
}
