// Stand-in for the Blu-ray player's BD-J platform: what the player hands an xlet.
package javax.tv.xlet;

public interface XletContext {
  Object getXletProperty(String key);
  void notifyDestroyed();
}
