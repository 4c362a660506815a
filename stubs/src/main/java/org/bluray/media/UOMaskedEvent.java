// Stand-in for the Blu-ray player's BD-J platform: a masked user operation was tried.
package org.bluray.media;

public class UOMaskedEvent extends java.util.EventObject {
  private final int position;

  public UOMaskedEvent(Object source, int position) {
    super(source);
    this.position = position;
  }

  public int getUOMaskPosition() {
    return position;
  }
}
