// Stand-in for the Blu-ray player's BD-J platform: title selection: sets PSR4 and tells the listeners.
package org.bluray.ti.selection;

import java.util.ArrayList;
import java.util.List;
import javax.tv.service.Service;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextListener;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.Title;

public class TitleContext implements ServiceContext {
  private final List listeners = new ArrayList();
  private Title current;

  public Service getService() {
    return current;
  }

  public synchronized void addListener(ServiceContextListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  /** The player drops the listeners of an application it has ended. */
  public synchronized void keepOnly(ServiceContextListener listener) {
    listeners.retainAll(java.util.Collections.singleton(listener));
  }

  /**
   * The listeners are called on the caller's thread before select returns, whereas JavaTV's select
   * is asynchronous.
   */
  public void select(Service service) {
    start((Title) service, true);
  }

  public void start(Title title, boolean restart) {
    current = title;
    RegisterAccess.getInstance().setPSR(4, title.getNumber());
    Object[] copy;
    synchronized (this) {
      copy = listeners.toArray();
    }
    ServiceContextEvent event = new ServiceContextEvent(this);
    for (int i = 0; i < copy.length; i++) {
      ((ServiceContextListener) copy[i]).receiveServiceContextEvent(event);
    }
  }
}
