// Stand-in for the Blu-ray player's BD-J platform: subtitle stream selection.
package org.bluray.media;

import org.davic.media.SubtitlingLanguageControl;

public interface SubtitlingControl extends SubtitlingLanguageControl {
  int getCurrentStreamNumber();
  void selectStreamNumber(int number);
  boolean isPipSubtitleMode();
  boolean setPipSubtitleMode(boolean on);
}
