// Stand-in for the Blu-ray player's BD-J platform: stream selection control.
package javax.tv.media;

public interface MediaSelectControl extends javax.media.Control {
  void addMediaSelectListener(MediaSelectListener listener);
  void removeMediaSelectListener(MediaSelectListener listener);
}
