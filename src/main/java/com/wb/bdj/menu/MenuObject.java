/*
 * Base for every drawable menu item. It holds a position relative to the parent Menu, an optional
 * explicit size, state images and sound ids, and links to its parent and MenuManager. Absolute
 * positions and drawInBounds walk up the parent chain, so x and y are offsets from the parent.
 * Subclasses supply draw and getSize, and drawAt wraps draw in a temporary clip.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.imagecache.ImageRegion;
import com.wb.bdj.util.DelimitedScanner;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Properties;

public abstract class MenuObject extends ConfigurableObject {

	// Constants for keeping track of different directions
	public static final int RIGHT = 0;
	public static final int UP = 1;
	public static final int LEFT = 2;
	public static final int DOWN = 3;

	// used for drawing order of objects
	protected int zIndex = 0; // Z-index to use for drawing
	/**
	 * Recorded by setPosition so the configured starting place survives later changes to x and y.
	 */
	int originalX, originalY; // position as first configured
	/**
	 * Null until set; subclasses may compute it and cache it here.
	 */
	protected Dimension size = null;
	protected int x, y; // position

	final String name;
	protected MenuManager factory = null;

	Menu parent;

	protected ImageRegion[] images;
	protected String[] sounds;

	protected boolean carousellable = false; // Carousel navigation
	// is enabled

	protected MenuObject(String id, Menu Parent, Properties props,
			MenuManager factory) {
		super(id);
		this.parent = Parent;
		this.factory = factory;
		this.name = props.getProperty(id + ".name");
		images = null;
		addIgnoreAttrstoHashtable(
				getClass(),
				new String[] { "id", "parent", "factory", "name", "type", "x",
						"y", "x0", "y0" });
	}

	/**
	 * Expects "x,y" with the comma after index 0; otherwise both become 0. A non-numeric part
	 * throws NumberFormatException to the caller.
	 */
	public void setPosition(String pos) {
		int comma = -1;
		if (pos != null && (comma = pos.indexOf(',')) > 0) {
			this.x = Integer.parseInt(pos.substring(0, comma));
			this.y = Integer.parseInt(pos.substring(comma + 1));
		} else {
			this.y = this.x = 0;
		}
		originalX = x;
		originalY = y;
	}

	/**
	 * Parses "w,h"; any parse failure is swallowed and the previous size kept.
	 */
	public void setSize(String s) {
		try {
			DelimitedScanner scanner = new DelimitedScanner(s, ",");
			this.size = new Dimension(Integer.parseInt(scanner.next()),
					Integer.parseInt(scanner.next()));
		} catch (Exception e) {
		}
	}

	public void setZIndex(int zindex) {
		this.zIndex = zindex;
	}

	public String getId() {
		return id;
	}

	/**
	 * Narrows the clip to the item rectangle intersected with the current clip, draws, then
	 * restores the previous clip, which may be null.
	 */
	void drawAt(GraphicsSurface g2d, int xOffset, int yOffset,
			int w, int h) {
		Rectangle clipArea = g2d.getClipBounds();
		Rectangle r = new Rectangle(x + xOffset, y + yOffset, w, h);
		if (clipArea != null) {
			r = r.intersection(clipArea);
		}
		g2d.setClip(r);
		draw(g2d);
		g2d.setClip(clipArea);
	}

	/**
	 * Draws the parent first, passing the offset plus this item's x,y, so ancestors end up
	 * beneath. It then draws the first state image clipped to bounds at the absolute position. A
	 * top-level item with no image clears that area instead.
	 */
	public void drawInBounds(GraphicsSurface g2d, int xOffset, int yOffset, Dimension bounds) {
		MenuObject _parent = this.getParent();
		if (_parent != null) {
			_parent.drawInBounds(g2d, xOffset + x, yOffset + y, bounds);

		}
		ImageRegion[] ir = getImages();
		if (ir != null && ir.length > 0 && ir[0] != null) {
			if (ir[0] != null) {
				Point pos = this.getAbsolutePosition();
				ir[0].drawClipped(g2d, pos.x + xOffset, pos.y + yOffset, xOffset,
						yOffset, bounds.width, bounds.height);

				// A Src composite left behind by the image draw is switched to SrcOver for later
				// drawing.
				if (AlphaComposite.Src.equals(g2d.getComposite())) {
					g2d.setComposite(AlphaComposite.SrcOver);
				}
			}

		} else if (_parent == null) {
			Composite oldComp = g2d.getComposite();
			g2d.setComposite(AlphaComposite.Clear);
			Point pos = this.getAbsolutePosition();
			g2d.fillRect(pos.x + xOffset, pos.y + yOffset, bounds.width, bounds.height);
			g2d.setComposite(oldComp);
		}
	}

	protected ImageRegion[] getImages() {
		return images;
	}

	abstract void draw(GraphicsSurface g2d);

	public abstract Dimension getSize();

	/* Accessor Methods */
	public String getName() {
		return name;
	}

	public MenuManager getFactory() {
		return factory;
	}

	public Menu getParent() {
		return parent;
	}

	public void setParent(Menu newParent) {
		parent = newParent;
	}

	/**
	 * Walks parents until one has none and casts it to TopMenu; the walk starts from getParent().
	 */
	public TopMenu getOutermostParent() {
		MenuObject _parent = getParent();
		while (true) {
			MenuObject newParent = _parent.getParent();
			if (newParent == null) {
				return (TopMenu) _parent;
			} else {
				_parent = newParent;
			}
		}
	}

	/**
	 * Sums x,y up the chain: a child at (10,20) in a top menu at (100,50) is at (110,70).
	 */
	public Point getAbsolutePosition() {
		MenuObject _parent = this.getParent();
		if (_parent == null) {
			return new Point(x, y);
		}
		Point parentPos = _parent.getAbsolutePosition();
		parentPos.x += x;
		parentPos.y += y;
		return parentPos;
	}

	/**
	 * Adds this item's original offset to the parent's current absolute position, not to the
	 * parent's original one.
	 */
	Point getAbsoluteOriginalPosition() {
		MenuObject _parent = this.getParent();
		if (_parent == null) {
			return new Point(originalX, originalY);
		}
		Point parentPos = _parent.getAbsolutePosition();
		parentPos.x += originalX;
		parentPos.y += originalY;
		return parentPos;
	}

	public Point getPosition() {
		return new Point(x, y);

	}

	/**
	 * Compares using local x,y rather than the absolute position; returns false while size is
	 * null.
	 */
	public boolean intersects(Rectangle rect) {
		if (size == null)
			return false;
		Rectangle itemRect = new Rectangle(x, y, size.width, size.height);

		if (itemRect.intersects(rect))
			return true;
		else
			return false;
	}

	public int getZIndex() {
		return zIndex;
	}

	/**
	 * Lazily replaces null with an empty array so callers always get an array.
	 */
	public String[] getSoundsIDs() {
		if (sounds == null) {
			sounds = new String[0];
		}
		return sounds;
	}

	/**
	 * Resets size so getSize recomputes it from the new image.
	 */
	public void setNormalStateImage(ImageRegion pic) {
		size = null;
		if (images != null && images.length > 0) {
			images[0] = pic;
		} else {
			images = new ImageRegion[] { pic };
		}
	}

	public ImageRegion getNormalStateImage() {
		if (images != null && images.length > 0) {
			return images[0];
		}
		return null;
	}

	/**
	 * Applies the flag to this item and, for a Menu, recursively to every child.
	 */
	void setCarousellable(boolean b) {
		this.carousellable = b;

		if (this instanceof Menu && !((Menu) this).children.isEmpty()) {
			ArrayList<MenuObject> children = ((Menu) this).children;
			for (int i = 0; i < children.size(); i++) {
				MenuObject mo = children.get(i);
				mo.setCarousellable(b);
			}
		}
	}

	boolean getCarousellable() {
		return carousellable;
	}

	/**
	 * Stores a copy; a null argument is swallowed and leaves size unchanged.
	 */
	public void setSize(Dimension size) {
		try {
			this.size = new Dimension(size.width, size.height);
		} catch (Exception e) {
		}
	}

}
