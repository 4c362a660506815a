// Stand-in for the Blu-ray player's BD-J platform: angle control (not used beyond a cast).
package org.bluray.media;

public interface AngleControl extends javax.media.Control {
}
