/*
 * Text menu drawn with a bitmap font found by name in BitmapFontRegistry. The constructor and
 * updateText each resolve the font, wrap the text, copy the wrapped width and height into size,
 * and pass the text to setDisplayText when a bounding box exists. draw and drawAt save the clip
 * and composite, narrow the clip, place the text block by vertical alignment, then restore both.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.BitmapFontRegistry;
import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.logging.Log;
import com.wb.bdj.text.BitmapTextRenderer;
import com.wb.bdj.text.WrappedText;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Properties;

public class BitmapTextMenu extends TextMenu {
	private boolean laidOut = false;

	public BitmapTextMenu(String nodename, Menu p, Properties properties, MenuManager mgr) {		
		super(nodename, p, properties, mgr);
		
		//--------Create the bitmap font -------------
		// The font is named by the "<nodename>.bitmapFont" property
		
		String bitmapFont = properties.getProperty(nodename + ".bitmapFont");
		// A missing or blank property keeps the font the superclass set. An unknown name is logged
		// and leaves font null, so no text is wrapped below.
		if (bitmapFont != null) {
			bitmapFont = bitmapFont.trim();
			if(bitmapFont.length()>0) {
				font = BitmapFontRegistry.getBitmapFont(bitmapFont);
				if (font == null) {
					Log.logError("", "ERROR: bitmap font does not exist at line: " + nodename + ".bitmapFont=" + bitmapFont);			
				}	
			}
		}

		// populate the regular Menu fields with data
		if (size == null)
			size = new Dimension(0,0);
		
		String bitmapText = properties.getProperty(nodename + ".text");
		// Text is wrapped only when both a font and non-blank text exist.
		if(font!=null && bitmapText!=null) {
			bitmapText = bitmapText.trim();
			if(bitmapText.length()>0) {
				text = new WrappedText(font,bitmapText,boundingBox,true,false);
				if (text != null) {
					size.width = text.getWidth();
					size.height = text.getHeight();
				}
			}
		}
	
		if (boundingBox != null && text != null) {
			String tmpstr = text.getText();
			if (tmpstr != null && tmpstr.length() > 0) {
				setDisplayText(tmpstr, boundingBox, false);
			}
		}
		
		//Menu attributes that can be ignored on setDisplayText						
		String[] tempdata = {new String("bitmapFont"), new String("bitmapText"), new String("text")};
		ConfigurableObject.addIgnoreAttrstoHashtable(this.getClass(), tempdata);
	}
	
	/**
	 * Rebuilds font, text and size from explicit arguments, the same way the constructor does. An
	 * unknown font name sets font to null here without logging.
	 */
	public void updateText(String nodename, Menu p, String bitmapFont, String bitmapText2, Rectangle boundingBox2) {
		if (bitmapFont != null) {
			bitmapFont = bitmapFont.trim();
			if(bitmapFont.length()>0) {
				font = BitmapFontRegistry.getBitmapFont(bitmapFont);
			}
		}

		// populate the regular Menu fields with data
		if (size == null) {
			size = new Dimension(0,0);
		}
		
		if (font != null && bitmapText2 != null) {
			bitmapText2 = bitmapText2.trim();
			if (bitmapText2.length() > 0) {
				text = new WrappedText(font, bitmapText2, this.boundingBox, true, false);
				if (text != null) {
					size.width = text.getWidth();
					size.height = text.getHeight();
				}
			}
		}
		// boundingBox2 is stored only after the wrapping above, so the WrappedText was built
		// against the previous box; setDisplayText gets the new one.
		this.boundingBox = boundingBox2;
		if (this.boundingBox != null && this.text != null) {
			String tmpText = this.text.getText();
			if (tmpText != null && tmpText.length() > 0) {
				setDisplayText(tmpText, this.boundingBox, false);
			}
		}
	}
	
	// Draws the text, clipped to its bounding box when one is set
	void draw(GraphicsSurface g) {
		Rectangle tempDirtyRectangle, oldClip;
		Composite oldComposite;
		super.draw(g);
		// Empty text, or wrapped text of zero width or height, draws nothing beyond the
		// superclass.
		if((text!=null) && ("".equals(text.getText()) == false)) {
			if ((text.getWidth() <= 0) || (text.getHeight() <= 0)) {
				return;
			}
			layoutText();
			// The new clip is the box intersected with the saved clip, so drawing stays inside the
			// caller's clip, which is restored afterwards.
			oldClip = g.getClipBounds();
			if (boundingBox != null) {
				if (oldClip != null) {
					tempDirtyRectangle = new Rectangle(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height).intersection(oldClip);
				} else {
					tempDirtyRectangle = new Rectangle(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
				}
				g.setClip(tempDirtyRectangle);
			}
			
			oldComposite = g.getComposite();
			if(fixedWidth!=-1)
				g.setComposite(AlphaComposite.getInstance(((AlphaComposite)oldComposite).getRule(), fixedWidth));
			if (boundingBox != null) {
				int boxX = boundingBox.x;
				int boxY = boundingBox.y;
				// Example: with a box height of 100 and a text height of 40, case 8 gives boxY = y
				// + 30 and case 12 gives y + 60. Text as tall as the box or taller stays at the
				// top.
				switch (vAlign) {
				case 8:
					// vertically centered in the box
					if (boundingBox.height > text.getHeight()) {
						boxY = boundingBox.y + (boundingBox.height-text.getHeight())/2;
					}
					break;
				case 12:
					// aligned to the bottom of the box
					if (boundingBox.height > text.getHeight()) {
						boxY = boundingBox.y + (boundingBox.height-text.getHeight());
					}
					break;
				default:
					break;
				}
				font.drawBlock(g, text, boxX, boxY, new Dimension(boundingBox.width,boundingBox.height), vAlign, hAlign);
			} else {
				// With no box, the block is drawn at the menu's own x,y in an area exactly the
				// wrapped text's size.
				font.drawBlock(g, text, x, y, new Dimension(text.getWidth(),text.getHeight()), vAlign, hAlign);
			}
			g.setComposite(oldComposite);
			g.setClip(oldClip);
		}
	}
	
	/**
	 * Clips to a mergeW by mergeH rectangle at x+dx, y+dy. The text itself is still placed at the
	 * box or x,y without the offset. Unlike draw, it does not skip empty text.
	 */
	void drawAt(GraphicsSurface g, int dx, int dy, int mergeW, int mergeH) {
		Rectangle tempDirtyRectangle, oldClip;
		Composite oldComposite;
		Rectangle newClip;
		super.drawAt(g,dx,dy,mergeW,mergeH);
		if((text!=null) && (text.getWidth() > 0) && (text.getHeight() > 0)) {
			layoutText();
			oldClip = g.getClipBounds();
			newClip = new Rectangle(x+dx,y+dy,mergeW,mergeH);
			if (oldClip != null) {
				tempDirtyRectangle = newClip.intersection(oldClip);
			} else {
				tempDirtyRectangle = newClip;
			}
			g.setClip(tempDirtyRectangle);
			oldComposite = g.getComposite();
			if(fixedWidth!=-1)
				g.setComposite(AlphaComposite.getInstance(((AlphaComposite)oldComposite).getRule(), fixedWidth));
			if (boundingBox != null) {
				int boxX = boundingBox.x;
				int boxY = boundingBox.y;
				switch (vAlign) {
				case 8:
					// vertically centered in the box
					if (boundingBox.height > text.getHeight()) {
						boxY = boundingBox.y + (boundingBox.height-text.getHeight())/2;
					}
					break;
				case 12:
					// aligned to the bottom of the box
					if (boundingBox.height > text.getHeight()) {
						boxY = boundingBox.y + (boundingBox.height-text.getHeight());
					}
					break;
				default:
					break;
				}
				font.drawBlock(g, text, boxX, boxY, new Dimension(boundingBox.width,boundingBox.height), vAlign, hAlign);
			} else {
				font.drawBlock(g, text, x, y, new Dimension(text.getWidth(),text.getHeight()), vAlign, hAlign);
			}
			g.setComposite(oldComposite);
			g.setClip(oldClip);
		}
	}
	
	/**
	 * Returns an empty string rather than null when no text has been built.
	 */
	public String getStringText() {
		if (text != null) { 
			return text.getText();
		} else {
			return "";
		}
	}
	
	public BitmapTextRenderer getBFont() {
		return (BitmapTextRenderer)font;
	}
	
	public Rectangle getBoundingBox() {
		return boundingBox;
	}
	
	/**
	 * Only stores the box. Wrapping and size are not recomputed until updateText or updateLayout
	 * runs.
	 */
	public void setBoundingBox(Rectangle boundingBox2) {
		this.boundingBox = boundingBox2;
	}


	/**
	 * Does nothing in this class. draw and drawAt call it before setting the clip, so an override
	 * runs at that point.
	 */
	void layoutText() {
	}
	
	/**
	 * Needs a resolved font, which stays null when the font lookup failed.
	 */
	public Dimension getDimension(String textStr) {
		return font.measure(textStr);
	}
	
	public int getTextWidth() {
		return text.getWidth();
	}
	
	/**
	 * Re-applies the current text through setDisplayText and needs both a box and built text.
	 */
	void updateLayout()
	{
		if(boundingBox!=null && text!=null)
			setDisplayText(text.getText());
	}
}
