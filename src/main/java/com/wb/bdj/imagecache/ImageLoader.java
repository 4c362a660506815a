package com.wb.bdj.imagecache;

import java.awt.Image;

/**
* An interface that loads a composite image by its file name.
*
* See {@link ImageCache#loadRegions(Component component, InputStream is, ImageLoader ils)}
*/
public interface ImageLoader
{
	/**
	 * Returns the image for a file name from the list. The cache calls this once per file name.
	 */
	Image loadImage(String filename);
}
