/*
 * Represents a selectable menu button whose look comes from a bit-mask state (focused, actioned,
 * selected), used as an index into its state images. Configuration setters parse comma-separated
 * strings. setNav links up to four neighbours, and the three callback setters resolve a
 * Class.method reference plus arguments through the owning MenuManager. draw picks the image for
 * the current btnState, shrinks it when unfocused, dims it when disabled, then layers the normal,
 * select and focus-or-action overlays on top. getSize caches its computed bounds in the inherited
 * size field, and draw later uses that field for clipping.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.imagecache.ImageRegion;
import com.wb.bdj.logging.Log;
import com.wb.bdj.util.DelimitedScanner;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Properties;

public class MenuButton extends MenuObject {
	// Neighbouring buttons, indexed by direction (RIGHT, UP, LEFT, DOWN)
	MenuButton[] navigation = new MenuButton[4];
	/**
	 * Sentinel neighbours that setNav places when the nav list names dismissParent or
	 * onEnterPressed; they are built with no parent and no manager.
	 */
	public static final MenuButton dismissParentPseudoButton = new MenuButton(
			"__dismiss_Parent_pseudo_button_", null, new Properties(), null);
	public static final MenuButton onEnterPressedPseudoButton = new MenuButton(
			"__on_EnterPressed_pseudo_button_", null, new Properties(), null);

	/**
	 * Indexed by the btnState bit value, so index 3 (FOCUSED|ACTIONED) is Actioned Focused and
	 * index 7 has all three flags set.
	 */
	public static final String[] stateNames = { "Normal", "Focused",
			"Actioned", "Actioned Focused", "Selected", "Selected Focused",
			"Selected Actioned", "Selected Actioned Focused" };

	/**
	 * Bit mask of the MENUBUTTON_* flags; 0 means the plain normal state.
	 */
	protected int btnState = 0;

	/**
	 * Fraction of the state image size drawn while unfocused; 0 or below draws at full size.
	 */
	protected double shrinkRatio = 0.0;

	/**
	 * Flags are powers of two so several can be set at once; NORMAL is zero, the absence of every
	 * other flag.
	 */
	public static final int MENUBUTTON_NORMAL = 0;
	public static final int MENUBUTTON_FOCUSED = 1;
	public static final int MENUBUTTON_ACTIONED = 2;
	public static final int MENUBUTTON_SELECTED = 4;
	
	int navKey = -1;
	protected Point imagePosition = new Point(0, 0); // offset to draw
	// position
	protected ImageRegion normalOverlay; // Normal image
	// overlay
	protected ImageRegion focusOverlay; // Focus overlay
	protected ImageRegion actionOverlay; // Action overlay
	protected ImageRegion selectOverlay; // Select overlay
	protected Point normalOverlayPost = new Point(0, 0); // Offset to draw
	// position of the Normal overlay
	protected Point selectOverlayPost = new Point(0, 0); // Offset to draw
	// position of the Select overlay
	protected Point actionOverlayPost = new Point(0, 0); // Offset to draw
	// position of the Action overlay
	protected Point focusOverlayPost = new Point(0, 0); // Offset to draw
	// position of the Focus overlay

	private boolean disabled = false;
	/**
	 * Alpha of the SRC_OVER composite used whenever a disabled button is drawn.
	 */
	protected float disabledAlpha = 0.4f;

	protected MenuButton nextECButton;

	// Methods to call at various points during interaction
	public ButtonMethodInvoker onEnterPressed;
	public ButtonMethodInvoker onFocused;
	public ButtonMethodInvoker onFocusOut;

	protected MenuButton(String id, Menu Parent, Properties props,
			MenuManager factory) {
		super(id, Parent, props, factory);

		addIgnoreAttrstoHashtable(getClass(), new String[] { "navigation",
				"navKey" });
	}

	/**
	 * Assigns neighbours from a comma list in direction order RIGHT, UP, LEFT, DOWN. A slot that
	 * already holds a button is skipped without consuming a name, so with UP already set, "a,b"
	 * puts a at RIGHT and b at LEFT. Names beyond the fourth slot are ignored.
	 */
	void setNav(String str) {
		DelimitedScanner scanner = new DelimitedScanner(str, ",");
		try {
			for (int i = 0; i < navigation.length; i++) {
				if (!scanner.hasNext()) {
					break;
				}
				if (navigation[i] != null) {
					continue;
				}
				String nextButtonName = scanner.next().trim();

				// The lookup runs even for the two pseudo names, which are matched by text first;
				// a name that is neither a pseudo name, a button nor a menu leaves the slot null.
				MenuObject menuItem = factory.getMenuObject(nextButtonName);
				if ("dismissParent".equals(nextButtonName)) {
					navigation[i] = dismissParentPseudoButton;
				} else if ("onEnterPressed".equals(nextButtonName)) {
					navigation[i] = onEnterPressedPseudoButton;
				} else if (menuItem instanceof MenuButton) {
					navigation[i] = (MenuButton) menuItem;
				} else if (menuItem instanceof Menu) {
					// A Menu target is wrapped in a pseudo button so navigation can land on a
					// whole cluster.
					navigation[i] = new NavClusterPseudoButton(factory, (Menu) menuItem);
				}
			}
		} catch (RuntimeException e) {
			// A runtime failure stops filling at that point; slots assigned before it stay
			// assigned.
			Log.logInfo(new Object(),"ERROR: bad config entry: " + id + ".nav="+ str+ ": "+e);
		}
	}

	/**
	 * Parses "Class.method,arg1,arg2". The first token is split at its first dot, so "A.b.c" gives
	 * class A and method b.c. Trailing tokens are trimmed and passed as arguments, or null when
	 * there are none. A blank string, no dot, or a dot at index 0 clears the callback.
	 */
	void setOnEnterPressed(String str) {
		if (str != null && (str = str.trim()).length() > 0) {
			DelimitedScanner scanner = new DelimitedScanner(str, ",");
			String callbackStr;
			String[] callbackArgs = null;
			callbackStr = scanner.next().trim();
			ArrayList<String> argList = new ArrayList<String>();
			while (scanner.hasNext()) {
				argList.add(scanner.next().trim());
			}
			if (argList.size() > 0) {
				callbackArgs = new String[argList.size()];
				argList.toArray(callbackArgs);
			}
			int dot = -1;
			if ((dot = callbackStr.indexOf('.')) > 0) {
				String clsName = callbackStr.substring(0, dot);
				String methName = callbackStr.substring(dot + 1);
				onEnterPressed = factory.resolveCallback(clsName, methName,
						callbackArgs, true);
			} else {
				onEnterPressed = null;
			}
		} else {
			onEnterPressed = null;
		}
	}

	/**
	 * Same parsing as setOnEnterPressed, storing the resolved callback in onFocused.
	 */
	public void setOnFocused(String str) {
		if (str != null && (str = str.trim()).length() > 0) {
			DelimitedScanner scanner = new DelimitedScanner(str, ",");
			String callbackStr;
			String[] callbackArgs = null;
			callbackStr = scanner.next().trim();
			ArrayList<String> argList = new ArrayList<String>();
			while (scanner.hasNext()) {
				argList.add(scanner.next().trim());
			}
			if (argList.size() > 0) {
				callbackArgs = new String[argList.size()];
				argList.toArray(callbackArgs);
			}
			int dot = -1;
			if ((dot = callbackStr.indexOf('.')) > 0) {
				String clsName = callbackStr.substring(0, dot);
				String methName = callbackStr.substring(dot + 1);
				onFocused = factory.resolveCallback(clsName, methName,callbackArgs, true);
			} else {
				onFocused = null;
			}
		} else {
			onFocused = null;
		}
	}

	/**
	 * Same parsing again, storing the resolved callback in onFocusOut.
	 */
	public void setOnFocusOut(String str) {
		if (str != null && (str = str.trim()).length() > 0) {
			DelimitedScanner scanner = new DelimitedScanner(str, ",");
			String callbackStr;
			String[] callbackArgs = null;
			callbackStr = scanner.next().trim();
			ArrayList<String> argList = new ArrayList<String>();
			while (scanner.hasNext()) {
				argList.add(scanner.next().trim());
			}
			if (argList.size() > 0) {
				callbackArgs = new String[argList.size()];
				argList.toArray(callbackArgs);
			}
			int dot = -1;
			if ((dot = callbackStr.indexOf('.')) > 0) {
				String clsName = callbackStr.substring(0, dot);
				String methName = callbackStr.substring(dot + 1);
				onFocusOut = factory.resolveCallback(clsName, methName,callbackArgs, true);
			} else {
				onFocusOut = null;
			}
		} else {
			onFocusOut = null;
		}
	}

	void draw(GraphicsSurface g2d) {
		// Without an image for the current state nothing is drawn at all, overlays included.
		ImageRegion stateImage = getStateImage(btnState);

		if (stateImage == null) {
			return;
		}

		// A disabled button draws the same image under a translucent composite. An image with zero
		// width or height instead gets a translucent black rectangle over getSize().
		if (disabled) {
			if (stateImage.getWidth() > 0 && stateImage.getHeight() > 0) {
				Composite oldCp = g2d.getComposite();
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, disabledAlpha));
				// Unfocused shrinking keeps the image centred: a 100x40 image at ratio 0.8 becomes
				// 80x32 and shifts by (10,4) from imagePosition.
				if (!hasState(MENUBUTTON_FOCUSED) && shrinkRatio > 0) {
					Dimension newSize = new Dimension(
							(int) (stateImage.getWidth() * shrinkRatio),
							(int) (stateImage.getHeight() * shrinkRatio));
					int shrinkX = this.imagePosition.x
							+ (stateImage.getWidth() - newSize.width) / 2;
					int shrinkY = this.imagePosition.y
							+ (stateImage.getHeight() - newSize.height) / 2;
					// Clamp so the scaled image does not run past the configured size.
					if (size != null) {
						newSize.width = Math.min(newSize.width, size.width
								- shrinkX);
						newSize.height = Math.min(newSize.height, size.height
								- shrinkY);
					}
					stateImage.drawScaled(g2d, x + shrinkX, y + shrinkY,
							newSize.width, newSize.height);
				} else {
					int w = stateImage.getWidth();
					int h = stateImage.getHeight();
					if (size != null) {
						w = Math.min(w, size.width-imagePosition.x);
						h = Math.min(h, size.height-imagePosition.y);
					}
					stateImage.drawScaled(g2d, x + imagePosition.x, y
							+ imagePosition.y, w, h);
				}
				// The composite is restored before the overlays so they are drawn opaque.
				g2d.setComposite(oldCp);
			} else {
				Composite oldComposite = g2d.getComposite();
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, disabledAlpha));
				g2d.setColor(Color.black);
				Dimension s = getSize();
				g2d.fillRect(x, y, s.width, s.height);
				g2d.setComposite(oldComposite);
			}
		} else {
			// Same shrink-and-clamp logic as the disabled branch, without the alpha composite.
			if (!hasState(MENUBUTTON_FOCUSED) && shrinkRatio > 0) {
				
				Dimension newSize = new Dimension(
						(int) (stateImage.getWidth() * shrinkRatio),
						(int) (stateImage.getHeight() * shrinkRatio));
				int shrinkX = this.imagePosition.x
						+ (stateImage.getWidth() - newSize.width) / 2;
				int shrinkY = this.imagePosition.y
						+ (stateImage.getHeight() - newSize.height) / 2;
				if (size != null) {
					newSize.width = Math.min(newSize.width, size.width - shrinkX);
					newSize.height = Math.min(newSize.height, size.height - shrinkY);
				}
				stateImage.drawScaled(g2d, x + shrinkX, y + shrinkY,
						newSize.width, newSize.height);
			} else {
				int w = stateImage.getWidth();
				int h = stateImage.getHeight();
				if (size != null) {
					w = Math.min(w, size.width-imagePosition.x);
					h = Math.min(h, size.height-imagePosition.y);
				}
					
				stateImage.drawScaled(g2d, x + imagePosition.x, y + imagePosition.y,w,h);
			}
		}

		// Draw the normal overlay if defined, only in the normal state
		if (isState(MENUBUTTON_NORMAL) && normalOverlay != null) {
			Composite oldComposite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.SrcOver);
			// Without a size the whole overlay is drawn; with one, only its top-left part up to
			// the size is copied.
			if (size == null) {
				normalOverlay.draw(g2d, normalOverlayPost.x + x, normalOverlayPost.y + y);
			} else {
				normalOverlay.drawPart(g2d, normalOverlayPost.x + x, normalOverlayPost.y + y,
						Math.min(size.width, normalOverlay.getWidth()),	Math.min(size.height, normalOverlay.getHeight()),
						0, 0,
						Math.min(size.width, normalOverlay.getWidth()),	Math.min(size.height, normalOverlay.getHeight()));
			}
			g2d.setComposite(oldComposite);
		}

		// Draw the focus overlay or the action overlay if defined
		// And draw the select overlay beneath it
		if (hasState(MENUBUTTON_SELECTED) && selectOverlay != null) {
			Composite oldComposite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.SrcOver);
			if (size == null) {
				selectOverlay.draw(g2d, selectOverlayPost.x + x, selectOverlayPost.y + y);
			} else {
				selectOverlay.drawPart(g2d, selectOverlayPost.x + x, selectOverlayPost.y + y,
						Math.min(size.width, selectOverlay.getWidth()),	Math.min(size.height, selectOverlay.getHeight()),
						0, 0,
						Math.min(size.width, selectOverlay.getWidth()),	Math.min(size.height, selectOverlay.getHeight()));
			}
			g2d.setComposite(oldComposite);
		}
		// The focus overlay takes priority over the action overlay when both flags are set; at
		// most one of the two is drawn.
		if (hasState(MENUBUTTON_FOCUSED) && focusOverlay != null) {
			Composite oldComposite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.SrcOver);
			if (size == null) {
				focusOverlay.draw(g2d, focusOverlayPost.x + x, focusOverlayPost.y + y);
			} else {
				focusOverlay.drawPart(g2d, focusOverlayPost.x + x, focusOverlayPost.y + y,
						Math.min(size.width, focusOverlay.getWidth()),
						Math.min(size.height, focusOverlay.getHeight()),
						0, 0,
						Math.min(size.width, focusOverlay.getWidth()),
						Math.min(size.height, focusOverlay.getHeight()));
			}
			g2d.setComposite(oldComposite);
		} else if (hasState(MENUBUTTON_ACTIONED) && actionOverlay != null) {
			Composite oldComposite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.SrcOver);
			if (size == null) {
				actionOverlay.draw(g2d, actionOverlayPost.x + x, actionOverlayPost.y + y);
			} else {
				actionOverlay.drawPart(g2d, actionOverlayPost.x + x, actionOverlayPost.y + y,
						Math.min(size.width, actionOverlay.getWidth()),
						Math.min(size.height, actionOverlay.getHeight()),
						0, 0,
						Math.min(size.width, actionOverlay.getWidth()),
						Math.min(size.height, actionOverlay.getHeight()));
			}
			g2d.setComposite(oldComposite);
		}
	}

	/**
	 * Returns the cached size if set. Otherwise it takes the union of the select overlay, the
	 * focus overlay and every non-null state image at their offsets; for example, a select overlay
	 * 100x40 at (5,5) yields at least 105x45. Normal and action overlays are not counted.
	 */
	public Dimension getSize() {
		if (size != null)
			return size;
		Dimension returnMe = null;
		if (selectOverlay != null)
			returnMe = new Dimension(selectOverlayPost.x + selectOverlay.getWidth(),
					selectOverlayPost.y + selectOverlay.getHeight());
		else
			returnMe = new Dimension(0, 0);

		if (focusOverlay != null) {
			returnMe.width = Math.max(returnMe.width, focusOverlayPost.x + focusOverlay.getWidth());
			returnMe.height = Math.max(returnMe.height, focusOverlayPost.y + focusOverlay.getHeight());
		}

			ImageRegion[] images = getImages();
			if (images != null && images.length > 0) {
				for (int i = 0; i < images.length; i++) {
					if (images[i] == null) {
						continue;
					}
					returnMe.width = Math.max(returnMe.width, imagePosition.x + images[i].getWidth());
					returnMe.height = Math.max(returnMe.height, imagePosition.y + images[i].getHeight());
				}
			}
			// Cached until setNormalStateImage or setSize replaces it.
			size = returnMe;
		return returnMe;
	}

	/**
	 * True if any requested bit is set. Asking for MENUBUTTON_NORMAL is always true, whereas
	 * isState(MENUBUTTON_NORMAL) is true only when no flag is set.
	 */
	public boolean hasState(int state) {
		if ((state & btnState) > 0)
			return true;
		if (state == MENUBUTTON_NORMAL)
			return true;
		return false;
	}

	public boolean isState(int state) {
		return (btnState == state);
	}

	/**
	 * Falls back by stepping down two indices until one is in range. With only Normal and Focused
	 * images, state 3 uses Focused and states 2 and 4 use Normal. A null slot that is in range is
	 * returned as null.
	 */
	ImageRegion getStateImage(int state) {
		if (state < 0)
			return null;

		if (images == null  || images.length == 0 )
			return null;

		if (state >= images.length)
			return getStateImage(state - 2);

		return images[state];
	}

	/**
	 * Clears the given bits, then sets them again only if val is true; turning focus on also tells
	 * the parent menu that this is now its focused button.
	 */
	public void setButtonState(int state, boolean val) {
		btnState = btnState & ~state;
		if (val)
			btnState = btnState | state;
		if (val && state == MENUBUTTON_FOCUSED && parent != null) {
			parent.setFocusedButton(this);
		}
	}

	public int getNavKey() {
		return navKey;
	}

	public MenuButton[] getNavigation() {
		return navigation;
	}

	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * Only stores the flag; onDisabledChanged is not called from here.
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public MenuButton getNextECButton() {
		return this.nextECButton;
	}

	public void onDisabledChanged(boolean newDisabled) {
	}

}
