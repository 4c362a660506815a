// Stand-in for the Blu-ray player's BD-J platform: the disc in the player.
package org.bluray.ti;

public class Disc {
  private final String id;

  public Disc(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
