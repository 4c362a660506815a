/*
 * Draws one block of text with a vector font whose text, size and font name come from properties
 * prefixed by the menu id. The text is wrapped into a WrappedText once in the constructor, using
 * the bounding box known at that time. draw saves the surface's font, color and composite, sets
 * its own and restores them afterwards. drawAt narrows the clip to the requested area and calls
 * draw, so the whole block is laid out but only the clipped part appears.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.logging.Log;
import com.wb.bdj.text.BitmapTextRenderer;
import com.wb.bdj.text.FontTextRenderer;
import com.wb.bdj.text.WrappedText;
import com.wb.bdj.util.DelimitedScanner;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Properties;

/**
 * An implementation of TextMenu that draws vector text using OpenType fonts.
 * 
 */
public class OtfFontTextMenu extends TextMenu {
  /**
   * Empty when the "<id>.text" property is missing or empty.
   */
  protected String otfText = "";

  /**
   * Stays 24 when "<id>.fontSize" is missing or not an integer.
   */
  protected int fontSize = 24;

  /**
   * Null until setFontColor is called; draw passes it to the surface as it is.
   */
  private Color fontColor = null;

  public String fontName = "";

  /**
   * Create a new OtfFontTextMenu object with the given id as a unique
   * identifier, the given parent Menu, and the given properties.
   * 
   * @param menuManager the Menu Manager which loaded this Menu.
   * 
   */
  public OtfFontTextMenu(String id, Menu parent, Properties p,
      MenuManager menuManager) {
    super(id, parent, p, menuManager);

    String textParam = null;
    String textSize = null;

    // Keys carry the id as a prefix; for example id "title" reads "title.text".
    textParam = p.getProperty(id + ".text");

    if ( (textParam != null) && (textParam.length() > 0)) {
      otfText = textParam;
    } else {
      otfText = "";
    }

    textSize = p.getProperty(id + ".fontSize");

    try {
      if ( (textSize != null) && (textSize.length() > 0)) {
        fontSize = Integer.parseInt(textSize);
      }
    } catch (Exception ie) {
      // A bad size is logged, and the default of 24 is kept.
      Log.logError(this, id + ".fontSize must be integer");
    }

    fontName = p.getProperty(id + ".fontName");

    // A missing font name stays null and is passed to the renderer as null.
    if (fontName != null)
      fontName = fontName.trim();

    font = new FontTextRenderer(fontName, fontSize);

    if (otfText != null) {
      // The text is wrapped against boundingBox as it stands here.
      text = new WrappedText(font, otfText, boundingBox, true, false);
    }

    ConfigurableObject.addIgnoreAttrstoHashtable(this.getClass(), new String[] {
        "otfText", "fontSize", "text", "fontName", "font"
    });
  }

  /**
   * Parses "r,g,b"; a null or empty string gives black, and a malformed one also gives black and
   * logs at debug level.
   */
  public void setFontColor(String colorString) {
    int red = 0, green = 0, blue = 0;

    if ( (colorString != null) && (colorString.length() > 0)) {
      DelimitedScanner ds = new DelimitedScanner(colorString, ",");

      try {
        red = Integer.parseInt(ds.next());
        green = Integer.parseInt(ds.next());
        blue = Integer.parseInt(ds.next());
      } catch (Exception e) {
        red = 0;
        green = 0;
        blue = 0;
        Log.logDebug(new Object(), "ERROR: bad config entry: " + id
            + ".durationColor=" + colorString);
        Log.logDebug(this, "      " + e);
      }
    }

    fontColor = new Color(red, green, blue);
  }

  /**
   * Draw the text on the surface
   */

  public void draw(GraphicsSurface surface) {
    Composite originalComposite = surface.getComposite();
    // When fixedWidth is not -1 it is used as the alpha of a new composite with the current rule;
    // the current composite must then be an AlphaComposite or the cast fails.
    if (fixedWidth != -1.0F) {
      surface.setComposite(AlphaComposite.getInstance(( (AlphaComposite) originalComposite).getRule(), fixedWidth));
    }
    // The font and color are saved so they can be restored once the block is drawn.
    Font currentFont = surface.getFont();

    Color currentColor = surface.getColor();
    surface.setFont( ( (FontTextRenderer) font).getFont());

    surface.setColor(fontColor);

    if (boundingBox != null) {
      int boxY = boundingBox.y;
      int boxX = boundingBox.x;

      // Example: a box 100 tall with text 40 tall gives y+30 for middle and y+60 for bottom; text
      // taller than the box stays at the top.
      switch (vAlign) {
      case 4: // top
        break;
      case 8:// middle
        if (boundingBox.height > text.getHeight())
          boxY = boundingBox.y + (boundingBox.height - text.getHeight()) / 2;
        break;
      case 12: // bottom
        if (boundingBox.height > text.getHeight())
          boxY = boundingBox.y + boundingBox.height - text.getHeight();
        break;
      }

      font.drawBlock(surface, text, boxX, boxY, new Dimension(boundingBox.width,
          boundingBox.height), vAlign, hAlign);
    } else {
      // Without a box, the block is drawn at the menu position and sized to the text itself.
      font.drawBlock(surface, text, x, y, new Dimension(text.getWidth(), text
          .getHeight()), vAlign, hAlign);
    }
    surface.setFont(currentFont);
    surface.setColor(currentColor);

    surface.setComposite(originalComposite);
  }

  public String getStringText() {
    return (otfText != null) ? otfText : "";
  }

  public BitmapTextRenderer getBFont() {
    return null;
  }

  public Rectangle getBoundingBox() {
    return boundingBox;

  }

  public void setBoundingBox(Rectangle boundingBox) {
    this.boundingBox = boundingBox;

  }

  void layoutText() {
  }

  public int getFontSize() {
    return fontSize;
  }

  void setVAlign(int vAlign) {
    this.vAlign = vAlign;
    // layoutText is empty here, so only vAlign changes.
    layoutText();
  }

  /**
   * Draws the part of the text lying in the given area; the area's position is relative to the text box.
   */
  void drawAt(GraphicsSurface surface, int boundsX, int boundsY, int boundsWidth,
      int boundsHeight) {
    // The area is offset from the box origin, or from x and y when there is no box; for example a
    // box at (100,50) with area (10,0,30,20) clips to (110,50,30,20).
    Rectangle ownerBounds = null;
    Rectangle layoutBounds = null;

    Dimension size = this.getSize();

    if (boundingBox != null) {
      layoutBounds = new Rectangle(boundingBox.x + boundsX, boundingBox.y + boundsY, boundsWidth, boundsHeight);

      ownerBounds = new Rectangle(boundingBox.x, boundingBox.y, boundingBox.width,
          boundingBox.height);

      ownerBounds = ownerBounds.intersection(layoutBounds);
    } else {
      layoutBounds = new Rectangle(x + boundsX, y + boundsY, boundsWidth, boundsHeight);

      ownerBounds = new Rectangle(x, y, size.width, size.height);

      ownerBounds = ownerBounds.intersection(layoutBounds);
    }

    if (!ownerBounds.isEmpty()) {
      Rectangle oldClip = surface.getClipBounds();

      if (oldClip != null) {
        // The existing clip is kept as a further limit, so this draw never paints outside it.
        ownerBounds = oldClip.intersection(ownerBounds);
        surface.setClip(ownerBounds);
      } else {
        surface.setClip(ownerBounds);
      }

      // The whole block is drawn, and only the clipped part reaches the surface.
      draw(surface);

      surface.setClip(oldClip);
    }
  }

  public Dimension getDimension(String textStr) {
    // Measures the text on a single unwrapped layout, with no bounding box.
    WrappedText wt = new WrappedText(font, textStr, null, false, false);

    Dimension size = wt.getSize();

    return size;
  }

  public int getTextWidth() {
    return text.getWidth();
  }

  void updateLayout() {
    // The text is re-applied only when there is a bounding box to lay it out in.
    if ( (boundingBox != null) && (otfText != null)) {
      setDisplayText(otfText);
    }
  }

  /**
   * @return Returns the fontColor.
   */
  public Color getFontColor() {
    return fontColor;
  }
}
