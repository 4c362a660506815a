/*
 * Parses one tab-separated line into the fields of a timed overlay element. A line with fewer than
 * 10 or more than 12 columns leaves every default in place. Each numeric column is parsed on its
 * own, so a bad value keeps only that field's default.
 */
package com.wb.bdj.ime;

import com.wb.bdj.controller.fsm.MainMovieState;
import com.wb.bdj.util.DelimitedScanner;

import java.awt.Point;
import java.util.ArrayList;

public class ElementDefinition
{
	int index;

	String type = null;

	long startTime = 0;
	long endTime = 0;

	float volume = 0;
	String fileName = null;
	Point position = new Point(0, 0);
	String text = null;
	int layer = 0;
	/**
	 * Stays -999 when column 8 is missing or does not parse.
	 */
	int zIndex = -999;
	String font = null;
	boolean enabled = true;
	long delay = 0;

	MainMovieState movieState = null;

	public ElementDefinition(String src, int index, MainMovieState movieState)
	{
		this.index = index;
		this.movieState = movieState;

		ArrayList tokenList = new ArrayList();

		DelimitedScanner scanner = new DelimitedScanner(src, "\t");
		while(scanner.hasNext())
			tokenList.add(scanner.next().trim());

		// Ten columns are required; an 11th holds the enabled flag and a 12th the delay.
		if(tokenList.size() == 10 || tokenList.size() == 11 || tokenList.size() == 12)
		{
			type = (String) tokenList.get(0);

			try	{ startTime = ImeEngine.parseTimecode((String) tokenList.get(1)); }	catch(Exception ignore) {}
			try	{ endTime = ImeEngine.parseTimecode((String) tokenList.get(2)); }	catch(Exception ignore) {}

			// Column 3 is a file name for FP and PFP elements and a float volume for all other
			// types.
			if("FP".equals(type) || "PFP".equals(type))
			{
				fileName = (String) tokenList.get(3);
			}
			else
			{
				try	{ volume = Float.parseFloat((String) tokenList.get(3)); }	catch(Exception ignore) {}
			}

			// Both coordinates share one try, so a bad x also leaves y at 0, while a bad y keeps
			// the parsed x.
			try
			{
				position.x = Integer.parseInt((String) tokenList.get(4));
				position.y = Integer.parseInt((String) tokenList.get(5));
			}
			catch(Exception ignore) {}

			text = (String) tokenList.get(6);

			try	{ layer = Integer.parseInt((String) tokenList.get(7)); }	catch(Exception ignore) {}
			try	{ zIndex = Integer.parseInt((String) tokenList.get(8)); }	catch(Exception ignore) {}

			font = (String) tokenList.get(9);

			enabled = true;

			if(tokenList.size() > 10)
			{
				// If the column exists and is not empty, parse it as the enabled flag
				String enabledText = (String) tokenList.get(10);
				// A blank column keeps enabled true; otherwise only "true" in any case gives true,
				// so "yes" gives false.
				if(enabledText != null && (enabledText = enabledText.trim()).length() > 0)
					enabled = Boolean.valueOf((String) tokenList.get(10)).booleanValue();
			}

			if(tokenList.size() > 11)
			{
				try	{ delay = ImeEngine.parseTimecode((String) tokenList.get(11)); }	catch(Exception ignore) {}
			}
		}
	}
}
