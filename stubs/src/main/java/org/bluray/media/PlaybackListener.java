// Stand-in for the Blu-ray player's BD-J platform: listener for marks and play items.
package org.bluray.media;

public interface PlaybackListener extends java.util.EventListener {
  void markReached(PlaybackMarkEvent event);
  void playItemReached(PlaybackPlayItemEvent event);
}
