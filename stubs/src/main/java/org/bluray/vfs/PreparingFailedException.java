// Stand-in for the Blu-ray player's BD-J platform: a virtual file system update could not be prepared.
package org.bluray.vfs;

public class PreparingFailedException extends Exception {
  public PreparingFailedException(String message) {
    super(message);
  }
}
