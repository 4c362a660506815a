/*
 * Draws a menu button from one or two image pieces per state, sized to the button. Text can be
 * drawn over the pieces using a bitmap font or an OTF font. The constructor reads properties keyed
 * by the button id: size, text, position, font, character limit, masking and the OTF flag. From
 * these it builds a text menu and, when masking or a limit is configured, a second text menu. At
 * draw time the second menu shows asterisks or a truncated copy, so the real text in the first
 * menu is not overwritten. setSize keeps both text menus' boxes in step with the button.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.imagecache.ImageRegion;
import com.wb.bdj.logging.Log;
import com.wb.bdj.util.DelimitedScanner;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Properties;

public class DynamicallyAssembledMenuButton extends MenuButton {
	/**
	 * Each array holds one or two regions. With two, the second is drawn flush at the right edge,
	 * and the first fills the remaining width to its left.
	 */
	ImageRegion[] pieces; 
	ImageRegion[] statePieces;
	ImageRegion[] disabledPieces;
	/**
	 * A value of -1 means no limit. Only a positive value enables the asterisk cap and the
	 * truncation branch in draw.
	 */
	int maxCharCount = -1;
	boolean textMasked = false;
	
	protected String textAPos = "";
	boolean usesOtfFont = false;
	protected String otfFontColor = "";
	
	/**
	 * textMenu holds the real text. maskedTextMenu is created from the same properties and only
	 * shows derived strings, so it exists only when masking or a positive limit is set.
	 */
	TextMenu textMenu = null;
	TextMenu maskedTextMenu = null;
	
	// disable button but still display
	boolean  disableButDisplay = false;
	private String ddReturnVal ; 

    /**
     * Stays -1 unless the OTF path runs, which sets it from the fontSize property or to 24.
     */
    int fontSize = -1;
	
	public DynamicallyAssembledMenuButton(String id, Menu parent, Properties childProps, MenuManager menuManager) {
		super(id, parent, childProps, menuManager);
		
		// Expects "width,height", for example "300,40" gives 300x40. If the property is missing, a
		// number is bad or a value is absent, the exception is swallowed and the size from the
		// superclass is kept.
		String rawSize = childProps.getProperty(id + ".size");
		try {
			DelimitedScanner ds = new DelimitedScanner(rawSize, ",");
			size = new Dimension(Integer.parseInt(ds.next()), Integer.parseInt(ds.next()));
		} catch (Exception e) {
		}
		
		String textAssemble = childProps.getProperty(id + ".textAssemble");
		textAPos = childProps.getProperty(id + ".textAssemblePosition");
        String fontName = childProps.getProperty(id + ".fontAssemble");
        String sMaxCharCount = childProps.getProperty(id + ".textAssembleCharMax");
        
        // A missing or blank value keeps -1. A value that does not parse is logged and reset to
        // -1.
        if (sMaxCharCount != null) {
            sMaxCharCount = sMaxCharCount.trim();
            if (sMaxCharCount.length() > 0) {
                try {
                    maxCharCount = Integer.parseInt(sMaxCharCount);
                } catch (NumberFormatException nfe) {
                    Log.logError(this, "ERROR parsing " + id + ".textAssembleCharMax=" + sMaxCharCount);
                    maxCharCount = -1;
                }
            }
        }
        
        String sTextMasked = childProps.getProperty(id + ".textMasked");
        
        if (sTextMasked != null) {
            sTextMasked = sTextMasked.trim();
            if (sTextMasked.length() > 0) {
                // Boolean.valueOf is true only for "true" in any case, so any other non-blank
                // value leaves masking off.
                textMasked = Boolean.valueOf(sTextMasked);
            }
        }
        
		// The bitmap text path runs only when fontAssemble is non-blank; otherwise textMenu stays
		// null unless the OTF path below sets it.
		if ((fontName != null) && (fontName.trim().length() != 0)) {
			Properties textChildProps = new Properties();
			// The child text menu's id is the button id plus "text", for example "play" gives
			// "playtext"; all child properties are keyed by it.
			String textId = id + "text";
			textChildProps.setProperty(textId + ".name", textId);
			// The text takes the parent menu's z-index so it is layered with the button it belongs
			// to.
			textChildProps.setProperty(textId + ".zIndex", "" + getParent().getZIndex());
			textChildProps.setProperty(textId + ".bitmapFont", fontName);
			
			if ((textAssemble != null) && (textAssemble.trim().length() > 0)) {
				textChildProps.setProperty(textId + ".text", textAssemble);
			}
			if ((textAPos != null) && (textAPos.trim().length() != 0)) {
				textChildProps.setProperty(textId + ".position", textAPos.trim());
			} else {
				textChildProps.setProperty(textId + ".position", "0,0");
			}
			
			textMenu = new BitmapTextMenu(textId, null, textChildProps, null);
			// The text box covers the whole button, using the size known at construction; setSize
			// later updates it.
			textMenu.boundingBox = new Rectangle(0, 0, getSize().width, getSize().height);
			
			textMenu.vAlign = 8;
			textMenu.hAlign = 2;
			
            // Built from the same properties, so the masked or truncated copy uses the same font,
            // position and alignment as the real text.
            if (textMasked || (maxCharCount > 0))
                maskedTextMenu = new BitmapTextMenu(textId, null, textChildProps, null);
		} else {
			textMenu = null;
		}
		
		// onscreen keyboards
		
        String bUsedOtfFontProp = childProps.getProperty(id + ".bUsedOTFFont");
        if (bUsedOtfFontProp != null) {
            bUsedOtfFontProp = bUsedOtfFontProp.trim();
            if (bUsedOtfFontProp.length() > 0) {
                if ("true".equalsIgnoreCase(bUsedOtfFontProp) ) {
                    usesOtfFont = true;
                    
                    String rawFontSize = childProps.getProperty(id + ".fontSize");
                    
                    try {
                        // A missing property makes parseInt throw as well, so both a missing and a
                        // bad size fall back to 24.
                        fontSize = Integer.parseInt(rawFontSize);
                    } catch (Exception e) {
                        fontSize = 24;
                    }
                    
                    Properties textChildPropsOtf = new Properties();
                    String textIdOtf = id + "text";
                    textChildPropsOtf.setProperty(textIdOtf + ".name", textIdOtf);
                    textChildPropsOtf.setProperty(textIdOtf + ".zIndex", "" + getParent().getZIndex());
                    textChildPropsOtf.setProperty(textIdOtf + ".fontSize", "" + fontSize);
                    
                    if ((textAssemble != null) && (textAssemble.trim().length() > 0))
                        textChildPropsOtf.setProperty(textIdOtf + ".text", textAssemble);
                    if ((textAPos != null) && (textAPos.trim().length() != 0)) {
                        textChildPropsOtf.setProperty(textIdOtf + ".position", textAPos.trim());
                    } else {
                        textChildPropsOtf.setProperty(textIdOtf + ".position", "0,0");
                    }

                    // With no textBoundingBox, the box defaults to the button size, for example
                    // "0,0,300,40" for a 300x40 button.
                    String textBoundingBox = childProps.getProperty(id + ".textBoundingBox");
                    if ((textBoundingBox == null) || ("".equals(textBoundingBox))) {
                        textChildPropsOtf.setProperty(textIdOtf + ".boundingBox", "0,0," + getSize().width + "," + getSize().height);
                    } else {
                        textChildPropsOtf.setProperty(textIdOtf + ".boundingBox", textBoundingBox);
                    }
                    
                    textMenu = new OtfFontTextMenu(textIdOtf, null, textChildPropsOtf, null);
                    
                    textMenu.vAlign = 8;
                    textMenu.hAlign = 2;
                    
                    // The colour string is passed to the text menu as read and may be null.
                    otfFontColor = childProps.getProperty(id + ".fontColor");
                    
                    ((OtfFontTextMenu) textMenu).setFontColor(otfFontColor);
                    
                    if (textMasked || (maxCharCount > 0))
                        maskedTextMenu = new OtfFontTextMenu(textIdOtf, null, textChildPropsOtf, null);
                    
                   } else {
                       usesOtfFont = false;
                   }
             }
           }
		
		// Registers these attribute names in the ignore list for this class.
		ConfigurableObject.addIgnoreAttrstoHashtable(getClass(), new String[] { 
				"textAssemble", "textAssemblePosition", "fontAssemble", "textAssembleCharMax", "textMasked", "bUsedOTFFont" });
	}

	/**
	 * The button state picks the piece array: pieces when normal, statePieces when focused,
	 * disabledPieces when actioned. Any other state draws no background, but text is still drawn
	 * below.
	 */
	void draw(GraphicsSurface g) {
		if (isState(MENUBUTTON_NORMAL)) {
			if (pieces != null) {
				if(pieces.length == 2) {
					// Example: width 200 with a 20-pixel right piece gives left = 180. The first
					// 180 pixels of piece 0 are drawn at x, and piece 1 is drawn at x + 180.
					int left = getSize().width - pieces[1].getWidth();
					if(pieces[0] != null) {
						pieces[0].drawPart(g, x, y, left, size.height, 0, 0, left, size.height);
					}
					if(pieces[1] != null) {
						pieces[1].draw(g, x + left, y);
					}
				}
				else if(pieces.length == 1) {
					if(pieces[0] != null) {
						pieces[0].drawPart(g, x, y, size.width, size.height, 0, 0, size.width, size.height);
					}
				}
			}
		}
		else if (isState(MENUBUTTON_FOCUSED)) {
			if(statePieces != null) {
				if(statePieces.length == 2) {
					int left = size.width - statePieces[1].getWidth();
					if(statePieces[0] != null) {
						statePieces[0].drawPart(g, x, y, left, size.height, 0, 0, left, size.height);
					}
					if(statePieces[1] != null) {
						statePieces[1].draw(g, x + left, y);
					}
				}
				else if(statePieces.length == 1) {
					if(statePieces[0] != null) {
						statePieces[0].drawPart(g, x, y, size.width, size.height, 0, 0, size.width, size.height);
					}
				}
			}
		}
		else if (isState(MENUBUTTON_ACTIONED)) {
		    if (disabledPieces != null) {
                if (disabledPieces.length == 2) {
                    int left = size.width - disabledPieces[1].getWidth();
                    if (disabledPieces[0] != null) {
                        disabledPieces[0].drawPart(g, x, y, left, size.height, 0, 0, left, size.height);
                    }
                    if (disabledPieces[1] != null) {
                        disabledPieces[1].draw(g, x + left, y);
                    }
                } else if (disabledPieces.length == 1) {
                    if (disabledPieces[0] != null) {
                        disabledPieces[0].drawPart(g, x, y, size.width, size.height, 0, 0, size.width, size.height);
                    }
                }
            }
			
		}

		// The text menus draw relative to the button origin. Translating back at the end is needed
		// so later drawing on the same surface is not shifted.
		if (textMenu != null) {
			g.translate(x, y);
			
            if (textMasked && (maskedTextMenu != null)) {
                // draw * * *
                String nastica = "";
                // One asterisk per character, capped at a positive limit. For example, an
                // 8-character entry with a limit of 5 shows "*****".
                int len = textMenu.getStringText().length();
                if ((maxCharCount > 0) && (len > maxCharCount))
                    len = maxCharCount;
                for (int i = 0; i < len; ++i)
                    nastica += "*";
                TextMenu tm = maskedTextMenu;
                tm.setDisplayText(nastica);
                tm.draw(g);
            } else if ((textMenu.getStringText().length() > maxCharCount) && (maskedTextMenu != null)) {
                // draw truncated text ...
                maskedTextMenu.setDisplayText(textMenu.getStringText().substring(0, maxCharCount) + " ...");
                // This branch is reached only with masking off, so maskedTextMenu exists because
                // the limit is positive. The first maxCharCount characters are kept and " ..." is
                // appended, so "Chapter Twelve" with a limit of 5 shows "Chapt ...".
                maskedTextMenu.draw(g);
            } else {
                // draw full text
                textMenu.draw(g);
            }
			
			g.translate(-x, -y);
		}
	}

	/**
	 * Sets only the real text; the masked or truncated display is derived from it on each draw.
	 * Without a text menu the call does nothing.
	 */
	public void setTextAssembleString(String text) {
		if (textMenu != null) {
			textMenu.setDisplayText(text);
		}
	}
	/**
	 * Returns the real text, not the asterisk or truncated form, or null when no text menu was
	 * built.
	 */
	public String getTextAssembleString() {
		if (textMenu != null) {
			return textMenu.getStringText();
		}
		return null;
	}
	
	/**
	 * This flag is only stored and returned here; the draw in this class does not read it.
	 */
	public boolean isDisableButDisplay() {
		return disableButDisplay;
	}
	public void setDisableButDisplay(boolean disableButDisplay) {
		this.disableButDisplay = disableButDisplay;
	}
	
	public String getDDReturnVal() {
		return ddReturnVal;
	}
	public void setDDReturnVal(String returnVal) {
		ddReturnVal = returnVal;
	}
	
	/**
	 * Copies the new width and height into each text menu's bounding box when it has one, or
	 * otherwise into its size, so text alignment follows the resized button.
	 */
	public void setSize(Dimension size) {
		super.setSize(size);
		
		if (maskedTextMenu != null) {
			if (maskedTextMenu.boundingBox != null) {
				 maskedTextMenu.boundingBox.width = size.width;
				 maskedTextMenu.boundingBox.height = size.height;
			} else {
				maskedTextMenu.size = new Dimension(size.width, size.height);
			}
		}
		if (textMenu != null) {
			if (textMenu.boundingBox != null) {
				 textMenu.boundingBox.width = size.width;
				 textMenu.boundingBox.height = size.height;
			} else {
				textMenu.size = new Dimension(size.width, size.height);
			}
		}

		
	}
   
}
