package com.wb.bdj.imagecache;

import com.wb.bdj.controller.foundation.GraphicsSurface;

import java.awt.Image;
import java.awt.Rectangle;

/**
* Defines an image region from a composite foreground image. The instance keeps
* a reference to the source image and defines an area specified by source
* X and source Y offset and widths. The user must ensure that the extent values
* do not result in an error by sourcing from an area not available on the image.
*/
public class ImageRegion
{
	/**
	 * Member data declarations
	 */
	private Image image;
	protected String label;

	protected int sourceX;
	protected int sourceY;
	protected int width;
	protected int height;


	public ImageRegion(Image img, int sourceX, int sourceY, int sourceXExtent, int sourceYExtent)
	{
		this.image = img;
		this.label = "";
		this.sourceX = sourceX;
		this.sourceY = sourceY;

		// With a null image the region is an empty placeholder, and every draw method does
		// nothing.
		if(img == null)
		{
			// A placeholder that means don't render anything 
			this.width = 0;
			this.height = 0;
		}
		else
		{
			// The extents are inclusive pixel coordinates. For example, sx=10 and ex=19 give a
			// width of 10.
			this.width = sourceXExtent - sourceX + 1;
			this.height = sourceYExtent - sourceY + 1;
		}
	}


	public void draw(GraphicsSurface gs, int destX, int destY)
	{
		if(image != null)
		{
			// Source and destination rectangles are the same size, so the region is copied
			// unscaled.
			gs.drawImage(image, destX, destY, destX + width, destY + height, sourceX, sourceY, sourceX + width, sourceY + height, null);
		}
	}

	public void drawScaled(GraphicsSurface gs, int destX, int destY, int destWidth, int destHeight)
	{
		if(image != null)
		{
			// The whole region is stretched into destWidth x destHeight.
			gs.drawImage(image, destX, destY, destX + destWidth, destY + destHeight, sourceX, sourceY, sourceX + width, sourceY + height, null);
		}
	}

    public void drawClipped(GraphicsSurface gs, int destX, int destY, int cx, int cy, int cw, int ch )
    {
        if(image != null)
        {
            // The clip rectangle is in region-local coordinates. Only its overlap with
            // (0,0,width,height) is drawn, shifted by the overlap's offset from the clip origin.
            // Example: clip (-5,0,20,20) on a 10x10 region gives an overlap at x=0, so destX grows
            // by 5.
            Rectangle intersection = (new Rectangle(0, 0, getWidth(), getHeight())).intersection(new Rectangle(cx, cy, cw, ch));

            if( !intersection.isEmpty() )
            {
                destX += intersection.x - cx;
                destY += intersection.y - cy;
                gs.drawImage( image, destX, destY, destX + intersection.width, destY + intersection.height,
                              sourceX + intersection.x, sourceY + intersection.y, sourceX + intersection.x + intersection.width, sourceY + intersection.y + intersection.height, null);
            }
        }
    }



    /**
     * Draws only a partial extract of the region into the destination. The source selection parameters
     * are relative to this region's source position.
     * @param gs the destination GraphicsSurface
     * @param destX, destY destination position
     * @param destWidth, destHeight size at the destination
     * @param srcX, srcY source position
     * @param srcWidth, srcHeight source size
     */
    public void drawPart(GraphicsSurface gs, int destX, int destY, int destWidth, int destHeight, int srcX, int srcY, int srcWidth, int srcHeight)
    {
        if(image != null)
        {
            gs.drawImage(image, destX, destY, destX + destWidth, destY + destHeight, sourceX + srcX, sourceY + srcY, sourceX + srcX + srcWidth, sourceY + srcY + srcHeight, null);
        }
    }


	public Rectangle getBounds()
	{
		// The bounds are in source-image coordinates, not destination coordinates.
		return new Rectangle(sourceX, sourceY, width, height);
	}

	public String getLabel()
	{
		return label;
	}

	public int getRight()
	{
		return sourceX + width;
	}

	public int getBottom()
	{
		return sourceY + height;
	}

	public int getX()
	{
		return sourceX;
	}

	public int getY()
	{
		return sourceY;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("ImageRegion");
		sb.append("[");
		sb.append(label);
		sb.append(",");
		sb.append(sourceX);
		sb.append(",");
		sb.append(sourceY);
		sb.append(",");
		sb.append(width);
		sb.append(",");
		sb.append(height);
		sb.append("]");

		return sb.toString();
	}
}
