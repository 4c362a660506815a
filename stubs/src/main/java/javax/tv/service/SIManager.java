// Stand-in for the Blu-ray player's BD-J platform: finds the title a locator names.
package javax.tv.service;

import javax.tv.locator.Locator;
import org.bluray.net.BDLocator;
import org.bluray.ti.Title;

public class SIManager {
  public static SIManager createInstance() {
    return new SIManager();
  }

  public Service getService(Locator locator) {
    // Unlike JavaTV, never throws InvalidLocatorException.
    return new Title(((BDLocator) locator).getTitleNumber());
  }
}
