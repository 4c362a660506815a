// Stand-in for the Blu-ray player's BD-J platform: a locator of a service or stream.
package javax.tv.locator;

public interface Locator {
  String toExternalForm();
}
