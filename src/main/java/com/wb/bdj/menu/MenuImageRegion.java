/*
 * Lets a Menu stand in for an image region: when built from a Menu, each draw call shifts the
 * surface origin, has the menu paint itself and shifts the origin back, and the size getters
 * report the menu's extent including its x and y offset. A region built with the viewport
 * constructor has no menu, so its draw methods paint nothing and the getters fall back to the
 * inherited width and height.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.GraphicsSurface;

import java.awt.Rectangle;

public class MenuImageRegion extends com.wb.bdj.imagecache.ImageRegion {
  private Menu menu = null;

  public MenuImageRegion(java.awt.Image viewport, int x, int y, int w, int h) {
    super(viewport, x, y, w, h);
  }

  public MenuImageRegion(Menu menu) {
    super(null, 0, 0, 0, 0);
    this.menu = menu;
  }

  public void draw(GraphicsSurface targetSurface, int x, int y) {
    if (menu != null) {
      // Translating back afterwards restores the caller's origin for whatever it draws next.
      targetSurface.translate(x, y);
      menu.draw(targetSurface);
      targetSurface.translate(-x, -y);
    }
  }

  public void drawScaled(GraphicsSurface targetSurface, int x, int y, int w, int h) {
    if (menu != null) {
      targetSurface.translate(x, y);
      menu.drawAt(targetSurface, 0, 0, w, h);
      targetSurface.translate(-x, -y);
    }
  }

  public void drawPart(GraphicsSurface targetSurface, int x, int y, int w, int h, int parentX, int parentY, int parentW, int parentH) {
    if (menu != null) {
      Rectangle prevClip = targetSurface.getClipBounds();
      // Drawing is limited to the target rectangle intersected with any existing clip; if the two
      // don't overlap nothing is drawn, and the previous clip is restored afterwards.
      Rectangle clip = new Rectangle(x, y, w, h);
      if (prevClip != null) clip = clip.intersection(prevClip);

      if (clip.isEmpty() == false) {
        targetSurface.setClip(clip);
        // The menu is placed relative to its parent: with x 100 and parentX 40 it draws 60 pixels
        // right of the current origin.
        targetSurface.translate(x - parentX, y - parentY);
        menu.drawAt(targetSurface, 0, 0, menu.getSize().width, menu.getSize().height);
        targetSurface.translate(-x + parentX, -y + parentY);
        targetSurface.setClip(prevClip);
      }
    }
  }

  public void drawPart(GraphicsSurface targetSurface, int x, int y, int w, int h, int sourceX, int sourceY) {
    if (menu != null) {
      targetSurface.translate(x, y);
      menu.drawAt(targetSurface, sourceX, sourceY, w, h);
      targetSurface.translate(-x, -y);
    }
  }

  public Rectangle getBounds() {
    return new Rectangle(sourceX, sourceY, width, height);
  }

  public String getLabel() {
    return label;
  }

  public int getRight() {
    if (menu != null) return menu.getSize().width + menu.x;
    return width;
  }

  public int getBottom() {
    if (menu != null) return menu.getSize().height + menu.y;
    return height;
  }

  public int getX() {
    return 0;
  }

  public int getY() {
    return 0;
  }

  public int getWidth() {
    if (menu != null) return menu.getSize().width + menu.x;
    return this.width;
  }

  public int getHeight() {
    if (menu != null) return menu.getSize().height + menu.y;
    return this.height;
  }

  public String toString() {
    return new StringBuffer().append("ImageRegion[").append(label).append(",").append(sourceX).append(",").append(sourceY).append(",").append(width).append(",").append(height).append("]").toString();
  }

}
