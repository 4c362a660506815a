/*
 * Sets the fields of configurable objects from string attribute name and value pairs, by
 * reflection. setAttribute first checks a static per-class ignore list shared by all instances. It
 * then starts at the runtime class and walks up the class hierarchy, trying a one-String setter
 * and then a declared field of the same name. parseFieldValue splits comma-separated values for
 * array fields, and parseValue turns each string into a number, boolean, AWT geometry or color,
 * image region, menu object, state or controller. Every reflective failure is logged and not
 * rethrown.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.imagecache.ImageNotFoundException;
import com.wb.bdj.imagecache.ImageRegion;
import com.wb.bdj.logging.Log;
import com.wb.bdj.util.DelimitedScanner;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class ConfigurableObject
{

	/**
	 * Shown in parseValue's log messages and in toString.
	 */
	protected final String id;

	/**
	 * Maps a Class to an ArrayList of attribute names. Lookups use getClass(), so names registered
	 * for a superclass do not apply to its subclasses.
	 */
	private static Hashtable ignoreAttrs = new Hashtable();


	// =============================================================
	// Constructors

	public ConfigurableObject( String id)
	{
		this.id = id;
	}

	// =============================================================
	// public class methods

	/**
	 * Add attribute names that should be ignored for the given class
	 * 
	 * @param attrs an array of attribute names
	 */
	
	public static void addIgnoreAttrstoHashtable(Class clazz, String[] attrs )
	{
		// A null or empty array returns without creating an entry for the class.
		if (attrs == null || attrs.length == 0)
			return;
		ArrayList fields = (ArrayList)ignoreAttrs.get(clazz);
		if( fields == null ) {
			fields =  new ArrayList();
			ignoreAttrs.put(clazz,fields);
		}
		for (int i = 0; i < attrs.length; i++) {
			// Names are appended even if already present, which does not change the contains check
			// in setAttribute.
			fields.add(attrs[i]);
		}
	}

	protected void setAttribute( String attrName, String attrValue, MenuManager menuUtility)
	{
		try {
			ArrayList fields =  (ArrayList)ignoreAttrs.get(getClass());
			if( fields != null ) {
				if( fields.contains(attrName) )
					return;
			}

			Class c = this.getClass();
			// Stays true until a setter or field is set, or until the top of the hierarchy is
			// reached.
			boolean lastTry = true;

			// try a setter first, then the field, walking up the class hierarchy
			while ( lastTry ) {
				try {
					try {
						// The setter name upper-cases only the first character, so "zIndex" looks
						// for setZIndex(String). getDeclaredMethod finds only methods on c itself,
						// so inherited setters are found as the loop climbs.
						Method m = c.getDeclaredMethod( "set" + attrName.substring(0,1).toUpperCase() + attrName.substring(1), String.class );
						m.invoke( this, attrValue );

						lastTry = false;
					} catch (NoSuchMethodException e) { 

						// With no setter on c, a field declared on c is tried before moving to the
						// superclass. A subclass field therefore wins over a superclass setter.
						Field f = c.getDeclaredField( attrName );

						// No setAccessible call is made, so a field this class may not access
						// raises IllegalAccessException, which is logged below.
						f.set( this, parseFieldValue( attrName, f, attrValue, menuUtility ) );

						lastTry = false;
					}
				} catch (NoSuchFieldException e2) {
					// Object's superclass is null, so the search ends there with an error log.
					if ( c.getSuperclass() == null ) {
						lastTry = false;

						Log.logError( this, "No such field "+ this.getClass().getName() + "." + attrName);
					} else {
						c = c.getSuperclass();
					}
				}
			}
		} catch (IllegalArgumentException e1) {
			// These catches end the whole attempt and leave the attribute unchanged. The caller
			// never sees an exception.
			Log.logError( this, "Illegal Argument "+ this.getClass().getName() + "." + attrName);
		} catch (IllegalAccessException e1) {
			Log.logError( this, "Illegal Access "+ this.getClass().getName() + "." + attrName);
		} catch (InvocationTargetException e) {
			Log.logError( this, "Illegal Target "+ this.getClass().getName() + "." + attrName);
		} catch (SecurityException e) {
			Log.logError( this, "SecurityException "+ this.getClass().getName() + "." + attrName);
		}
	}

	private Object parseFieldValue( String attrName, Field attrField, String attrValue, MenuManager menuUtility)
	{
		Class c = attrField.getType();

		if ( c.isArray() ) {
			// For an int[] field, "1,2,3" gives three strings, each parsed to an Integer, which
			// Array.set unwraps into the int array.
			DelimitedScanner scanner = new DelimitedScanner( attrValue, "," );
			List list = new ArrayList();
			
			while (scanner.hasNext()) 
				list.add( scanner.next() );

			if ( list.size() > 0 ) {
				Object retVal = Array.newInstance( c.getComponentType(), list.size() );

				for ( int i = 0; i < list.size(); i++ )
					Array.set( retVal, i, parseValue( attrName, c.getComponentType(), (String) list.get(i), menuUtility ));

				return retVal;
			} else {
				// A value with no elements yields null, not a zero-length array.
				return null;
			}
		} else {
			return parseValue( attrName, c, attrValue, menuUtility );
		}
	}

	/**
	 * Branch order matters. MenuObject types are checked before BDJState, and any other
	 * non-primitive type falls through to a controller lookup. Primitives not listed, such as char
	 * or short, return null.
	 */
	protected Object parseValue( String attrName, Class c, String attrValue, MenuManager menuUtility)
	{
		// Map 'primitives' to objects

		if ( String.class.equals( c ) ) {
			return attrValue;
		} else if (double.class.equals(c) || Double.class.equals( c ) ) {
			try { 
				// A malformed number is logged at debug level and yields zero, so the field is set
				// to 0 rather than left as it was.
				return new Double( attrValue ); 
			} catch (NumberFormatException e) {
				Log.logDebug( this, "Invalid arguments for Double variable : "+ id + "." + attrName + "=" + attrValue );
				return new Double(0);
			}
		} else if (int.class.equals(c) || Integer.class.equals( c ) ) {
			try { 
				return new Integer( attrValue ); 
			} catch (NumberFormatException e) {
				Log.logDebug( this, "Invalid arguments for Integer variable : "+ id + "." + attrName + "=" + attrValue );
				return new Integer(0);
			}
		} else if (long.class.equals(c) || Long.class.equals( c ) ) {
			try { 
				return new Long( attrValue ); 
			} catch (NumberFormatException e) {
				Log.logDebug( this, "Invalid arguments for Long variable : "+ id + "." + attrName + "=" + attrValue );
				return new Long(0);
			}
		} else if (float.class.equals(c) || Float.class.equals( c ) ) {
			try { 
				return new Float( attrValue );
			} catch (NumberFormatException e) {
				Log.logDebug( this, "Invalid arguments for Float variable : "+ id + "." + attrName + "=" + attrValue );
				return new Float(0);
			}
		} else if (boolean.class.equals(c) || Boolean.class.equals( c ) ) {
			// Only "true", ignoring case, gives true; any other text gives false.
			return Boolean.valueOf( attrValue );
		} else if ( Dimension.class.equals(c) ) {
			DelimitedScanner scanner = new DelimitedScanner( attrValue, "," );
			try {
				// "640,480" gives Dimension(640, 480). Parts beyond the second are never read, and
				// any parse failure returns null.
				return new Dimension( Integer.parseInt( scanner.next() ), Integer.parseInt( scanner.next() ) );
			} catch (Exception e) {
				Log.logDebug( this, "Invalid arguments for Dimension variable : "+ id + "." + attrName + "=" + attrValue );
				return null;
			}
		} else if ( Point.class.equals(c) ) {
			DelimitedScanner scanner = new DelimitedScanner( attrValue, "," );
			try { 
				return new Point( Integer.parseInt( scanner.next() ), Integer.parseInt( scanner.next() ) );
			} catch (Exception e) {
				Log.logDebug( this, "Invalid arguments for Point variable : "+ id + "." + attrName + "=" + attrValue );
				return null;
			}
		} else if ( Rectangle.class.equals(c) ) {
			DelimitedScanner scanner = new DelimitedScanner( attrValue, "," );
			try { 
				// Parts are read in the order x, y, width, height.
				return new Rectangle( Integer.parseInt( scanner.next() ), Integer.parseInt( scanner.next() ), Integer.parseInt( scanner.next() ), Integer.parseInt( scanner.next() ) );
			} catch (Exception e) {
				Log.logDebug( this, "Invalid arguments for Ractangle variable : "+ id + "." + attrName + "=" + attrValue );
				return null;
			}
		} else if ( Color.class.equals( c ) ) {
			DelimitedScanner scanner = new DelimitedScanner( attrValue, "," );
			try { 
				// Four parts are read as red, green, blue, alpha. If this throws for any reason, a
				// fresh scanner rereads the value from its start as three RGB parts.
				return new Color( Integer.parseInt( scanner.next() ), Integer.parseInt( scanner.next() ), Integer.parseInt( scanner.next() ), Integer.parseInt( scanner.next() ) );
			} catch (Exception e) {
				// fall back to RGB without alpha
				try {
					DelimitedScanner rgbScanner = new DelimitedScanner( attrValue, "," );
					return new Color( Integer.parseInt( rgbScanner.next() ), Integer.parseInt( rgbScanner.next() ), Integer.parseInt( rgbScanner.next() ) );
				} catch (Exception rgbError) {
					Log.logDebug( this, "Invalid arguments for Color variable : "+ id + "." + attrName + "=" + attrValue );
					return null;
				}
			}
		} else if ( ImageRegion.class.equals(c) ) {
			try { 
				// On a loader miss, the value is treated as a menu id. A Menu is wrapped and
				// stored in the loader under that name, so later lookups of the same name hit
				// directly.
				return menuUtility.loader.getRegion( attrValue );
			} catch(ImageNotFoundException ime) {
				//	 we may have a menu identifier at this point
				MenuObject object = menuUtility.getMenuObject( attrValue );

				if ( object != null && object instanceof Menu ) {
					ImageRegion ir = new MenuImageRegion((Menu)object);

					menuUtility.loader.putRegion( attrValue, ir );

					return ir;
				} else {
					Log.logError( this, "ERROR: NoSuchImageRegion: "+ id + "." + attrName + "=" + attrValue );

					return null;
				}
			}
		} else if (MenuObject.class.isAssignableFrom(c) && menuUtility != null ) {
			// With a null menuUtility, MenuObject types skip this branch and reach the null return
			// below.
			return menuUtility.getMenuObject( attrValue ); 
		} else if (BDJState.class.isAssignableFrom(c)) {
			return BdjStateManager.getInstance().getState(attrValue );
		} else if ( c.isPrimitive() || menuUtility == null ) {
			return null;
		} else {
			// Any other reference type is resolved as a controller by its name.
			return menuUtility.getController( attrValue );
		}
	}

	public String toString()
	{
		// For an id "main", this gives the Class's toString, which starts with "class ", followed
		// by "[main]".
		return this.getClass().toString() + "[" + id + "]";
	}
}
