// Stand-in for the Blu-ray player's BD-J platform: a title selection happened.
package javax.tv.service.selection;

public class ServiceContextEvent extends java.util.EventObject {
  public ServiceContextEvent(ServiceContext source) {
    super(source);
  }
}
