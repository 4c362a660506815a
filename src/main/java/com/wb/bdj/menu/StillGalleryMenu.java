/*
 * Popup menu for a still gallery that enables and disables its previous and next page buttons by
 * page number. On each popup it takes the item count from the chapter marks of the current
 * StillGalleryState's playlist. It then resolves the three buttons once from their configured
 * names and resets to page 1. onPageChanged keeps the buttons and focus in step with the page and
 * redraws the menu.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.MenuCallback;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.StillGalleryState;
import com.wb.bdj.info.PlaylistInfo;
import com.wb.bdj.logging.Log;

import java.util.Properties;

public class StillGalleryMenu extends TopMenu {

	/**
	 * The last page is this count minus 1; for example, 5 marks make page 4 the last.
	 */
	private int pageItemCount = 0;
	private MenuButton nextPageButton = null;
	private MenuButton prevPageButton = null;
	private MenuButton exitGalleryButton = null;
	/**
	 * A null or empty name means that button is never looked up and stays null.
	 */
	private String nextPageBtnName = "";
	private String prevPageBtnName = "";
	private String exitGalleryBtnName = "";
	private PlaylistInfo galleryPlaylist = null;

	protected StillGalleryMenu(String id, Menu parent, Properties props, MenuManager man) {
		super(id, parent, props, man);
	}

	public void setNextPageBtn(String text) {
		nextPageBtnName = text;
	}

	public void setPrevPageBtn(String text) {
		prevPageBtnName = text;
	}

	public void setExitGalleryBtn(String text) {
		exitGalleryBtnName = text;
	}

	public void setPopupArgs(Object [ ] args) {
		super.setPopupArgs(args);
		BDJState state = BdjStateManager.getInstance().getCurrentState();
		if(state instanceof StillGalleryState) {
			galleryPlaylist = ((StillGalleryState)state).getGalleryPlaylistInfo();
			if(galleryPlaylist != null )
				pageItemCount = galleryPlaylist.chapterMarks.size( );
		}
		// A failed lookup or a failed cast to MenuButton is logged, and the page-1 reset is
		// skipped.
		try {
			if(nextPageButton == null && nextPageBtnName != null && !"".equals(nextPageBtnName)) {
				nextPageButton = (MenuButton)factory.getMenuObject(nextPageBtnName);
			}
			if(prevPageButton == null && prevPageBtnName != null && !"".equals(prevPageBtnName)) {
				prevPageButton = (MenuButton)factory.getMenuObject(prevPageBtnName);
			}
			if(exitGalleryButton == null && exitGalleryBtnName != null && !"".equals(exitGalleryBtnName)) {
				exitGalleryButton = (MenuButton)factory.getMenuObject(exitGalleryBtnName);
			}
			onPageChanged(1);
		} catch(Exception e) {
			Log.logException(this, e);
		}
	}

	public MenuCallback resetForPopup( Object [ ] args) {
		MenuCallback cb = super.resetForPopup( args);
		return cb;
	}

	public void onPageChanged(int currentPageNo) {
		// Page 1 is tested first, so with 2 marks page 1 is both first and last and only the
		// first-page rule applies. Focus leaves a button being disabled only when that button was
		// last focused and the fallback button exists.
		if(1 == currentPageNo) {
			if(prevPageButton != null && !prevPageButton.isDisabled()) {
				prevPageButton.setDisabled(true);
				if(this.getLastFocusedButton().equals(prevPageButton) && nextPageButton != null) {
					prevPageButton.setButtonState(MenuButton.MENUBUTTON_FOCUSED, false);
					nextPageButton.setButtonState(MenuButton.MENUBUTTON_FOCUSED, true);
					setFocusedButton(nextPageButton);
				}
			}
			if(nextPageButton != null && nextPageButton.isDisabled()) {
				nextPageButton.setDisabled(false);
			}		
		} else if (pageItemCount-1 == currentPageNo) {
			if(nextPageButton != null && !nextPageButton.isDisabled()) {
				nextPageButton.setDisabled(true);
				if(this.getLastFocusedButton().equals(nextPageButton) && exitGalleryButton != null) {
					nextPageButton.setButtonState(MenuButton.MENUBUTTON_FOCUSED, false);
					exitGalleryButton.setButtonState(MenuButton.MENUBUTTON_FOCUSED, true);
					setFocusedButton(exitGalleryButton);
				}
			}
			if(prevPageButton != null && prevPageButton.isDisabled()) {
				prevPageButton.setDisabled(false);
			}
		} else {
			if(nextPageButton != null && nextPageButton.isDisabled()) {
				nextPageButton.setDisabled(false);
			}
			if(prevPageButton != null && prevPageButton.isDisabled()) {
				prevPageButton.setDisabled(false);
			}
		}
		// Redrawn on every call, even when no button changed.
		MenuAnimator.refreshMenu( this);
	}

}
