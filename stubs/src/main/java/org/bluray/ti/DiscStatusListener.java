// Stand-in for the Blu-ray player's BD-J platform: listener for disc changes.
package org.bluray.ti;

public interface DiscStatusListener extends java.util.EventListener {
  void receiveDiscStatusEvent(DiscStatusEvent event);
}
