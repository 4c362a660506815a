// Stand-in for the Blu-ray player's BD-J platform: subtitles on and off.
package org.davic.media;

public interface SubtitlingLanguageControl extends javax.media.Control {
  boolean isSubtitlingOn();
  boolean setSubtitling(boolean on);
}
