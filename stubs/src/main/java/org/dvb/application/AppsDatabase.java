// Stand-in for the Blu-ray player's BD-J platform: the applications database; it holds the running xlet only.
package org.dvb.application;

import java.util.Collections;
import java.util.Enumeration;

public class AppsDatabase {
  private static final AppsDatabase instance = new AppsDatabase();
  /** The running xlet's name and binding, set by the launcher. */
  public static String appName = "";
  public static boolean discBound = true;

  public static AppsDatabase getAppsDatabase() {
    return instance;
  }

  public AppAttributes getAppAttributes(AppID id) {
    return new org.bluray.application.AppAttributes() {
      public String getName() {
        return appName;
      }

      public boolean isDiscBound() {
        return discBound;
      }
    };
  }

  public Enumeration getAppAttributes(AppsDatabaseFilter filter) {
    return Collections.enumeration(Collections.singletonList(getAppAttributes((AppID) null)));
  }
}
