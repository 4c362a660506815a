// Stand-in for the Blu-ray player's BD-J platform: listener for screen configuration changes.
package org.havi.ui.event;

public interface HScreenConfigurationListener extends java.util.EventListener {
  void report(HScreenConfigurationEvent event);
}
