// Stand-in for the Blu-ray player's BD-J platform: the disc was inserted.
package org.bluray.ti;

public class DiscInsertedEvent extends DiscStatusEvent {
  public DiscInsertedEvent(Object source) {
    super(source);
  }
}
