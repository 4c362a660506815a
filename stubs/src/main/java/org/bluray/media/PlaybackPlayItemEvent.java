// Stand-in for the Blu-ray player's BD-J platform: a play item began.
package org.bluray.media;

public class PlaybackPlayItemEvent extends java.util.EventObject {
  private final int playItem;

  public PlaybackPlayItemEvent(PlaybackControl source, int playItem) {
    super(source);
    this.playItem = playItem;
  }

  public int getPlayItem() {
    return playItem;
  }
}
