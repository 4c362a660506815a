// Stand-in for the Blu-ray player's BD-J platform: listener for title selection.
package javax.tv.service.selection;

public interface ServiceContextListener extends java.util.EventListener {
  void receiveServiceContextEvent(ServiceContextEvent event);
}
