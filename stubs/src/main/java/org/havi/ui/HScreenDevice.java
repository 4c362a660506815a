// Stand-in for the Blu-ray player's BD-J platform: a screen device (graphics, video or background plane).
package org.havi.ui;

import java.util.ArrayList;
import java.util.List;
import org.havi.ui.event.HScreenConfigurationListener;

public class HScreenDevice {
  private final List listeners = new ArrayList();

  public void addScreenConfigurationListener(HScreenConfigurationListener listener) {
    // Listeners are kept but never called here, unlike HAVi, which reports configuration changes.
    listeners.add(listener);
  }

  public void removeScreenConfigurationListener(HScreenConfigurationListener listener) {
    listeners.remove(listener);
  }

  public void releaseDevice() {
  }
}
