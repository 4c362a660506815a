package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.imagecache.ImageRegion;
import com.wb.bdj.info.DiscSetInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Properties;

/**
 * The <code>DiscIndicator</code> class adds an available disc selection function. 
 */
public class DiscIndicator extends Menu
{

	/**
	 * Names of the discs for which the second image is shown; none means always.
	 */
	public String[] discNames = null;

	/**
	 * Constructor.
	 *
	 * @param id Identifier of this menu.
	 * @param parent Parent menu. 
	 * @param properties Initial property set.
	 * @param manager Menu Manager that is managing this menu.
	 */
	public DiscIndicator(String id, Menu parent, Properties properties, MenuManager manager)
	{
		super(id, parent, properties, manager);
	}

	/**
	 * True when no disc names are configured, or when the current disc matches any of them. An
	 * empty array counts as no restriction.
	 */
	boolean hasAvailableDisc()
	{
		if (discNames == null || discNames.length == 0)
		{
			return true;
		}

		for (int i = 0; i < discNames.length; i++)
		{
			if (DiscSetInfo.isCurrentDisc(discNames[i]))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Renders this option object.
	 * @param canvas the rendering destination
	 */
	void draw(GraphicsSurface canvas)
	{
		int index = 0;
		ImageRegion[] img = getImages();

		if (hasAvailableDisc())
		{
			// Image 1 is used when a listed disc is current, image 0 otherwise. A missing image at
			// the chosen index draws nothing, with no fallback to the other.
			index = 1;
		}

		Rectangle prevClip = (Rectangle) canvas.getClip();
		Rectangle clip = null;
		Dimension menuSize = getSize();

		// setting Clip
		if (prevClip != null)
		{
			clip = prevClip.intersection(new Rectangle(x, y, menuSize.width, menuSize.height));
			canvas.setClip(clip);
		}
		else
		{
			canvas.setClip(new Rectangle(x, y, menuSize.width, menuSize.height));
		}

		// draw bgColor.
		if (bgColor != null)
		{
			Color oldColor = canvas.getColor();
			canvas.setColor(bgColor);
			canvas.fillRect(x, y, menuSize.width, menuSize.height);
			canvas.setColor(oldColor);
		}

		// draw background image.
		if (img != null && img.length > index && img[index] != null)
		{
			if (size == null)
			{
				// At ratio 1.0 the image is drawn at its own size. Any other ratio stretches it to
				// the menu size.
				if (bgScaleRatio == 1.0)
				{
					img[index].draw(canvas, x, y);
				}
				else
				{
					img[index].drawScaled(canvas, x, y, menuSize.width, menuSize.height);
				}
			}
			else
			{
				// Example: 400-wide image, ratio 1.5, size width 500 gives drawWidth = min(600,
				// 500) = 500 and a source width of 500/1.5 = 333.
				int drawWidth = Math.min((int) (img[index].getWidth() * bgScaleRatio), size.width);
				int drawHeight = Math.min((int) (img[index].getHeight() * bgScaleRatio), size.height);
				img[index].drawPart(canvas,
						x,
						y,
						drawWidth,
						drawHeight,
						0,
						0,
						(int) (drawWidth / bgScaleRatio),
						(int) (drawHeight / bgScaleRatio));
			}
			// SrcOver lets the children blend over the background.
			if (AlphaComposite.Src.equals(canvas.getComposite()))
				canvas.setComposite(AlphaComposite.SrcOver);
		}

		// All other drawing is relative to (x,y)
		canvas.translate(x, y);
		for (int i = 0; i < children.size(); i++)
		{
			MenuObject obj = (MenuObject) children.get(i);

			// Don't draw any menus which are suppressed
			if (obj instanceof Menu && ((Menu) obj).isSuppressed())
			{
			}
			else
			{
				obj.draw(canvas);
			}
		}

		// Undo the translation
		canvas.translate(-x, -y);

		// Restore the previous clip region
		canvas.setClip(prevClip);

	}

	void drawAt(GraphicsSurface canvas, int offsetX, int offsetY, int width, int height)
	{
		int index = 0;

		if (hasAvailableDisc())
		{
			index = 1;
		}

		// draw bgColor.
		Dimension menuSize = getSize();
		// Clamped to the menu edge. Example: width 1920, offsetX 1800, width 300 gives dw=120.
		int dw = (offsetX + width > menuSize.width) ? menuSize.width - offsetX : width;
		int dh = (offsetY + height > menuSize.height) ? menuSize.height - offsetY : height;

		if (bgColor != null && dw > 0 && dh > 0)
		{
			Color oldColor = canvas.getColor();
			canvas.setColor(bgColor);
			canvas.fillRect(x + offsetX, y + offsetY, dw, dh);
			canvas.setColor(oldColor);
		}

		// draw background image.
		ImageRegion[] img = getImages();
		if (img != null && img.length > index && img[index] != null)
		{
			if (dw > 0 && dh > 0)
			{
				if (bgScaleRatio == 1.0)
				{
					img[index].drawPart(canvas, x + offsetX, y + offsetY, dw, dh, offsetX, offsetY, dw, dh);
				}
				else
				{
					// Source offsets are divided by the ratio. Example: offsetX 300 at ratio 1.5
					// reads from source x=200.
					img[index].drawPart(canvas,
							x + offsetX,
							y + offsetY,
							dw,
							dh,
							(int) (offsetX / bgScaleRatio),
							(int) (offsetY / bgScaleRatio),
							(int) (dw / bgScaleRatio),
							(int) (dh / bgScaleRatio));
				}
			}
			if (AlphaComposite.Src.equals(canvas.getComposite()))
				canvas.setComposite(AlphaComposite.SrcOver);
		}

		canvas.translate(x, y);

		//Cliped Object bounds
		Rectangle cr = new Rectangle(offsetX, offsetY, width, height);
		for (int i = 0; i < children.size(); i++)
		{
			MenuObject obj = (MenuObject) children.get(i);

			// Don't draw any menus which are suppressed
			if (obj instanceof Menu && ((Menu) obj).isSuppressed())
			{

			}
			else
			{
				Dimension d = obj.getSize();
				// Children without a size are drawn unclipped.
				if (d == null) //draw only Objects which seems to not have their own size.
				{
					obj.draw(canvas);
				}
				else
				{
					Rectangle c =
						new Rectangle(obj.x, obj.y, d.width, d.height).intersection(cr);

					if (!c.isEmpty())
					{
						// Child menus get the visible part in their own coordinates. Other objects
						// are drawn whole under a clip set to the overlap, and the clip is
						// restored afterwards.
						if (obj instanceof Menu)
						{
							((Menu) obj).drawAt(canvas, c.x - obj.x, c.y - obj.y, c.width, c.height);
						}
						else
						{
							Shape sh = canvas.getClip();
							canvas.setClip(c);
							obj.draw(canvas);
							canvas.setClip(sh);
						}
					}
				}
			}
		}

		canvas.translate(-x, -y);

	}
}
