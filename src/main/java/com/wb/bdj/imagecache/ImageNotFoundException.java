/*
 * Checked exception whose message is the name that could not be resolved.
 */
package com.wb.bdj.imagecache;

public class ImageNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public ImageNotFoundException(String name) {
		super(name);
	}
}
