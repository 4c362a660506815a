/*
 * Keeps a static map from font alias to BitmapFontObject, filled from a properties file whose keys
 * take the form alias.attribute. loadConfig parses the file, groups each attribute under the text
 * before its first dot, then loads only the fonts flagged loadOnAppStart. getBitmapFont reads from
 * the map, loadAll loads every entry, and unloadAll disposes each entry and empties the map, so
 * fonts must be configured again before use.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.text.BitmapTextRenderer;
import com.wb.bdj.logging.Log;
import com.wb.bdj.util.FileUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class BitmapFontRegistry {
	private static final HashMap fonts = new HashMap();
	
	public static void loadConfig(final String configFileName) {
		
		Properties properties = new Properties();
		
		// A missing file is skipped without logging and other errors are logged; either way the
		// loops below still run on whatever properties were read, possibly none.
		try {
		    InputStream in = FileUtil.openInputStream(configFileName);
	        properties.load(in);
	        in.close();
		}
		catch (FileNotFoundException fnfe) {
            // do nothing
        }
        catch (Exception e) {
            Log.logDebug("", "ERROR in BitmapFontFactory.init(): " + e.toString());
            Log.logException("", e);
        }

        for(Iterator i = properties.keySet().iterator(); i.hasNext();) {
        	String key = (String)i.next();
        	String value = properties.getProperty(key).trim();
        	int dotPosition = key.indexOf('.');
        	// Keys with no dot, or with a dot in first position, are ignored; for example
        	// "title.size" gives alias "title" and attribute "size", and "a.b.c" gives attribute
        	// "b.c".
        	if (dotPosition > 0) {
        		String aliasName = key.substring(0, dotPosition);
        		// Looking up the alias first means a repeated loadConfig call passes further
        		// attributes to an alias already registered instead of creating a new object.
        		BitmapFontObject rmpBitmapFontObject = (BitmapFontObject) fonts.get(aliasName);
        		if (rmpBitmapFontObject == null) {
        			rmpBitmapFontObject = new BitmapFontObject(aliasName, configFileName);	
        		}
        		rmpBitmapFontObject.setAttribute(key.substring(dotPosition + 1), value, null);
        		fonts.put(aliasName, rmpBitmapFontObject);
        	}
        }
        
        // This covers every registered font, including those added by earlier loadConfig calls.
        for(Iterator i = fonts.values().iterator(); i.hasNext();) {
        	BitmapFontObject rmpBitmapFontObject = (BitmapFontObject) i.next();
        	if (rmpBitmapFontObject.loadOnAppStart) rmpBitmapFontObject.load();
        }
	}
	
	/**
	 * Retrieve the BitmapFont object indicated by the given UI
	 * alias.
	 * 
	 * @param uiAlias  The alias used to identify the font.
	 * @return         The named font.
	 */
	public static BitmapTextRenderer getBitmapFont(String uiAlias) 
	{
		// An unknown alias yields null.
		return fonts.get(uiAlias) != null ? ((BitmapFontObject)fonts.get(uiAlias)).getBitmapFont() : null;
	}
	
	public static void loadAll()
	{
		for(Iterator i = fonts.values().iterator(); i.hasNext();) {
			BitmapFontObject rmpBitmapFontObject = (BitmapFontObject) i.next();
			rmpBitmapFontObject.load();
		}
	}
	
	public static void unloadAll()
    {
        for(Iterator i = fonts.values().iterator(); i.hasNext();)
        {
            BitmapFontObject rmpBitmapFontObject = (BitmapFontObject) i.next();
            rmpBitmapFontObject.dispose();
        }
        fonts.clear();
    }
}
