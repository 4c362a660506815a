/*
 * Draws and measures text from a bitmap font described by a comma-separated stream. The
 * constructor parses that stream once. It loads each referenced image a single time, maps code
 * points to Glyph regions of those images, and reads the line height and leading. The draw and
 * measure methods walk text character by character, treating a backslash, "u" and four hex digits
 * as one glyph, and stack lines at height plus leading. clear releases the loaded images.
 */
package com.wb.bdj.text;

import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.imagecache.ImageCache;
import com.wb.bdj.imagecache.ImageLoader;
import com.wb.bdj.imagecache.ImageRegion;
import com.wb.bdj.logging.Log;
import com.wb.bdj.util.DelimitedScanner;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BitmapTextRenderer extends TextRenderer
{
	private String name;
	/**
	 * Integer code point to Glyph; a later line defining the same code replaces the earlier glyph.
	 */
	HashMap glyphs=new HashMap();
	/**
	 * One loaded Image per path string, so glyphs on the same sheet share it.
	 */
	HashMap images=new HashMap();

	int leading=0,height=0;

	public int getLeading() { return leading; }

	/**
	 * A seven-field line defines a glyph (code, image path, x, y, w, h, advance), a two-field line
	 * sets leading and height, and any other field count is ignored.
	 */
	public BitmapTextRenderer(String n, Component c, InputStream is, ImageLoader loader) throws IOException
	{
		super();
		this.name = n;
		BufferedReader br = new BufferedReader (new InputStreamReader(is));
		String s = "";
		MediaTracker tracker = new MediaTracker(c);
		while (( s = br.readLine()) != null)
		{
			ArrayList tk = new ArrayList();
			DelimitedScanner scn = new DelimitedScanner(s,",");
			while( scn.hasNext())
				tk.add(scn.next().trim());
			if (tk.size()==7)
			{
				// Only the first four characters of the code field are read, as hex; this parse is
				// outside the try, so a bad code throws out of the constructor.
				int code = Integer.parseInt(((String)tk.get(0)).substring(0,4),16);
				String path = (String)tk.get(1);
				int x,y,w,h,o;
				try
				{
					x = Integer.parseInt((String)tk.get(2));
					y = Integer.parseInt((String)tk.get(3));
					w = Integer.parseInt((String)tk.get(4));
					h = Integer.parseInt((String)tk.get(5));
					o = Integer.parseInt((String)tk.get(6));
				}
				catch (Exception e)
				{
					Log.logException(this,e);
					// A bad numeric field skips only this glyph; reading goes on with the next
					// line.
					continue;
				}

				Image im = (Image)images.get(path);
				if (im==null)
				{
					im = loader.loadImage(path);
					images.put(path,im);
					// The image's hash code is the tracker ID, so waitForID blocks for this one
					// image; an interrupted wait is ignored and the image is kept.
					tracker.addImage(im,im.hashCode());
					try
					{
						tracker.waitForID(im.hashCode());
						ImageCache.trackLoaded(im);
					}
					catch (InterruptedException e)
					{
						/* do nothing */
					}
					tracker.removeImage(im,im.hashCode());
				}
				Glyph g = new Glyph(im,x,y,w,h,o);

				glyphs.put(new Integer(code),g);
			}
			else if (tk.size()==2)
			{
				try
				{
					leading = Integer.parseInt((String)tk.get(0));
					height = Integer.parseInt((String)tk.get(1));
				}
				catch (Exception e)
				{
					Log.logException(this,e);
				}
			}
		}
		br.close();
	}

	/**
	 * Returns the widest x extent reached (alignment offset included) and a height of line count
	 * times height plus leading.
	 */
	public Dimension drawBlock(GraphicsSurface g, WrappedText t, int x, int y, Dimension block, int valign, int align)
	{
		int w=0;
		int yoff=0,xoff=0;
		ArrayList lines = t.getLines();
		for (int i=0;i<lines.size();i++)
		{
			xoff=0;
			WrappedText.TextLine line = (WrappedText.TextLine)lines.get(i);

			// Figure out alignment
			if (block!=null && block.width>0)
			{
				switch(align)
				{
					case ALIGN_LEFT: xoff = 0; break;
					// Example: block width 100 and line width 40 give xoff 30; a null or
					// zero-width block leaves every line at 0.
					case ALIGN_CENTER: xoff = (block.width-line.width)/2; break;
					case ALIGN_RIGHT: xoff = (block.width - line.width); break;
				}
			}

			for (int j=0;j<line.getText().length();j++)
			{
				// Escaped character: a backslash, 'u' and four hex digits
				Glyph gl = null;
				int extch = line.getText().indexOf("\\u",j);
				// indexOf searches from j, so this holds only when an escape starts exactly at j.
				if (extch!=-1 && j>=extch)
				{
					try
					{
						int c = Integer.parseInt(line.getText().substring(extch+2,extch+6),16);
						gl = (Glyph)glyphs.get(new Integer(c&0xffff));
					}
					catch (Exception e)
					{
						Log.logError(this,"ERROR parsing bitmap text: "+line);
					}
					// With the loop's j++ this skips all six characters of the escape, even when
					// parsing failed.
					j+=5;
				}
				else
				{
					char c = line.getText().charAt(j);
					gl = (Glyph)glyphs.get(new Integer(((int)c)&0xffff));
				}

				if (gl!=null)
				{
					gl.draw(g,x+xoff,y+yoff);
					// Every glyph, the last one included, moves the pen by width plus advance.
					xoff+=gl.getWidth()+gl.advance;

					// track the widest line
					if (w<xoff) w=xoff;
				}
			}
			yoff += height + leading;
		}

		return new Dimension(w,yoff);
	}

	/**
	 * Same walk as drawBlock, but splits its own string on newlines and draws each line
	 * left-aligned at x.
	 */
	public Dimension drawText(GraphicsSurface g, String s, int x, int y)
	{
		int w=0;
		int yoff=0,xoff=0;
		DelimitedScanner lines = new DelimitedScanner(s,"\n");
		while (lines.hasNext())
		{
			String line = lines.next();
			xoff=0;
			for (int j=0;j<line.length();j++)
			{
				// Escaped character: a backslash, 'u' and four hex digits
				Glyph gl = null;
				int extch = line.indexOf("\\u",j);
				if (extch!=-1 && j>=extch)
				{
					try
					{
						int c = Integer.parseInt(line.substring(extch+2,extch+6),16);
						gl = (Glyph)glyphs.get(new Integer(c&0xffff));
					}
					catch (Exception e)
					{
						Log.logError(this,"ERROR parsing bitmap text: "+line);
					}
					j+=5;
				}
				else
				{
					char c = line.charAt(j);
					gl = (Glyph)glyphs.get(new Integer(((int)c)&0xffff));
				}


				if (gl!=null)
				{
					gl.draw(g,x+xoff,y+yoff);
					xoff+=gl.getWidth()+gl.advance;

					// track the widest line
					if (w<xoff) w=xoff;
				}
			}
			yoff += height + leading;
		}

		return new Dimension(w,yoff);
	}

	/**
	 * Unlike drawing, the last character of a line adds no advance. So "ab" measures
	 * width(a)+advance(a)+width(b).
	 */
	public Dimension measureText(String s, int x, int y)
	{
		int w=0;
		int yoff=0,xoff=0;
		DelimitedScanner lines = new DelimitedScanner(s,"\n");
		while (lines.hasNext())
		{
			String line = lines.next();
			xoff=0;
			for (int j=0;j<line.length();j++)
			{
				// an escaped character (a backslash, 'u' and four hex digits) is one glyph, as drawn
				Glyph gl = null;
				if (line.startsWith("\\u",j))
				{
					try
					{
						gl = (Glyph)glyphs.get(new Integer(Integer.parseInt(line.substring(j+2,j+6),16)&0xffff));
					}
					catch (Exception e) {}
					j+=5;
				}
				else
					gl = (Glyph)glyphs.get(new Integer(((int)line.charAt(j))&0xffff));
				if (gl!=null)
				{
					xoff+=gl.getWidth();
					if (j!=line.length()-1)
						xoff+=gl.advance;

					// track the widest line
					if (w<xoff) w=xoff;
				}
			}
			yoff += height + leading;
		}

		return new Dimension(w,yoff);
	}

	/**
	 * Afterwards the glyph map is null.
	 */
	public void clear()
	{
		if (glyphs!=null)
		{
			glyphs.clear();
			glyphs=null;
		}
		if (images.size()>0)
		{
			for (Iterator it = images.values().iterator();it.hasNext();)
			{
				Image im = (Image)it.next();
				ImageCache.releaseImage(im);
			}
			images.clear();
		}
	}

	/**
	 * Region of a font image; advance is the extra spacing added after the glyph's width.
	 */
	class Glyph extends ImageRegion
	{
		int advance=0;

		public Glyph(Image i, int x, int y, int w, int h, int a)

		{
			super(i,x,y,w,h);
			advance=a;
		}
	}

	public String getName() { return this.name; }

	public Dimension measure(String s)
	{
		return measureText(s,0,0);
	}
}
