// Stand-in for the Blu-ray player's BD-J platform: user-operation mask table.
package org.bluray.media;

public interface UOMaskTableControl extends javax.media.Control {
  void addUOMaskTableEventListener(UOMaskTableListener listener);
  void removeUOMaskTableEventListener(UOMaskTableListener listener);
}
