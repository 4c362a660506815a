/*
 * Draws a list of text entries given as the first popup argument, stacked from top to bottom, each
 * with its own font size, color and alignment. Each entry is wrapped into the space that earlier
 * entries left in the bounding box, or in the parent's area when there is no box. Drawing stops at
 * the first entry that would not fit. When there is no list, defaultErrorText is drawn in the base
 * font instead. ComplexTextEntry parses its settings from strings and falls back to defaults for
 * bad values.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.text.FontTextRenderer;
import com.wb.bdj.text.WrappedText;
import com.wb.bdj.util.DelimitedScanner;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A text menu that draws a list of text entries, each with its own size, color and alignment.
 *
 */
public class OtfComplexTextMenu extends OtfFontTextMenu {
    /**
     * Shown only when there are no entries to draw.
     */
    public String defaultErrorText = "";

    /**
     * Elements must be ComplexTextEntry; the list is null until popup arguments supply one.
     */
    List complexText = null;

    ArrayList segments = new ArrayList();

    protected OtfComplexTextMenu(String id, Menu parent, Properties p,
        MenuManager menuManager) {
        super(id, parent, p, menuManager);
    }

    public void setPopupArgs(Object[] popupArgs) {
        super.setPopupArgs(popupArgs);

        // Any other first argument leaves the previous list in place.
        if ( (popupArgs.length > 0) && (popupArgs[0] instanceof List)) {
            complexText = (List) popupArgs[0];
        }
    }

    public void setComplexString(ComplexTextEntry[] textStrings) {
        // No-op
    }

    /**
     * Draw the text on the surface
     */
    public void draw(GraphicsSurface surface) {
        // The base text is drawn first, and the entries are drawn over it.
        super.draw(surface);

        Dimension availableSize;
        // Running total of the heights of the entries already drawn; it gives the top offset of
        // the next entry.
        int currentY = 0;

        WrappedText wt;

        if ( (complexText != null) && (complexText.size() > 0)) {
            for (int i = 0; i < complexText.size(); i++) {
                ComplexTextEntry cte = (ComplexTextEntry)complexText.get(i);

                Font currentFont = surface.getFont();

                surface.setColor(cte.color);

                FontTextRenderer iFont = new FontTextRenderer(fontName, cte.fontSize);
                surface.setFont(iFont.getFont());

                // The entry object itself is changed to hold one space, so the change persists for
                // later draws.
                if ( (cte.text == null) || "".equals(cte.text)) {
                    cte.text = " ";
                }

                // Example: a box 200 tall with currentY 60 gives an area 140 tall that starts 60
                // below the box top.
                Rectangle largeBB = boundingBox != null ? new Rectangle(boundingBox.x,
                    (boundingBox.y + currentY), boundingBox.width,
                    (boundingBox.height - currentY))
                    : new Rectangle(x, (y + currentY), getParent().getSize().width, (getParent().getSize().height - currentY));

                // This entry and all later ones are skipped when the space left is no taller than
                // the font size, for example 24 left at size 24; the font is restored here because
                // the return skips the reset at the end of the loop.
                if (largeBB.height <= cte.fontSize) {
                    surface.setFont(currentFont);
                    return;
                }

                wt = createText(cte.text, iFont, largeBB, true, wrapEnabled);

                if (boundingBox != null) {
                    availableSize = new Dimension(boundingBox.width,
                            (boundingBox.height - currentY));

                    Rectangle bbClip = null;

                    Rectangle oldClip = surface.getClipBounds();

                    // The clip is narrowed to the entry's area inside the existing clip and
                    // restored afterwards; when the two do not overlap nothing is drawn, but
                    // currentY still advances.
                    bbClip = oldClip.intersection(new Rectangle(largeBB.x,
                                largeBB.y, largeBB.width, largeBB.height));

                    if (!bbClip.isEmpty()) {
                        surface.setClip(bbClip);
                        
                        iFont.drawBlock(surface, wt, boundingBox.x,
                            (boundingBox.y + currentY), availableSize, cte.verticalAlign,
                            cte.horizontalAlign);

                        surface.setClip(oldClip);
                    }
                } else {
                    availableSize = getParent().getSize();

                    // Only the height shrinks by the space used; the width stays the parent's
                    // width.
                    availableSize.height = availableSize.height - currentY;

                    iFont.drawBlock(surface, wt, x, (y + currentY), availableSize,
                        cte.verticalAlign, cte.horizontalAlign);
                }

                // The next entry starts below the wrapped height of this one, not below its font
                // size.
                currentY = currentY + wt.getHeight();

                // reset the font
                surface.setFont(currentFont);
            }
        } else {
            // Fallback when the list is missing or empty; it uses the base class's renderer, which
            // must be a FontTextRenderer.
            Font currentFont = surface.getFont();
            surface.setFont( ( (FontTextRenderer) font).getFont());

            if (boundingBox != null) {
                surface.drawString(defaultErrorText, boundingBox.x, boundingBox.y);
            } else {
                surface.drawString(defaultErrorText, x, (y + currentY));
            }

            surface.setFont(currentFont);

        }
    }

    /**
     * Holds one entry's settings; the defaults are size 24, black set by the parser, vertical 4
     * and horizontal 1, which the parser calls top and left.
     */
    public static class ComplexTextEntry {
        String text = "";

        int fontSize = 24;

        Color color = null;

        int horizontalAlign = 1;

        int verticalAlign = 4;

        public ComplexTextEntry(String textString, String fontSizeString,
            String colorString, String alignString) {
            text = textString;

            try {
                // A missing or non-numeric size falls back to 24.
                fontSize = Integer.parseInt(fontSizeString);
            } catch (NumberFormatException e) {
                fontSize = 24;
            }

            try {
                // The color is "r,g,b", for example "255,128,0"; a missing part or a bad number
                // gives black.
                DelimitedScanner ds = new DelimitedScanner(colorString, ",");

                color = new Color(Integer.parseInt(ds.next()),
                        Integer.parseInt(ds.next()), Integer.parseInt(ds.next()));
            } catch (Exception e) {
                color = new Color(0, 0, 0);
            }

            try {
                DelimitedScanner ds = new DelimitedScanner(alignString, ",");

                // Tokens are split on commas and matched without regard to case; unknown tokens
                // are ignored and a later token on the same axis wins, so "middle,right" gives
                // vertical 8 and horizontal 3.
                while (ds.hasNext()) {
                    String currentToken = ds.next();

                    if (currentToken.equalsIgnoreCase("middle")) {
                        verticalAlign = 8;
                    } else if (currentToken.equalsIgnoreCase("top")) {
                        verticalAlign = 4;
                    } else if (currentToken.equalsIgnoreCase("bottom")) {
                        verticalAlign = 12;
                    } else if (currentToken.equalsIgnoreCase("left")) {
                        horizontalAlign = 1;
                    } else if (currentToken.equalsIgnoreCase("right")) {
                        horizontalAlign = 3;
                    } else if (currentToken.equalsIgnoreCase("center")) {
                        horizontalAlign = 2;
                    }
                }

                color = new Color(Integer.parseInt(ds.next()),
                        Integer.parseInt(ds.next()), Integer.parseInt(ds.next()));
            } catch (Exception e) {
            }
        }
    }
}
