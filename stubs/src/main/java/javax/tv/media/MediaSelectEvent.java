// Stand-in for the Blu-ray player's BD-J platform: a completed stream selection.
package javax.tv.media;

import javax.tv.locator.Locator;

public class MediaSelectEvent extends java.util.EventObject {
  private final Locator[] selection;

  public MediaSelectEvent(Object source, Locator[] selection) {
    super(source);
    this.selection = selection;
  }

  public Locator[] getSelection() {
    return selection;
  }
}
