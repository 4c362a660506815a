// Stand-in for the Blu-ray player's BD-J platform: the virtual file system over the disc and local storage.
package org.bluray.vfs;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class VFSManager {
  private static final VFSManager instance = new VFSManager();
  private final Set enabled = new HashSet();

  public static VFSManager getInstance() {
    return instance;
  }

  public synchronized boolean isEnabledClip(String path) {
    return enabled.contains(path);
  }

  /** A clip can be enabled once its file is in local storage. */
  public synchronized boolean enableClip(String path) {
    return new File(path).isFile() && (enabled.add(path) || true);
  }

  public synchronized boolean disableClip(String path) {
    return enabled.remove(path);
  }

  public void requestUpdating(String manifest, String signature, boolean initBackupRegs) throws PreparingFailedException {
    if (!new File(manifest).isFile()) {
      throw new PreparingFailedException("no manifest " + manifest);
    }
  }
}
