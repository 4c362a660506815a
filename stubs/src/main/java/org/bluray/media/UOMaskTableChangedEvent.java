// Stand-in for the Blu-ray player's BD-J platform: the user-operation mask table changed.
package org.bluray.media;

public class UOMaskTableChangedEvent extends java.util.EventObject {
  public UOMaskTableChangedEvent(Object source) {
    super(source);
  }
}
