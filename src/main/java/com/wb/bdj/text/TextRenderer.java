/*
 * Defines the alignment flags and the measure, drawBlock and getLeading contract for renderers,
 * and measures joined segments with a kerning correction built on measure.
 */
package com.wb.bdj.text;

import com.wb.bdj.controller.foundation.GraphicsSurface;

import java.awt.Dimension;

public abstract class TextRenderer
{
	public TextRenderer()
	{
		super();
	}

	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_CENTER = 2;
	public static final int ALIGN_RIGHT = 3;

	/**
	 * Vertical flags sit above the bits used by horizontal values 1 to 3, so one of each can be
	 * ORed into one int; ALIGN_MIDDLE is 12.
	 */
	public static final int ALIGN_TOP = 1 << 2;
	public static final int ALIGN_BOTTOM = 8;
	public static final int ALIGN_MIDDLE = ALIGN_TOP|ALIGN_BOTTOM;

	public static final int ALIGN_JUSTIFY = 16;
	public static final int FLAG_32 = 32;
	public static final int FLAG_48 = FLAG_32|ALIGN_JUSTIFY;

	public abstract Dimension measure(String s);

	public abstract Dimension drawBlock(GraphicsSurface g, WrappedText t, int x, int y, Dimension block, int valign, int align);

	public abstract int getLeading();

	/**
	 * Empty segments are skipped and the first non-empty one adds its own width. Example with a
	 * bitmap renderer: a segment 10 wide ending in a glyph 6 wide with advance 1, then "b" 5 wide,
	 * gives kph (6+1+5)-6-5 = 1 and size 16.
	 */
	public int measureSegments(WrappedText.TextLine[] segs)
	{
		if (segs==null || segs.length<=0) return 0;
		char last='\0';
		int size=0;

		for(int x=0;x<segs.length;x++)
		{
			String t = segs[x].getText();
			if ("".equals(t)==false)
			{
				if (last=='\0')
					size = segs[x].width;
				else
				{
					char cur = t.charAt(0);
					// kerning between the previous segment's last char and this segment's first char
					int kph = measure(new String(new char[] { last, cur } )).width -
						measure(new String(new char[] { last }) ).width -
						measure(new String(new char[] { cur }) ).width;
					size += segs[x].width + kph;
				}
				last = t.charAt(t.length()-1);
			}
		}
		return size;
	}
}
