// Stand-in for the Blu-ray player's BD-J platform: the disc was ejected.
package org.bluray.ti;

public class DiscEjectedEvent extends DiscStatusEvent {
  public DiscEjectedEvent(Object source) {
    super(source);
  }
}
