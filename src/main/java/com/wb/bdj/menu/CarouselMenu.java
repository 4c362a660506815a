package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.imagecache.ImageRegion;
import com.wb.bdj.util.DelimitedScanner;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The <code>CarouselMenu</code> class provides methods to create a menu with a movable carousel of buttons.
 */
public class CarouselMenu extends Menu
{

	/**
	 * Set carousel direction to horizontal.
	 */
	public static final int HORIZONTAL_CAROUSEL = 1;

	/*
	 * Set carousel direction to vertical.
	 */
	public static final int VERTICAL_CAROUSEL = 2;

	/**
	 * Keep the focused object centered in the carousel.
	 */
	public static final int CENTER_FOCUSED = 4;
	
	/**
	 * Loop the scrolling of buttons.
	 */
	public static final int BUTTON_LOOP = 8;
	
	/**
	 * Style tokens read by setCarouselStyle. They must match exactly after trimming, so case
	 * matters.
	 */
	public static final String KEY_HORIZONTAL = "horizontal";

	public static final String KEY_VERTICAL = "vertical";

	public static final String KEY_CENTERFOCUSED = "centerfocused";

	public static final String KEY_LOOP = "loop";

	/**
	 * Circular list of the carousellable children, in the order given to
	 * setCarouselableMenuObjects. Drawing walks this order.
	 */
	private Ring ring = new Ring();

	/**
	 * The ring member laid out at the reference position. drawCarousel places every other member
	 * relative to the cursor's object, which is this member.
	 */
	private MenuObject anchor = null;

	/**
	 * Ring node holding anchor, or the head before any layout. It stays null while the ring is
	 * empty.
	 */
	private Node cursor = null;

	// Guards anchor and cursor against focus shifts during scrolling.
	private Object lock = new Object();

	/**
	 * Bit set of the carousel constants. Bits are only ever added, never cleared. If neither
	 * direction bit is set, layoutAround adds HORIZONTAL_CAROUSEL.
	 */
	int carouselFlags = 0;

	/**
	 * Gap in pixels between neighbouring members. Layout and drawing both use it, so the two agree
	 * on positions.
	 */
	protected int spacing = 0;

	/**
	 * @see com.wb.bdj.menu.Menu#setPopupArgs(Object[])
	 */
	public void setPopupArgs(Object params[])
	{
		super.setPopupArgs(params);

		// Passes scrolled as false, so the focused member is only clamped into view and not
		// repositioned by walking the ring.
		layoutAround(getLastFocusedButton(), false, 0);
	}

	/** 
	 * Constructor.
	 * 
	 * @param id a value of the "id" property.
	 * @param parent a parent menu object of this menu.
	 * @param properties properties for this menu.
	 * @param manager a MenuManager object managing this menu object.
	 */
	public CarouselMenu(String id, Menu parent, Properties properties, MenuManager manager)
	{
		super(id, parent, properties, manager);

		ConfigurableObject.addIgnoreAttrstoHashtable(getClass(), new String[] { "prevFocusedBtn, centerButton" });
	}

	/**
	 * Sets MenuOnjects as children for the carousel. Those objects belong to a ring.
	 *
	 * @param listMenuObjects  ids of the menu objects separated by ","
	 */
	public void setCarouselableMenuObjects(String listMenuObjects)
	{
		DelimitedScanner coordinatesDS;
		try
		{
			// Each id is looked up and marked carousellable before joining the ring. Any exception
			// ends the parse, ids already processed stay in the ring, and cursor is not moved.
			coordinatesDS = new DelimitedScanner(listMenuObjects, ",");
			while (coordinatesDS.hasNext())
			{
				String id = coordinatesDS.next().trim();
				MenuObject object = factory.getMenuObject(id);

				object.setCarousellable(true);
				ring.add(object);
			}
			synchronized (lock)
			{
				// A second call appends to the ring and moves the cursor back to the head.
				cursor = ring.head;
			}
		}
		catch (Exception ex)
		{
			// ignore broken contents
		}

	}

	/**
	 * Sets the carousel's style.
	 * 
	 * @param styles flags that define the carousel's styles.
	 */
	public void setCarouselStyle(String styles)
	{
		ArrayList list = new ArrayList();

		try
		{
			DelimitedScanner coordinatesDS = new DelimitedScanner(styles, ",");
			while (coordinatesDS.hasNext())
			{
				list.add(coordinatesDS.next().trim());
			}
		}
		catch (Exception ex)
		{
			// ignore broken contents
		}

		// Unknown tokens are ignored, and without "vertical" the carousel is horizontal.
		if (list.contains(KEY_VERTICAL))
		{
			carouselFlags |= VERTICAL_CAROUSEL;
		}
		else
		{ // default behavior
			carouselFlags |= HORIZONTAL_CAROUSEL;
		}
		if (list.contains(KEY_CENTERFOCUSED))
		{
			carouselFlags |= CENTER_FOCUSED;
		}
		if (list.contains(KEY_LOOP))
		{
			carouselFlags |= BUTTON_LOOP;
		}
	}

	/**
	 * Notifies focusing from objects in the carousel and propagates that focusing to ancestor menus.
	 * It returns false so that the caller may directly access to ancestor menus when newFocusedButton is not in the carousel.
	 * @see com.wb.bdj.menu.Menu#propagateFocus(MenuButton, int)
	 */
	public boolean propagateFocus(MenuButton newFocusedButton, int direction)
	{
		// The base class is always notified. A scroll is scheduled only for a carousellable button
		// while the ring has members.
		super.propagateFocus(newFocusedButton, direction);

		if (newFocusedButton.getCarousellable() && ring.count > 0)
		{
			MenuAnimator.scheduleCarousel(this, newFocusedButton, direction);

			return true;
		}
		return false;
	}

	/**
	 * Moves the anchor by dx along the carousel.
	 */
	void scrollBy(int dx, boolean immediate)
	{
		// Only the anchor moves. The others follow because drawCarousel repositions them from the
		// cursor's object on every paint. Before the first layout this does nothing.
		if (anchor != null)
		{
			if ((carouselFlags & VERTICAL_CAROUSEL) == VERTICAL_CAROUSEL)
				anchor.y += dx;
			else
				anchor.x += dx;
		}
	}

	/**
	 * Makes layout around the newFocusedButton.
	 * @param newFocusedButton the MenuButton focused 
	 * @param scrolled true if scrolling
	 * @param direction direction of focus transfer
	 * @return the amount scrolled in pixels
	 */
	int layoutAround(MenuButton newFocusedButton, boolean scrolled, int direction)
	{

		// With no members there is nothing to lay out, so the scroll is 0.
		if (ring == null || ring.count == 0)
		{
			return 0;
		}

		int shiftedX = 0;
		boolean sameAnchor = false;

		MenuObject selected = newFocusedButton;

		// Walk up to the ancestor that belongs to the carousel
		if (!ring.contains(selected))
		{
			// A button nested inside a carousel member maps to that member through its parent
			// chain. If no ancestor is in the ring, nothing moves and 0 is returned.
			while (selected.parent != null)
			{
				selected = selected.parent;
				if (ring.contains(selected))
				{
					break;
				}
			}
			if (!ring.contains(selected))
				return shiftedX;
		}

		if ((carouselFlags & (HORIZONTAL_CAROUSEL | VERTICAL_CAROUSEL)) == 0)
		{
			carouselFlags |= HORIZONTAL_CAROUSEL;
		}

		synchronized (lock)
		{
			// Only horizontal scrolled moves recompute the new member's position by walking the
			// ring from the old cursor. Direction values other than 0 and 2 skip this.
			if (cursor != null && scrolled && (carouselFlags & HORIZONTAL_CAROUSEL) == HORIZONTAL_CAROUSEL)
			{
				if (direction == 0) // Forward
				{
					// Example: anchor at x=100, width 200, spacing 10, with one enabled 150-wide
					// member before the target gives 100+200+10+150+10 = 470. Disabled
					// EasterEggButtons add nothing, as in drawCarousel.
					Node node = cursor.next;
					// Start at beginning of anchor when Forward.
					selected.x = anchor.x + anchor.getSize().width + spacing;
					while (node != cursor && !node.object.equals(selected))
					{
						if (!(node.object instanceof EasterEggButton) || !((EasterEggButton)node.object).isDisabled())
						{
							selected.x += (node.object.getSize().width + spacing);
						}
						node = node.next;
					}
				} // end forward
				else if (direction == 2) // Backward
				{
					// Skipped members subtract width plus spacing. The target subtracts only its
					// own width, so its right edge sits spacing left of the anchor. Example:
					// anchor x=500, spacing 10, adjacent 200-wide target gives 490-200 = 290.
					Node node = cursor.prev;
					// start at end of anchor when backed up to anchor.
					selected.x = anchor.x - spacing;
					while (node != cursor)
					{
						if (node.object.equals(selected))
						{
							selected.x -= node.object.getSize().width;
							break;
						}
						if (!(node.object instanceof EasterEggButton) || !((EasterEggButton)node.object).isDisabled())
						{
							selected.x -= (node.object.getSize().width + spacing);
						}
						node = node.prev;
					}
				} // end backward
			}

			// Refocusing the current anchor reports no scroll, but its position is still clamped
			// below.
			if (anchor != null && anchor.equals(selected))
			{
				sameAnchor = true;
			}
			anchor = selected;
			cursor = ring.find(anchor);
		}

		// CENTER_FOCUSED always centres the member. Otherwise it is pulled just far enough to lie
		// inside the menu. Example: menu 1920 wide, member 300 wide at x=1800 gives x=1620 and a
		// shift of 180.
		int x = selected.x;
		int y = selected.y;
		Dimension dim = selected.getSize();
		if ((carouselFlags & HORIZONTAL_CAROUSEL) == HORIZONTAL_CAROUSEL)
		{
			// carousel at left or right ends or centered?
			if ((carouselFlags & CENTER_FOCUSED) > 0)
			{
				x = (getSize().width - dim.width) / 2;
			}
			else if (dim.width + selected.x > getSize().width)
			{
				x = (getSize().width - dim.width);
			}
			else if (selected.x < 0)
			{
				x = 0;
			}
			// how much scrolling was required?
			shiftedX = selected.x - x;
			selected.x = x;
		}
		else if ((carouselFlags & VERTICAL_CAROUSEL) == VERTICAL_CAROUSEL)
		{
			// carousel at top or bottom ends or centered?
			if ((carouselFlags & CENTER_FOCUSED) > 0)
			{
				y = (getSize().height - dim.height) / 2;
			}
			else if (dim.height + selected.y > getSize().height)
			{
				y = (getSize().height - dim.height);
			}
			else if (selected.y < 0)
			{
				y = 0;
			}
			// how much scrolling was required?
			shiftedX = selected.y - y;
			selected.y = y;
		}
		// Do not scroll if we are already on the anchor.
		return (sameAnchor ? 0 : shiftedX);
	}

	/**
	 * Returns whether the MenuOject is in the carousel 
	 * @param obj target MenuObject
	 * @return true if the MenuObject is in the carousel
	 */
	public boolean isInCarousel(MenuObject obj)
	{
		return ring.contains(obj);
	}

	/**
	 * Renders this carousel object.
	 * @param canvas the rendering destination
	 */
	void draw(GraphicsSurface canvas)
	{

		// The carousel is an empty Container. Check if you are trying to draw it.
		if (ring == null || ring.count == 0)
		{
			super.draw(canvas);
			return;
		}

		// Clip to the intersection of the previous clip and this menu's bounds, and set a new clip
		// in the canvas context.

		Rectangle prevClip = (Rectangle) canvas.getClip();
		Rectangle clip = null;
		Dimension menuSize = getSize();

		if (prevClip != null)
		{
			// Intersecting with the previous clip keeps this menu inside its ancestors' clip.
			clip = prevClip.intersection(new Rectangle(x, y, menuSize.width, menuSize.height));
		}
		else
		{
			clip = new Rectangle(x, y, menuSize.width, menuSize.height);
		}
		canvas.setClip(clip);

		ImageRegion img[] = getImages();
		// Draw the background image first, which is a Menu attribute
		if (img != null && img.length > 0 && img[0] != null)
		{
			// Without an explicit size the whole image is drawn. Otherwise it is cropped to size
			// from its top-left corner, without scaling.
			if (size == null)
			{
				img[0].draw(canvas, x, y);
			}
			else
			{
				img[0].drawPart(canvas, x, y, size.width, size.height, 0, 0, size.width, size.height);
			}
			// After the background, Src becomes SrcOver so children blend over it rather than
			// replace its pixels.
			if (AlphaComposite.Src.equals(canvas.getComposite()))
				canvas.setComposite(AlphaComposite.SrcOver);
		}

		// All other drawing is relative to (x,y)
		canvas.translate(x, y);

		// Draw the carousel once it has an anchor
		if (anchor != null && cursor != null)
		{

			// Only ring members are painted in this branch, not other children.
			drawCarousel(null, canvas);

		}
		else
		{
			// No anchor yet: draw the children in place
			for (int i = 0; i < children.size(); i++)
			{
				MenuObject obj = (MenuObject) children.get(i);

				// Don't draw any menus which are suppressed
				if (obj instanceof Menu && ((Menu) obj).isSuppressed())
				{
				}
				else
				{
					obj.draw(canvas);
				}

			} // end for
		}

		// Undo the translation
		canvas.translate(-x, -y);

		// Restore the previous clip region
		canvas.setClip(prevClip);
	}

	/**
	 * Paints the cursor's object, then walks forward and backward placing each member spacing
	 * pixels from its neighbour. Each walk ends at the first member wholly outside the menu.
	 * Member coordinates are rewritten; only the cursor's object is restored. A non-null cr is a
	 * region in menu coordinates: members inside it are drawn directly, overlapping ones under a
	 * clip, others skipped.
	 */
	private void drawCarousel(Rectangle cr, GraphicsSurface canvas)
	{
		synchronized (lock)
		{
			Dimension menuSize = getSize();

			Rectangle prevClip = canvas.getClipBounds();
			Rectangle clip = null;
			// Current cursor's menu Object must be drawn first always.
			clip = new Rectangle(x, y, menuSize.width, menuSize.height);
			Node node = cursor;
			// We modify the object coordinate at painting time.
			Point currRef = new Point(cursor.object.x, cursor.object.y);
			cursor.object.draw(canvas);
			// The visibility test uses menu-local coordinates, matching the translation set by the
			// callers.
			clip.translate(-x, -y); // translate to Carousel Container's point of origin

			boolean draw = true;
			int offX = 0, offY = 0;
			MenuObject prev = cursor.object;
			// draw objects ahead of the cursor (in the direction of focus movement)
			while (draw)
			{
				// advance node in the cycle
				node = node.next;
				MenuObject ob = node.object;

				// Do not draw empty buttons
				if (ob instanceof EasterEggButton && ((EasterEggButton)ob).isDisabled())
				{
					// Disabled EasterEggButtons take no space. prev is not advanced, so the next
					// member lands where the skipped one would have been.
					continue;
				}

				// Keep the original origin.
				// The next node has to know where it is to be drawn based 
				// on the previous node origin.  Otherwise drawing a scrolled carousel will not work.
				offX = ob.x;
				offY = ob.y;

				//set the location offset from previous node.
				if ((carouselFlags & HORIZONTAL_CAROUSEL) > 0)
				{
					// Example: prev at x=0, width 300, spacing 20 puts this member at x=320.
					offX = prev.x + prev.getSize().width + spacing;
				}
				else
				{
					offY = prev.y + prev.getSize().height + spacing;
				}
				// If the object to be drawn has its location outside the clip 
				// we have finished drawing visible objects.
				Rectangle clipChk = new Rectangle(offX, offY, ob.getSize().width, ob.getSize().height);
				// Wrapping round is harmless: positions keep growing, so this test ends the walk.
				// Members beyond are neither positioned nor drawn.
				if (clip.intersection(clipChk).isEmpty())
				{
					draw = false;
					continue; // while draw
				}

				ob.x = offX;
				ob.y = offY;
				if (cr != null)
				{
					clipChk = new Rectangle(ob.x, ob.y, ob.getSize().width, ob.getSize().height);
					if (cr.contains(clipChk))
					{
						ob.draw(canvas);
					}
					else
					{
						Rectangle partClip = clipChk.intersection(cr);
						if (!partClip.isEmpty())
						{
							canvas.setClip(partClip);
							ob.draw(canvas);
							// Restores the clip captured on entry.
							canvas.setClip(prevClip);
						}
					}
				}
				else
				{
					ob.draw(canvas);
				}
				prev = node.object;
			} // end while 

			draw = true;
			node = cursor;
			prev = node.object;
			// the forward pass may have wrapped round to the cursor: put it back first
			cursor.object.x = currRef.x;
			cursor.object.y = currRef.y;
			// now wrap around and head towards the cursor
			// draw objects behind the cursor
			while (draw)
			{
				// advance node in the cycle
				node = node.prev;
				MenuObject ob = node.object;

				// Do not draw empty buttons
				if (ob instanceof EasterEggButton && ((EasterEggButton)ob).isDisabled())
				{
					continue;
				}

				// Keep the original origin.
				// The previous node has to know where it is to be drawn based on the next node 
				// which makes up the current cursor.  If this is never modified 
				// drawing a scrolled carousel will not work.
				offX = ob.x;
				offY = ob.y;

				//set the location offset from next node.
				if ((carouselFlags & HORIZONTAL_CAROUSEL) > 0)
				{
					// Example: prev at x=0, this member 300 wide, spacing 20 puts it at x=-320.
					offX = prev.x - ob.getSize().width - spacing;
				}
				else
				{
					offY = prev.y - ob.getSize().height - spacing;
				}
				// If the object to be drawn has its location outside the clip 
				// we have finished drawing visible objects.
				Rectangle clipChk = new Rectangle(offX, offY, ob.getSize().width, ob.getSize().height);
				if (clip.intersection(clipChk).isEmpty())
				{
					draw = false;
					continue; //while draw
				}

				ob.x = offX;
				ob.y = offY;
				if (cr != null)
				{
					clipChk = new Rectangle(ob.x, ob.y, ob.getSize().width, ob.getSize().height);
					if (cr.contains(clipChk))
					{
						ob.draw(canvas);
					}
					else
					{
						Rectangle partClip = clipChk.intersection(cr);
						if (!partClip.isEmpty())
						{
							canvas.setClip(partClip);
							ob.draw(canvas);
							canvas.setClip(prevClip);
						}
					}
				}
				else
				{
					ob.draw(canvas);
				}

				prev = node.object;
			} // end while

			// Put the cursor's (lead) node back to its original position
			cursor.object.x = currRef.x;
			cursor.object.y = currRef.y;
		}
	}

	/**
	 * Renders this carousel object.
	 * @param canvas the rendering destination
	 * @param offsetX the horizontal offset for the rendering
	 * @param offsetY the vertical offset for the rendering
	 * @param width the width of the rendering area
	 * @param height the height of the rendering area
	 */
	void drawAt(GraphicsSurface canvas, int offsetX, int offsetY, int width, int height)
	{
		// The carousel is an empty Container. Check if 
		// you are trying to draw it.
		if (ring == null || ring.count == 0)
		{
			super.drawAt(canvas, offsetX, offsetY, width, height);
			return;
		}

		ImageRegion img[] = getImages();
		// Draw the background image first, which is a Menu attribute
		if (img != null && img.length > 0 && img[0] != null)
		{
			Dimension menuSize = getSize();
			// Example: menu 1920 wide, offsetX 1800, width 300 gives dw=120. When offsetX is past
			// the edge, dw is not positive and the image is skipped.
			int dw = (offsetX + width > menuSize.width) ? menuSize.width - offsetX : width;
			int dh = (offsetY + height > menuSize.height) ? menuSize.height - offsetY : height;

			// Draw the image as-is, without scaling
			if (dw > 0 && dh > 0)
			{
				// Source and destination rectangles match, so the image is cropped, never scaled.
				img[0].drawPart(canvas, x + offsetX, y + offsetY, dw, dh, offsetX, offsetY, dw, dh);
			}
			if (AlphaComposite.Src.equals(canvas.getComposite()))
				canvas.setComposite(AlphaComposite.SrcOver);
		}

		canvas.translate(x, y);

		// In menu-local coordinates, because of the translate above.
		Rectangle cr = new Rectangle(offsetX, offsetY, width, height);

		// Store current composited clip
		Rectangle prevClip = canvas.getClipBounds();

		// Clip intersection with self.
		Rectangle thisBounds = new Rectangle(0, 0, getSize().width, getSize().height);
		Rectangle clip = cr.intersection(thisBounds);

		// Set clip
		canvas.setClip(clip);

		// Only draw children which fall within the clip
		drawCarousel(cr, canvas);

		// Restore current clip
		canvas.setClip(prevClip);

		canvas.translate(-x, -y);

	}

	/**
	 * Circular doubly linked list in which head.prev is the last node added. Lookups use equals,
	 * scan at most count nodes and return the first match from head.
	 */
	private class Ring
	{
		private int count = 0;

		private Node head = null;

		/**
		 * Constructor.
		 */
		private Ring()
		{
			// empty constructor
		}

		public Node add(MenuObject object)
		{
			Node node = new Node(object);

			if (head == null)
			{
				head = node;
				head.next = head;
				head.prev = head;
			}
			else
			{

				// Inserting before head puts the node at the tail, so walking next from head
				// follows insertion order.
				node.next = head;
				node.prev = head.prev;
				head.prev.next = node;
				head.prev = node;
			}
			count++;
			return node;
		}

		public Node remove(MenuObject object)
		{
			boolean hit = false;
			Node node = head;
			if (count == 0)
			{
				return null;
			}
			for (int i = 0; i < count; i++)
			{
				if (node.object.equals(object))
				{
					hit = true;
					break;
				}
				node = node.next;
			}
			if (hit)
			{
				if (count > 1)
				{
					node.prev.next = node.next;
					node.next.prev = node.prev;
				}
				else
				{
					// The only node is dropped by clearing head instead of relinking.
					head = null;
				}
				count--;
				return node;
			}
			return null;
		}

		/**
		 * Find a node with a MenuObject.
		 * 
		 * @param object MenuObject to find
		 * @return node containing the MenuObject
		 */
		public Node find(MenuObject object)
		{
			boolean hit = false;
			Node node = head;
			if (count == 0)
			{
				return null;
			}
			for (int i = 0; i < count; i++)
			{
				if (node.object.equals(object))
				{
					hit = true;
					break;
				}
				node = node.next;
			}
			if (hit)
			{
				return node;
			}
			return null;
		}

		/**
		 * True if ring countains a MenuObject.
		 * 
		 * @param object MenuObject to find
		 * @return true if ring countains a MenuObject
		 */
		public boolean contains(MenuObject object)
		{
			boolean hit = false;
			Node node = head;
			if (count == 0)
			{
				return false;
			}
			for (int i = 0; i < count; i++)
			{
				if (node.object.equals(object))
				{
					hit = true;
					break;
				}
				node = node.next;
			}
			if (hit)
			{
				return true;
			}
			return false;
		}
	}

	private class Node
	{
		MenuObject object = null;

		Node next = null;

		Node prev = null;

		public Node(MenuObject o)
		{
			object = o;
		}
	}
}
