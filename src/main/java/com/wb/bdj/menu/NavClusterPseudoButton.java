package com.wb.bdj.menu;

import java.util.Properties;

/**
 * A pseudo button that stands for a nav cluster menu.
 */
public class NavClusterPseudoButton extends MenuButton {
  /**
   * Set from the constructor and never null afterwards, because the constructor dereferences
   * navClusterMenu.
   */
  private Menu target = null;

  /**
   * nav pseudo button constructor
   * 
   * @param menuManager
   * @param navClusterMenu
   */
  public NavClusterPseudoButton(final MenuManager menuManager, Menu navClusterMenu) {
    // The id is derived from the cluster id, so each cluster gets a distinct pseudo button id.
    super("_navClusterPseudoButtonFor" + navClusterMenu.id, null, new Properties(), menuManager);
    this.target = navClusterMenu;
  }

  /**
   * gets the attached last focused button
   */
  public MenuButton getLastFocusedButton() {
    MenuButton result = null;

    if (target != null) {
      result = target.getLastFocusedButton();

      // Before any button in the cluster has had focus, the cluster's first button is used.
      if (result == null) {
        result = target.getFirstButton();
      }
    }

    return result;
  }
}
