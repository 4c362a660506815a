// Stand-in for the Blu-ray player's BD-J platform: selects the playlist the player plays.
package org.bluray.media;

import org.bluray.net.BDLocator;

public interface PlayListChangeControl extends javax.media.Control {
  void selectPlayList(BDLocator locator);
  BDLocator getCurrentPlayList();
}
