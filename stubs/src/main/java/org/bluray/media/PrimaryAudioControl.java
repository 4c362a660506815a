// Stand-in for the Blu-ray player's BD-J platform: primary audio stream selection.
package org.bluray.media;

public interface PrimaryAudioControl extends AudioControl {
}
