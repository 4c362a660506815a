// Stand-in for the Blu-ray player's BD-J platform: a bd:// locator of a title, playlist and mark.
package org.bluray.net;

import javax.tv.locator.Locator;

public class BDLocator implements Locator {
  private final int title;
  private final int playList;
  private final int mark;
  private final String[] tags;

  public BDLocator(String url, int title, int playList) {
    this(url, title, playList, -1, -1, null);
  }

  /**
   * This stub drops the first argument and playItem, while the platform's locator keeps both.
   */
  public BDLocator(String url, int title, int playList, int playItem, int mark, String[] tags) {
    this.title = title;
    this.playList = playList;
    this.mark = mark;
    this.tags = tags;
  }

  public int getTitleNumber() {
    return title;
  }

  public int getPlayListId() {
    return playList;
  }

  public int getMarkId() {
    return mark;
  }

  public String[] getComponentTags() {
    return tags == null ? new String[0] : tags;
  }

  public String toExternalForm() {
    return "bd://" + (title >= 0 ? Integer.toHexString(title) : "") + (playList >= 0 ? ".PLAYLIST:" + playList : "")
        + (mark >= 0 ? ".MARK:" + mark : "");
  }
}
