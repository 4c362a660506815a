/*
 * Selects, names and focuses episode buttons by disc name and playlist number. The first time it
 * is used, it walks all nested child menus and indexes every EpisodeButton under its disc and
 * playlist. It also indexes disc-sensitive submenus by disc name. Focus requests then prefer the
 * last button if it belongs to the current disc, and otherwise move to the first button of that
 * disc's submenu.
 */
package com.wb.bdj.menu;

import com.wb.bdj.info.DiscSetInfo;

import java.util.Hashtable;
import java.util.Properties;

public class EpisodeMenu extends RadioGroup {

	/**
	 * Maps a disc name to a Hashtable, which maps an Integer playlist number to its button.
	 */
	private final Hashtable buttonsByDisc = new Hashtable();
	private final Hashtable discMenus = new Hashtable();
	
	/**
	 * The index is built only once, so children added after the first lookup are not found.
	 */
	private boolean indexed = false;
	
	protected EpisodeMenu(String id, Menu parent, Properties childProps, MenuManager menuManager) {
		super(id, parent, childProps, menuManager);
	}
	
	public void setPopupArgs(Object[] args) {
		ensureIndexed();
		
		super.setPopupArgs(args);
	}
	
	public void selectEpisode(String discName, int playlist) {
		ensureIndexed();
		
		setSelectedButton(getEpisodeButton(discName, playlist));
	}

	private void ensureIndexed() {
		if (!indexed) {
			indexMenu(this);
			indexed = true;
		}
	}
	
	/**
	 * Depth-first: disc-sensitive menus are recorded and then searched as well, so their buttons
	 * are indexed under their own disc names.
	 */
	private void indexMenu(Menu menu) {
		for (int i = 0; i < menu.children.size(); i++) {
			MenuObject child = (MenuObject) menu.children.get(i);
			
			if (child instanceof EpisodeButton) {
				registerButton((EpisodeButton) child);
			} else if (child instanceof Menu) {
				if (child instanceof DiscSensitiveMenu) {
					String discName = ((DiscSensitiveMenu) child).discName;
					discMenus.put(discName, child);
				}
				indexMenu((Menu) child);
			}
		}
	}
	
	/**
	 * A blank disc name on the button is rewritten to "core_code_default". For a duplicate disc
	 * and playlist pair, the first button found is kept and false is returned.
	 */
	private boolean registerButton(EpisodeButton button) {
		if ((button.discName == null) || (button.discName.equals("")))
			 button.discName = "core_code_default";
		
		Hashtable h = (Hashtable) buttonsByDisc.get(button.discName);
		if (h == null) {
			h = new Hashtable();
			buttonsByDisc.put(button.discName, h);
		}
		
		if (h.get(new Integer(button.playlistNumber)) != null)
			return false;
		
		h.put(new Integer(button.playlistNumber), button);
		return true;
	}
	
	private EpisodeButton getEpisodeButton(String discName, int playlistNumber) {
		ensureIndexed();
		
		// Blank names are normalised the same way as in registerButton, so lookups match buttons
		// that had no disc name.
		if ((discName == null) || (discName.equals("")))
			 discName = "core_code_default";
		
		Hashtable h = (Hashtable) buttonsByDisc.get(discName);
		if (h == null)
			return null;
		// Returns null when the disc or playlist is unknown.
		return (EpisodeButton) h.get(new Integer(playlistNumber));
	}
	
	public String getEpisodeStringName(String discName, int playlistNumber) {
		ensureIndexed();
		
		EpisodeButton button = getEpisodeButton(discName, playlistNumber);
		if (button != null)
			return button.episodeStringName;

		// An unknown episode gives an empty string rather than null.
		return "";
	}
	
	public MenuButton getLastFocusedButton() {
		MenuButton superLast = super.getLastFocusedButton();
		// With no previous focus, the first button is set here, but the else branch below then
		// replaces it with the current disc's first button.
		if (superLast == null) {
			focusedBtn = getFirstButton();
		}
		
		// The last focus is kept only if it is an EpisodeButton whose disc is the current one.
		if ((superLast instanceof EpisodeButton)
				&& (DiscSetInfo.isCurrentDisc(((EpisodeButton) superLast).discName)))
		{
			return superLast;
		} else {
			// Focus our first button on the current disc if different
			MenuButton firstSelectable = getFirstButtonForCurrentDisc();
			focusedBtn = firstSelectable;
			setFocusedButton(firstSelectable);
			return focusedBtn;
		}
	}

	public MenuButton getFirstButtonForCurrentDisc() {
		if (!indexed) ensureIndexed(); 
		
		Menu discMenu = null;		
		try {
			DiscSetInfo.DiscSetObject disc = DiscSetInfo.getCurrentDiscSetObject();
			String discId = (disc != null) ? disc.getDiscName() : "core_code_default";
			
			// Any exception from the disc lookup is swallowed, which leaves discMenu null.
			discMenu = (Menu) discMenus.get(discId);
		} catch (Exception e) {}		

		// Without a submenu for the current disc, the group's first button is used.
		if (discMenu == null)
			return super.getFirstButton();
		
		return discMenu.getFirstButton();
	}
}
