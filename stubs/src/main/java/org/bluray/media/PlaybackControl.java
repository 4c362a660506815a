// Stand-in for the Blu-ray player's BD-J platform: marks and their listeners.
package org.bluray.media;

public interface PlaybackControl extends javax.media.Control {
  void addPlaybackControlListener(PlaybackListener listener);
  void removePlaybackControlListener(PlaybackListener listener);
  void skipToMark(int mark);
  boolean skipToNextMark(int type);
  boolean skipToPreviousMark(int type);
}
