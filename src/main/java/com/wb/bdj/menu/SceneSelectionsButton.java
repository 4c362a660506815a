/*
 * A menu button that shows its chapter number through a bitmap text menu, a logo while selected
 * and a faded look in the normal state. setFont creates the text menu; draw lays out its text once
 * and paints it at the button's position; getSize grows to cover the logo and text. The selected
 * flag is held here and set through setButtonState.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.imagecache.ImageRegion;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Properties;

public class SceneSelectionsButton extends MenuButton {
    protected int chapterNum = 0;
    protected int chapterText = 0;
    private boolean selected;
    protected ImageRegion currentChapterLogo = null;
    protected Point currentLogoPost = new Point( 0, 0);
    private BitmapTextMenu chapterTextMenu = null;
    protected Rectangle chapterTxtRect = null;
    private boolean textDrawn = false;

    protected float normalAlpha = 1.0f;

    protected SceneSelectionsButton( String id, Menu parent, Properties props, MenuManager man) {
        super( id, parent, props, man);
    }

    public void setFont( String font) {
        // A chapterText of 0 means chapterNum is shown.
        chapterText = chapterText == 0? chapterNum : chapterText;
        chapterTextMenu = new BitmapTextMenu( "Chapter_Text_" + getId(), null, new Properties( ), null);
        chapterTextMenu.updateText( id, parent, font, Integer.toString( chapterText), null);
        // Vertical 12 and horizontal 2 are TextMenu's bottom and center codes.
        chapterTextMenu.setVHAlign( 12, 2);
    }

    void draw( GraphicsSurface surface) {
        Composite oldAlpha = surface.getComposite();
        // The faded composite is used only in the normal state with normalAlpha below 1, and the
        // same test decides whether the old composite is put back at the end.
        if( this.isState(MENUBUTTON_NORMAL) && normalAlpha < 1.0f)
            surface.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, normalAlpha));
        super.draw( surface);

        if( chapterTextMenu != null) {
            // Layout happens only on the first draw, using chapterTxtRect when set; later changes
            // to chapterNum or the rect are not laid out again.
            if( !textDrawn) {
                if ( chapterTxtRect != null)
                    chapterTextMenu.setBoundingBox( chapterTxtRect);

                chapterText = chapterText == 0? chapterNum : chapterText;
                chapterTextMenu.setDisplayText( Integer.toString( chapterText), chapterTxtRect, false);
                textDrawn = true;
            }
            // The text menu draws at its own origin, so the surface is moved to the button's
            // position and moved back afterwards.
            surface.translate( x, y);
            chapterTextMenu.draw( surface);
            surface.translate( -x, -y);
        }

        if( selected && currentChapterLogo != null)
            currentChapterLogo.draw( surface, x + currentLogoPost.x, y + currentLogoPost.y);
        if( this.isState(MENUBUTTON_NORMAL) && normalAlpha < 1.0f)
        	surface.setComposite(oldAlpha);
    }

    int getChapterNum( ) {
        return chapterNum;
    }

    public Dimension getSize( ) {
        // A cached size is returned as is. Otherwise, e.g., a 100x40 base with a 30x30 logo at
        // (80,10) gives 110x40.
        if( size != null)
            return size;

        // grow to cover the chapter logo and the chapter text
        int h = super.getSize().height, w = super.getSize().width;
        if ( currentChapterLogo != null ) {
            h = Math.max(
                h,
                currentLogoPost.y + currentChapterLogo.getHeight( )
            );

            w = Math.max(
                w,
                currentLogoPost.x + currentChapterLogo.getWidth( )
            );
        }

        if(chapterTextMenu != null && chapterTxtRect != null)
        {
            h = Math.max(h, chapterTxtRect.y + chapterTextMenu.getSize().height);
            w = Math.max(w, chapterTxtRect.x + chapterTextMenu.getSize().width);
        }

        return  new Dimension( w, h);
    }

    /*
     * Keeps the selected flag locally instead of passing it on.
     */

    public void setButtonState(int flag, boolean toggle) {
        // Flag 4 only decides whether draw paints the logo; this method never passes it to the
        // base class.
        if( flag == 4)
            selected = toggle;
        else
            super.setButtonState( flag, toggle);
    }
}
