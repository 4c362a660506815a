// Stand-in for the Blu-ray player's BD-J platform: listener for masked user operations.
package org.bluray.media;

public interface UOMaskTableListener extends java.util.EventListener {
  void receiveUOMaskedEvent(UOMaskedEvent event);
  void receiveUOMaskTableChangedEvent(UOMaskTableChangedEvent event);
}
