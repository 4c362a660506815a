// Stand-in for the Blu-ray player's BD-J platform: secondary audio stream selection.
package org.bluray.media;

public interface SecondaryAudioControl extends AudioControl {
}
