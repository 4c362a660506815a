/*
 * Renders text with an AWT font at a fixed line height. It measures with FontMetrics taken once in
 * the constructor from the scene's Graphics, so that scene must exist first. measure returns the
 * widest newline-separated line and lineHeight per line. drawBlock clips to the block, draws each
 * WrappedText line aligned within it, then restores the caller's clip.
 */
package com.wb.bdj.text;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.FontUtils;
import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.info.AudioInfo;
import com.wb.bdj.util.DelimitedScanner;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
* Renders text with a font and fixed line height.
*/
public class FontTextRenderer extends TextRenderer
{
	Font font = null;
	FontMetrics metrics = null;

	int lineHeight=0;

	public FontTextRenderer(String face, int height)
	{
		super();
		lineHeight=height;
		font = FontUtils.getFont(face,lineHeight,0);
		Graphics g = ApplicationController.scene.getGraphics();
		metrics = ((Graphics2D)g).getFontMetrics(font);
	}

	public int getLeading() { return 0; }

	public Dimension measure(String s)
	{
		int w=0,h=0;
		DelimitedScanner lines = new DelimitedScanner(s,"\n");
		while (lines.hasNext())
		{
			String line = lines.next();
			int t=metrics.stringWidth(line);
			if (w<t) w=t;
			h+=lineHeight;
		}

		return new Dimension(w,h);
	}

	public Dimension drawBlock(GraphicsSurface g, WrappedText t, int x, int y, Dimension block, int valign, int align)
	{
		int w=0;
		int yoff=0;
		ArrayList lines = t.getLines();

		Rectangle clip = g.getClipBounds();
		//init with drawing region
		Rectangle rc = new Rectangle(x,y,block.width,block.height);
		// With no existing clip the block itself becomes the clip; otherwise drawing stays inside
		// both.
		if (clip!=null)
			rc = clip.intersection(new Rectangle(x,y,block.width,block.height));
		g.setClip(rc);
		for (int i=0;i<lines.size();i++)
		{
			WrappedText.TextLine line = (WrappedText.TextLine)lines.get(i);

			if (line.width>w)
				w=line.width;
			//we drew too far so exit the loop
			if (yoff>block.height)
				break;

			// ALIGN_TOP is ORed in so each line sits at the top of its lineHeight-tall box,
			// whatever vertical flag align holds.
			FontUtils.drawAligned(g,line.getText(),new Rectangle(x,y+yoff,block.width,lineHeight),align|TextRenderer.ALIGN_TOP);
			// extra line spacing for Japanese
			yoff+=line.height+(AudioInfo.getLanguage().equals("jpn") ? 30 : 0);
		}
		// Restoring the saved clip, even when it is null, undoes the setClip above for later
		// drawing.
		g.setClip(clip);

		return new Dimension(w,yoff);
	}

	/** Returns the font used by the text. */
	public Font getFont() { return font; }
	
}
