// Stand-in for the Blu-ray player's BD-J platform: the disc in the player, and its ejection and insertion.
package org.bluray.ti;

import java.util.ArrayList;
import java.util.List;

public class DiscManager {
  private static final DiscManager instance = new DiscManager();
  private final List listeners = new ArrayList();
  private Disc disc = new Disc(System.getProperty("bluray.disc.id", "0"));

  public static DiscManager getDiscManager() {
    return instance;
  }

  public Disc getCurrentDisc() {
    return disc;
  }

  public synchronized void addDiscStatusEventListener(DiscStatusListener listener) {
    listeners.add(listener);
  }

  public synchronized void removeDiscStatusEventListener(DiscStatusListener listener) {
    listeners.remove(listener);
  }

  /** Ejects the disc (id null) or inserts the disc of the given id, telling the listeners. */
  public void changeDisc(String id) {
    DiscStatusEvent event = id == null ? (DiscStatusEvent) new DiscEjectedEvent(this) : new DiscInsertedEvent(this);
    if (id != null) {
      disc = new Disc(id);
    }
    Object[] copy;
    synchronized (this) {
      copy = listeners.toArray();
    }
    for (int i = 0; i < copy.length; i++) {
      ((DiscStatusListener) copy[i]).receiveDiscStatusEvent(event);
    }
  }
}
