// Stand-in for the Blu-ray player's BD-J platform: the player's local storage, a real folder.
package org.bluray.storage;

import java.io.File;

public class StorageManager {
  private static final StorageManager instance = new StorageManager();

  public static StorageManager getInstance() {
    return instance;
  }

  public DataAreaInfo getBindingunitDataAreaInfo() {
    return new DataAreaInfo(new File(System.getProperty("bluray.bindingunit.root", ".")));
  }
}
