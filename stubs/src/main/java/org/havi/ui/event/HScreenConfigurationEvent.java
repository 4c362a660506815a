// Stand-in for the Blu-ray player's BD-J platform: a screen device's configuration changed.
package org.havi.ui.event;

public class HScreenConfigurationEvent extends java.util.EventObject {
  public HScreenConfigurationEvent(Object source) {
    super(source);
  }
}
