// Stand-in for the Blu-ray player's BD-J platform: video size control (not used beyond a cast).
package javax.tv.media;

public interface AWTVideoSizeControl extends javax.media.Control {
}
