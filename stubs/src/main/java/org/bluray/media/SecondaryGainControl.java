// Stand-in for the Blu-ray player's BD-J platform: secondary audio gain.
package org.bluray.media;

public interface SecondaryGainControl extends javax.media.GainControl {
}
