// Stand-in for the Blu-ray player's BD-J platform: listener for stream selections.
package javax.tv.media;

public interface MediaSelectListener extends java.util.EventListener {
  void selectionComplete(MediaSelectEvent event);
}
