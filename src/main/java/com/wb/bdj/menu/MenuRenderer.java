package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.GraphicsSurface;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Repaints by clearing an area and redrawing the menus covering it, lowest z-index first, so
 * higher menus end on top.
 */
public class MenuRenderer
{
	
	// menus kept sorted by ascending z-index
	private static final List menuList = Collections.synchronizedList(new ArrayList() {
		private static final long serialVersionUID = 1L;
		// Only this overload keeps the order: a menu goes before the first entry of equal or
		// higher z-index, so the latest of equal z-indexes is drawn first. The z-index is read
		// once; later changes do not move the menu.
		public boolean add(Object o) {
			int zIndex = ((Menu)o).getZIndex();
			for (int i = 0; i < size(); i++) {
				if (zIndex <= ((Menu)get(i)).getZIndex()) {
					add(i, o);
					return true;
				}
			}
			return super.add(o);
		}
	});

	/**
	 * Edges are inclusive, so touching rectangles such as (0,0,10,10) and (10,0,5,5) count as
	 * overlapping.
	 */
	static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		if ( x1 <= x2 + w2 && x1 + w1 >= x2 ) {
			if ( y1 <= y2 + h2 && y1 + h1 >= y2 ) {
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * Order matters: clear, redraw lower menus, repaint the parent background inside the button,
	 * draw the button in parent coordinates, then redraw higher menus. Button x and y are relative
	 * to the parent.
	 */
	static void paintButton( MenuButton button, GraphicsSurface surface)
	{
		MenuObject parentMenu = button.getParent();

		Point p = parentMenu.getAbsolutePosition();

    	Dimension dim = button.getSize();

		//clear the button area before redrawing it
		surface.setComposite( AlphaComposite.Clear);
		surface.fillRect( p.x + button.x, p.y + button.y, dim.width, dim.height);
		surface.setComposite( AlphaComposite.SrcOver);
		
	    paintRegionBelow( p.x + button.x, p.y + button.y, dim.width, dim.height, surface, parentMenu.getZIndex()); 		
    	parentMenu.drawInBounds(surface, button.x, button.y, dim);
	    surface.translate( p.x, p.y );
	    
    	button.draw(surface);
    	
    	surface.translate( -p.x, -p.y);
	    
	    // Starting above the parent's z-index keeps the parent and menus at its level from
	    // painting over the button; those are not redrawn here.
	    paintRegionAbove( p.x + button.x, p.y + button.y, dim.width, dim.height, surface, parentMenu.getZIndex() + 1); 
	}
	
	/**
	 * Paints a complete menu and redraws the parts of the other menus that intersect the cleared area
	 * @param Menu menu to draw
	 */
	public static void paintMenu( Menu menu, GraphicsSurface surface)
	{
		// A visible menu is registered and the clear area is the overlap of its original and
		// current rectangles, empty once it has moved fully away. A hidden menu is dropped and its
		// whole original rectangle cleared.
		Dimension dim = menu.getSize();
        Rectangle bb = null;
        
		if ( menu.isVisible() ) {
			if ( !menuList.contains(menu) ) {
				menuList.add(menu);
			}
			bb = new Rectangle(menu.originalX, menu.originalY, dim.width, dim.height).intersection(new Rectangle( menu.x, menu.y, dim.width, dim.height));
		} else {
			//remove it from the list
			menuList.remove(menu);		
			bb = new Rectangle(menu.originalX, menu.originalY, dim.width, dim.height);
		}
		
		//clear the area before redrawing it
		surface.setComposite( AlphaComposite.Clear);
		//draw only the intersection clip
		surface.fillRect( bb.x, bb.y, bb.width, bb.height);
		surface.setComposite( AlphaComposite.SrcOver);
		
		// Index loops over a synchronized list need its lock held to stay consistent against
		// concurrent add or remove.
		synchronized (menuList) {
		
			//cycle through the menu list and find all affected menus and redraw them
			for (int i = 0; i < menuList.size(); i++) {
				Menu m = (Menu) menuList.get(i);
				if ( m == menu ) {
					// draw the entire menu, not just its intersection
					m.draw(surface);
				} else {
					Dimension thisDim = m.getSize();
					Rectangle thisRect = new Rectangle( m.x, m.y, thisDim.width, thisDim.height).intersection(bb);
					//draw only the part of the other menu inside the cleared area
					if ( !thisRect.isEmpty()) {
						// Offsets are from the menu's origin: a menu at (100,50) with overlap
						// (120,60,30,20) draws its part at (20,10), size 30x20.
						m.drawAt(surface, thisRect.x - m.x, thisRect.y - m.y, thisRect.width, thisRect.height);
					}
				}
			}
		} //end sync lock
	}

	/**
	 * Paints a complete menu and redraws the parts of the other menus that intersect the cleared area
	 * @param Menu menu to draw
	 */
	public static void repaintMenu( Menu menu, GraphicsSurface surface)
	{
		// Same steps and result as paintMenu.
		Dimension dim = menu.getSize();
        Rectangle bb = null;
        
		if ( menu.isVisible() ) {
			if ( !menuList.contains(menu) ) {
				menuList.add(menu);
			}
			bb = new Rectangle(menu.originalX, menu.originalY, dim.width, dim.height).intersection(new Rectangle( menu.x, menu.y, dim.width, dim.height));
		} else {
			//remove it from the list
			menuList.remove(menu);		
			bb = new Rectangle(menu.originalX, menu.originalY, dim.width, dim.height);
		}
		
		//clear the area before redrawing it
		surface.setComposite( AlphaComposite.Clear);
		//draw only the intersection clip
		surface.fillRect( bb.x, bb.y, bb.width, bb.height);
		surface.setComposite( AlphaComposite.SrcOver);
		
		synchronized (menuList) {
		
			//cycle through the menu list and find all affected menus and redraw them
			for (int i = 0; i < menuList.size(); i++) {
				Menu m = (Menu) menuList.get(i);
				if ( m == menu ) {
					// draw the entire menu, not just its intersection
					m.draw(surface);
				} else {
					Dimension thisDim = m.getSize();
					Rectangle thisRect = new Rectangle( m.x, m.y, thisDim.width, thisDim.height).intersection(bb);
					//draw only the part of the other menu inside the cleared area
					if ( !thisRect.isEmpty()) {
						m.drawAt(surface, thisRect.x - m.x, thisRect.y - m.y, thisRect.width, thisRect.height);
					}
				}
			}
		} //end sync lock
	}
	
	/**
	 * Like paintMenu, but other menus are redrawn whole and only when entirely inside the cleared
	 * area; partly overlapping ones stay cleared there.
	 */
	public static void paintContainedMenus( Menu menu, GraphicsSurface surface) 
	{
		Dimension dim = menu.getSize();
        Rectangle bb = null;

		if ( menu.isVisible() ) {
			if ( !menuList.contains(menu) ) {
				menuList.add(menu);
			}
			bb = new Rectangle(menu.originalX, menu.originalY, dim.width, dim.height).intersection(new Rectangle( menu.x, menu.y, dim.width, dim.height));
		} else {
			//remove it from the list
			menuList.remove(menu);		
			bb = new Rectangle(menu.originalX, menu.originalY, dim.width, dim.height);
		}

		//clear the area before redrawing it
		surface.setComposite( AlphaComposite.Clear);
		//draw only the intersection clip
		surface.fillRect( bb.x, bb.y, bb.width, bb.height);
		surface.setComposite( AlphaComposite.SrcOver);
		
		synchronized (menuList) {
		
			//cycle through the menu list and find all affected menus and redraw them
			for (int i = 0; i < menuList.size(); i++) {
				Menu m = (Menu) menuList.get(i);
				if ( m == menu ) {
					m.draw(surface);
				} else {
					Dimension thisDim = m.getSize();
					Rectangle thisRect = new Rectangle( m.x, m.y, thisDim.width, thisDim.height);
					//redraw only menus lying completely inside the cleared area
					if ( bb.contains(thisRect) ) {
						m.draw(surface);
					}
				}
			}
		} //end sync lock		
	}

	
	/**
	 * Redraws every listed menu, whatever its z-index, only where it meets the region.
	 */
	public static void repaintRegion( int x, int y, int width, int height, GraphicsSurface surface)
	{
		Rectangle bb = new Rectangle( x,y,width,height);
		
		surface.setComposite( AlphaComposite.Clear);
		//draw only the intersection clip
		surface.fillRect( x, y, width, height);
		surface.setComposite( AlphaComposite.SrcOver);
			
		synchronized (menuList) {
			for (int i = 0; i < menuList.size(); i++) {
				Menu m = (Menu) menuList.get(i);
				Rectangle thisRect = new Rectangle( m.getSize() );
				//Place the new rectangle in the real position according to the menu top left corner
				thisRect.translate(m.x, m.y);
				//find intersection with the region and redraw that part
				thisRect = thisRect.intersection(bb);
				if ( !thisRect.isEmpty()) {
					m.drawAt(surface, thisRect.x - m.x,  thisRect.y - m.y, thisRect.width, thisRect.height);
				}
			}
		} //end sync lock
	}
	
	
	static void paintRegionAbove(int x, int y, int width, int height, GraphicsSurface surface, int zIndex)
	{
		Rectangle bb = new Rectangle( x,y,width,height);
		    
		synchronized (menuList) {

			for (int i = 0; i < menuList.size(); i++) {
				// Every listed menu must be a TopMenu, or this cast throws.
				TopMenu m = (TopMenu) menuList.get(i);

				// Inclusive, unlike paintRegionBelow, which takes only strictly lower z-indexes.
				if (m.getZIndex() >= zIndex)
				{
					Rectangle thisRect = new Rectangle( m.getSize() );
					//Place the new rectangle in the real position according to the menu top left corner
					thisRect.translate(m.x, m.y);
					//find intersection with the region and redraw that part
					thisRect = thisRect.intersection(bb);
					if ( !thisRect.isEmpty()) {
						m.drawAt(surface, thisRect.x - m.x,  thisRect.y - m.y, thisRect.width, thisRect.height);
					}
				}
			}
		} //end sync lock
	}
	
	
	
	
	private static void paintRegionBelow(int x, int y, int width, int height, GraphicsSurface surface, int zIndex)
	{
		Rectangle bb = new Rectangle( x,y,width,height);
		    
		synchronized (menuList) {

			for (int i = 0; i < menuList.size(); i++) {
				Menu m = (Menu) menuList.get(i);

				if (m.getZIndex() < zIndex)
				{
					Rectangle thisRect = new Rectangle( m.getSize() );
					//Place the new rectangle in the real position according to the menu top left corner
					thisRect.translate(m.x, m.y);
					//find intersection with the region and redraw that part
					thisRect = thisRect.intersection(bb);
					if ( !thisRect.isEmpty()) {
						m.drawAt(surface, thisRect.x - m.x,  thisRect.y - m.y, thisRect.width, thisRect.height);
					}
				}
			}
		} //end sync lock
	}

}
