/*
 * Breaks text into TextLine rows that fit a bounds rectangle, measuring every piece through a
 * TextRenderer. setText clears the rows and starts height at the renderer's leading. layout then
 * splits on newlines and spaces, and starts a new row when a word would overflow. It also splits
 * words wider than the bounds, and optionally stops with "..." or at the height limit. width and
 * height end as the widest row and the summed row heights plus leadings.
 */
package com.wb.bdj.text;

import com.wb.bdj.util.DelimitedScanner;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

public class WrappedText
{
	String text;
	/**
	 * Returned as-is by getLines and getLayoutLines, so callers see this live list.
	 */
	final ArrayList lines = new ArrayList();

	private int width=0,height=0;
	private Rectangle bounds;
	final TextRenderer renderer;
	boolean stopAtHeight=false;
	boolean ellipsize=false;

	public ArrayList getLayoutLines() { return this.lines; }

	public WrappedText(TextRenderer r, String t, Rectangle bounds, boolean stopAtHeight, boolean ellipsize)
	{
		this.renderer=r;
		this.bounds=bounds;
		this.stopAtHeight=stopAtHeight;
		this.ellipsize=ellipsize;
		if(t==null) this.text="";
		else this.text=t;
		setText(this.text);
	}

	/**
	 * A run of text with its measured size; append recomputes width through measureSegments so
	 * kerning at the join counts, and keeps the taller height.
	 */
	public static class TextLine
	{
		private String text="";
		int width,height;
		private TextRenderer renderer;

		public TextLine(TextRenderer r, String s)
		{
			this.renderer=r;
			this.text=s;
			Dimension d = r.measure(s);
			this.height=d.height;
			this.width=d.width;
		}

		public String getText() { return this.text; }

		public void append(String s)
		{
			TextLine tmp = new TextLine(this.renderer,s);
			width = renderer.measureSegments(new TextLine[] { this, tmp });
			text += s;

			height = Math.max(height,tmp.height);
		}

		public void append(TextLine line)
		{
			width = renderer.measureSegments(new TextLine[] { this, line });
			text += line.text;
			height = Math.max(height,line.height);
		}
	}

	public ArrayList getLines() { return lines; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }

	/**
	* Returns un-wrapped text
	*/
	public String getText() { return text; }

	/**
	* This is the main routine that lays out a block of text.
	*/
	public void layout(String t)
	{
		// Without usable bounds nothing wraps: all text joins the first row and width and height
		// become that row's size, replacing the leading start.
		if (renderer==null || bounds==null || bounds.width==0 || bounds.height==0)
		{
			if (lines.size()>0)
			{
				((TextLine)lines.get(0)).append(t);
			}
			else
			{
				TextLine ln = new TextLine(renderer,t);
				lines.add(ln);
			}
			width = ((TextLine)lines.get(0)).width;
			height = ((TextLine)lines.get(0)).height;
			return;
		}

		// Remainder of a split word; it is laid out before the next word and joined without a
		// space.
		String carry="";

		TextLine ell = new TextLine(renderer,"...");
		TextLine spc = new TextLine(renderer," ");
		TextLine hyphen = new TextLine(renderer,"-");

		TextLine line = new TextLine(renderer,"");

		DelimitedScanner lns = new DelimitedScanner(t,"\n");

		// Each newline-separated piece ends by flushing its row, so an empty input line still
		// yields an empty row.
		while (lns.hasNext())
		{
			DelimitedScanner words = new DelimitedScanner(lns.next()," ");
			while (words.hasNext() || carry.equals("")==false)
			{
				String sw=null;
				if (carry.equals(""))
					sw=words.next();
				else
					sw=carry;

				// Ellipsis applies when row, space, word and "..." overflow the width and one more
				// row would pass bounds.height; the two leadings cancel, so the test is
				// line.height + max(word, ellipsis) + height.
				TextLine word = new TextLine(renderer,sw);

				// Do "Ellipsize"
				if (ellipsize && renderer.measureSegments(new TextLine[] { line, spc, word, ell }) > bounds.width && line.height+renderer.getLeading()+Math.max(word.height,ell.height)+height-renderer.getLeading() > bounds.height)
				{
					//test for a partial insert...
					if (renderer.measureSegments(new TextLine[] { line, spc, ell }) <= bounds.width)
					{
						// Appends the longest prefix of the word that still fits, followed by
						// "...".
						for (int x=0;x<sw.length();x++)
						{
							TextLine tw = new TextLine(renderer,sw.substring(0,x+1));
							if (renderer.measureSegments(new TextLine[] { line, spc, tw }) > bounds.width)
							{
								line.append(" "+sw.substring(0,x)+"...");
								break;
							}
						}
					}
					else
						line.append("...");

					// After this row is added the method returns and any remaining text is
					// dropped.
					this.lines.add(line);
					this.width = Math.max(this.width,line.width);
					this.height += line.height+renderer.getLeading();

					// pack up and return, we're out of room
					return;
				}
				else if (word.width>bounds.width)
				{
					// check size, if buffer overflows -> push onto the stack
					if (renderer.measureSegments(new TextLine[] { line, spc, new TextLine(renderer,sw.substring(0,1)), hyphen })>bounds.width)
					{
						this.lines.add(line);
						this.width=Math.max(this.width,line.width);
						this.height+=line.height+renderer.getLeading();
						line = new TextLine(renderer,"");
					}

					// check string, size and drop a letter at a time onto buffer, cause it ain't gonna fit
					int x=0;
					// Finds the first prefix that overflows together with a hyphen. For example,
					// if "abc" plus a hyphen overflows, "ab" goes on the row and "c" onward is
					// carried; the appended text starts with a space even on an empty row.
					for (x=0;x<sw.length();x++)
					{
						if ((renderer.measureSegments(new TextLine[] { line, spc, new TextLine(renderer,sw.substring(0,x+1)), hyphen }))>bounds.width)
						{
							line.append(" "+sw.substring(0,x)+(endsInLatin(sw)?"-":""));
							carry = sw.substring(x,sw.length());
							break;
						}
					}
					if (x>sw.length())
					{
						line.append(" "+sw.substring(0,sw.length())+(endsInLatin(sw)?"-":""));
						carry="";
					}
				}
				else
				{
					// if buffer overflows -> push onto the stack
					if (renderer.measureSegments(new TextLine[] { line, spc, word })>bounds.width)
					{
						// check to see if we can stop laying out at this height
						if (stopAtHeight && height > bounds.height)
						{
							// doesn't fit, shove one out for some appearance
							this.lines.add(line);
							this.width=Math.max(this.width,line.width);
							this.height+=line.height+renderer.getLeading();
							// Returning here drops the word that did not fit and all text after
							// it.
							return;
						}
						else
						{
							// fit, create new line and hold on to it
							this.lines.add(line);
							this.width=Math.max(this.width,line.width);
							this.height+=line.height+renderer.getLeading();
							// The word that overflowed starts the new row on its own.
							line = new TextLine(renderer,sw);
						}
					}
					else
					{
						if (carry.equals(""))
						{
							if ("".equals(line.getText()))
								line.append(word);
							else
							{
								line.append(spc);
								line.append(word);
							}
						}
						else
						{
							// Carried text continues a split word, so no space is put before it.
							line.append(word);
						}
					}

					carry="";
				}
			}

			// flush the line if there is one
			this.lines.add(line);
			this.width=Math.max(this.width,line.width);
			this.height+=line.height+renderer.getLeading();
			line = new TextLine(renderer,"");
		}
	}

	/**
	* Calls the layout of new text
	*/
	public void setText(String t)
	{
		lines.removeAll(lines);
		// Starting at one leading means n rows total leading plus each row's height plus its
		// leading.
		height=renderer.getLeading();
		width=0;
		layout (t);
	}
	
	public Dimension getSize() { return new Dimension(width,height); }
	
	private static boolean endsInLatin(String s)
	{
		if (s.charAt(s.length()-1)>'\u0460')
			return false;
		return true;
	}
}
