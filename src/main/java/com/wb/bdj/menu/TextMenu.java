/*
 * Base for menus that show wrapped text in an optional bounding box, with alignment codes and a
 * cached size. Subclasses supply the layout. The text setters build a WrappedText from the font,
 * clear the cached size and call layoutText, and the alignment setters lay out again at once.
 */
package com.wb.bdj.menu;

import com.wb.bdj.text.TextRenderer;
import com.wb.bdj.text.WrappedText;
import com.wb.bdj.util.DelimitedScanner;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Properties;

public abstract class TextMenu extends Menu {
    Rectangle boundingBox = null;
    protected int vAlign = 4, hAlign = 1;
    float fixedWidth = -1.0f;
	boolean wrapEnabled=false;
    TextRenderer font = null;
    WrappedText text = null;

    protected TextMenu( String id, Menu parent, Properties props, MenuManager man) {
        super( id, parent, props, man);

        // Read as x,y,w,h; a value that fails to parse leaves the box null, and getSize then falls
        // back to the text's own size.
        String strBBox = props.getProperty( id + ".boundingBox");
        if( strBBox != null && (strBBox = strBBox.trim( )).length( ) > 0) {
            DelimitedScanner s = new DelimitedScanner( strBBox, ",");
            try {
                boundingBox = new Rectangle( Integer.parseInt( s.next( ).trim()), Integer.parseInt( s.next( ).trim()),
                    Integer.parseInt( s.next( ).trim()), Integer.parseInt( s.next( ).trim()));
            } catch(Exception e) {
                boundingBox = null;
            }
        }

        ConfigurableObject.addIgnoreAttrstoHashtable( getClass( ), new String[ ]{"boundingBox"});
    }    

    public void setVAlignment( String vAlignment) {
        // Vertical codes are top 4, middle 8 and bottom 12; anything else, null included, means
        // top.
        if( "top".equalsIgnoreCase( vAlignment))
            vAlign = 4;
        else if( "middle".equalsIgnoreCase( vAlignment))
            vAlign = 8;
        else if( "bottom".equalsIgnoreCase( vAlignment))
            vAlign = 12;
        else
            vAlign = 4;
    }

    public void setHAlignment(String hAlignment) {
        // Horizontal codes are left 1, center 2 and right 3; anything else means left.
        if( "left".equalsIgnoreCase( hAlignment))
            hAlign = 1;
        else if( "center".equalsIgnoreCase( hAlignment))
            hAlign = 2;
        else if( "right".equalsIgnoreCase( hAlignment))
            hAlign = 3;
        else
            hAlign = 1;
    }

    public void setDisplayText(String displayText) {
        // Without a font nothing changes. With one, the menu's own box is used with exactFit on
        // and line contraction off.
        if( font != null) {
            setDisplayText( new WrappedText( font, displayText, boundingBox,true,false));
        }
    }

    public void setDisplayText( String displayText, Rectangle boundingBox, boolean exactFit) {
        WrappedText text = null;
        // A box passed in wins over the menu's own. Without a font nothing changes, since
        // createText returns null and the setter below then returns early.
        if(boundingBox != null)
            text = createText(displayText, boundingBox, exactFit, false);
        else 
            text = createText(displayText, this.boundingBox, exactFit, false);
        setDisplayText(text);
    }

    public void setDisplayText( WrappedText displayText) {
        // With a font set, a null text clears the current text but keeps the cached size and skips
        // layout.
        if( font != null) {
        	text = displayText;
        	if( text != null) {
        		size = null;
        		layoutText( );
        	}
        }
    }


    public abstract String getStringText( );

    public Rectangle getBoundingBox( ) {
        return boundingBox;
    }

    public void setBoundingBox( Rectangle boundingBox) {
        this.boundingBox = boundingBox;
        updateLayout( );
    }

    public Dimension getSize( ) {
        // The size stays cached until setDisplayText clears it, and setBoundingBox does not clear
        // it. Without a bounding box, text must be set.
        if( size == null) {
            if( boundingBox == null)
                size = new Dimension( text.getWidth( ), text.getHeight( ));
            else
                size = new Dimension( boundingBox.width, boundingBox.height);
        }
        return size;
    }

    abstract void updateLayout( );

    WrappedText createText( String s, Rectangle boundingBox, boolean exactFit, boolean contractLines ) {
        if(font != null)
            return new WrappedText( font, s, boundingBox, exactFit, contractLines);
        else
            return null;
    }
    
    WrappedText createText( String s, TextRenderer font, Rectangle boundingBox, boolean exactFit, boolean contractLines ) {
        return new WrappedText( font, s, boundingBox, exactFit, contractLines);
    }
    
    abstract void layoutText( );

    public abstract Dimension getDimension( String text );
    public abstract int getTextWidth();
    
    void setVAlign( int align) {
        vAlign = align;
        layoutText( );
    }

    void setHAlign( int align) {
        hAlign = align;
        layoutText( );
    }

    void setVHAlign( int vAlign, int hAlign) {
        this.vAlign = vAlign;
        this.hAlign = hAlign;
        layoutText( );
    }
}
