// Stand-in for the Blu-ray player's BD-J platform: media time events (not used beyond a cast).
package org.davic.media;

public interface MediaTimeEventControl extends javax.media.Control {
}
