// Stand-in for the Blu-ray player's BD-J platform: the size of a storage area.
package org.bluray.storage;

import java.io.File;

public class DataAreaInfo {
  private final File root;

  public DataAreaInfo(File root) {
    this.root = root;
  }

  public long getTotalSpace() {
    return root.getTotalSpace();
  }

  public long getFreeSpace() {
    return Long.getLong("player.storage.free", root.getUsableSpace()).longValue();   // -Dplayer.storage.free=BYTES: a fuller storage
  }
}
