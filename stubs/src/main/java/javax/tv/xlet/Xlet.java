// Stand-in for the Blu-ray player's BD-J platform: the life cycle an application implements.
package javax.tv.xlet;

public interface Xlet {
  void initXlet(XletContext context) throws XletStateChangeException;
  void startXlet() throws XletStateChangeException;
  void pauseXlet();
  void destroyXlet(boolean unconditional) throws XletStateChangeException;
}
