/*
 * Shows its playlist's length in a duration text menu, built from the playlist table when an id is
 * set.
 */
package com.wb.bdj.menu;

import com.wb.bdj.info.PlaylistInfo;
import com.wb.bdj.logging.Log;
import com.wb.bdj.util.MiscUtil;

import java.util.Properties;

public class PlaylistMenu extends TopMenu {
	protected String playlistId = null;
	private String durationText = null;
	protected TextMenu durationMenu = null;

	protected PlaylistMenu(String id, Menu parent, Properties props, MenuManager man) {
		super(id, parent, props, man);
	}

	public void setPlaylistId(String id) {
		playlistId = id;
		// The text is built only once, and only after durationMenu exists.
		if(durationText == null && playlistId != null && durationMenu != null) {
			try {
				// Milliseconds times 1,000,000 gives nanoseconds. Hours are dropped when zero and
				// each part is padded, e.g. parts 1, 5, 9 give 01:05:09 and 0, 42, 7 give 42:07. A
				// failure is only logged, and durationText stays null so a later call retries.
				int [] t = MiscUtil.toTimeParts(((PlaylistInfo)PlaylistInfo.playlists.get(new Integer(playlistId))).durationMillis*1000000L);
				durationText = (t[0] > 0 ? (t[0] < 10 ? "0":"") + t[0] + ":" : "") + (t[1] < 10? "0":"") + t[1] + ":" + (t[2] < 10? "0":"") + t[2];
				durationMenu.setDisplayText(durationText);
			} catch(Exception e) {
				Log.logDebug(this, "Invalid Playlist Id for Menu " + this.id + ". playlist: " + playlistId);
			}
		}
	}

	public void setPlaylistId(int id) {
		try {
			setPlaylistId(Integer.toString(id));
		} catch (Exception e) {
			Log.logDebug(this, "Non-integer Playlist Id for Menu" + this.id);
		}
	}
}
