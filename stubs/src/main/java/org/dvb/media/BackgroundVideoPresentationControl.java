// Stand-in for the Blu-ray player's BD-J platform: video transformation control.
package org.dvb.media;

public interface BackgroundVideoPresentationControl extends javax.media.Control {
  boolean setVideoTransformation(VideoTransformation transformation);
}
