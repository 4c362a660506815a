// Stand-in for the Blu-ray player's BD-J platform: the context titles are selected in.
package javax.tv.service.selection;

import javax.tv.service.Service;

public interface ServiceContext {
  Service getService();
  void addListener(ServiceContextListener listener);
  void select(Service service);
}
