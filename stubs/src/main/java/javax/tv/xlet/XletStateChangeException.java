// Stand-in for the Blu-ray player's BD-J platform: an xlet refuses a state change.
package javax.tv.xlet;

public class XletStateChangeException extends Exception {
  public XletStateChangeException(String message) {
    super(message);
  }
}
