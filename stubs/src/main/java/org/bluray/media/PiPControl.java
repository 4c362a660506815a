// Stand-in for the Blu-ray player's BD-J platform: picture-in-picture display.
package org.bluray.media;

public interface PiPControl extends javax.media.Control {
  void setDisplay(boolean on);
}
