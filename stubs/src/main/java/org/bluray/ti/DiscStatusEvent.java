// Stand-in for the Blu-ray player's BD-J platform: the disc was ejected or inserted.
package org.bluray.ti;

public class DiscStatusEvent extends java.util.EventObject {
  public DiscStatusEvent(Object source) {
    super(source);
  }
}
