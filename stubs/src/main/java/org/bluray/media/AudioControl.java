// Stand-in for the Blu-ray player's BD-J platform: audio stream selection.
package org.bluray.media;

public interface AudioControl extends javax.media.Control {
  int getCurrentStreamNumber();
  void selectStreamNumber(int number);
}
