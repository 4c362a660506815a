// Stand-in for the Blu-ray player's BD-J platform: primary audio gain.
package org.bluray.media;

public interface PrimaryGainControl extends javax.media.GainControl {
}
