/*
 * Draws a bar whose width is the elapsed share of the menu's configured width.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.GraphicsSurface;

import java.util.Properties;

public class ProgressBarMenu extends Menu {

	private long duration = 1;

	private long elapsed = 0;
    public ProgressBarMenu( String id, Menu parent, Properties props, MenuManager man) {
        super( id, parent, props, man);
    }

    public void setDuration( long duration) {
        this.duration = duration;
     }

	public void setElapsed( long elapsed) {
		this.elapsed = elapsed;
	}

    void draw( GraphicsSurface surface) {
        if( duration > 0) {
            // Multiplying first keeps the fraction from truncating to zero: elapsed 30 of 120 on a
            // 400-wide bar gives 100. A duration of zero or less draws nothing.
            int w = (int)(elapsed*getSize().width/duration);
            drawAt( surface, x, y, w, getSize().height);
        }
    }

    void drawAt( GraphicsSurface surface, int x, int y, int w, int h) {
        if( duration > 0) {
            // The width passed in is replaced by the progress width.
            w = (int)(elapsed*getSize().width/duration);
            super.drawAt( surface, x, y, w, h);
        }
    }	
}
