package com.wb.bdj.controller.foundation;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;

/**
 * Wraps drawing onto one shared 1920x1080 offscreen image and records the union of the areas
 * drawn. On dispose the area is reported to ScreenRenderer, so only that part is copied to the
 * screen.
 */
public class GraphicsSurface
{
    // Keeps track of the active graphics context
    private static GraphicsSurface current = null;
    private Graphics2D graphics = null;
    
    // Pointer to the offscreen image that buffers all drawing
    protected static Image offscreenImage = null;
    
    // Tracks the dirty region of this graphics context
    Rectangle dirtyRect = null;
    
    // Tracks the current translation offset
    private int offsetX = 0;
    private int offsetY = 0;
    
    // Reference to the shared ScreenRenderer
    private final ScreenRenderer dirtyTracker;

    // Creates a new surface that draws into the shared offscreen image
    public GraphicsSurface(ScreenRenderer dirtyTracker)
    {
        // The most recently constructed surface becomes current, and dispose resets it to null.
        current = this;
        // The image is created once and shared by every surface. Each surface gets its own
        // Graphics on it.
        if (offscreenImage == null)
        {
            // The offscreen image is fixed at 1920x1080
            offscreenImage = ApplicationController.scene.createImage(1920, 1080);
        }
        
        // Obtain a reference to the offscreen image's graphics surface
        graphics = (Graphics2D) offscreenImage.getGraphics();
        
        // Save the reference to our shared ScreenRenderer object
        this.dirtyTracker = dirtyTracker;
    }

    /**
     * Creates the image without a surface. The static getGraphics dereferences offscreenImage
     * unchecked, so this or the constructor must run first.
     */
    public static void initImage()
    {  
        if (offscreenImage == null)
        {
            // The offscreen image is fixed at 1920x1080
            offscreenImage = ApplicationController.scene.createImage(1920, 1080);
        }
    }
    
    // Marks this context's dirty region
    private void markDirty(Rectangle rectangle)
    {
        // Return if requested to mark dirty with a null rectangle
        if (rectangle == null) return;
        
        // Adjust for the current translation offset
        Rectangle offsetRect = new Rectangle(
                rectangle.x + offsetX, rectangle.y + offsetY,
                rectangle.width, rectangle.height);

        // Get the graphics clip
        Rectangle clip = (Rectangle)graphics.getClip();
        // The clip is in translated coordinates. Shifting it by the offset lets it be compared
        // with offsetRect in image coordinates.
        if (clip != null)
        {
            clip.x += offsetX;
            clip.y += offsetY;
        }
        
        // Mark dirty as appropriate
        if (clip == null || (clip != null && clip.intersects(offsetRect)))
        {
            // A drawing entirely outside the clip marks nothing, and with no clip everything
            // counts. The whole area is added, not just its clipped part. For example, (0,0,10,10)
            // and (20,0,10,10) give (0,0,30,10).
            if (dirtyRect == null || !dirtyRect.contains(offsetRect))
            {
                if (dirtyRect == null)
                {
                    dirtyRect = offsetRect;
                }
                else
                {
                    dirtyRect = dirtyRect.union(offsetRect);
                }
            }
        }
    }

    public Composite getComposite()
    {
        // Return the graphics composite
        if (graphics != null)
        {
            return graphics.getComposite();
        }
        return null;
    }

    public GraphicsConfiguration getDeviceConfiguration()
    {
        // Return the configuration of the underlying graphics device
        if (graphics != null)
        {
            return graphics.getDeviceConfiguration();
        }
        return null;
    }
    
    public void setComposite(Composite comp)
    {
        // Set the alpha composite of this graphics context
        if (graphics != null)
        {
            graphics.setComposite(comp);
        }
    }

    public void clearRect(int x, int y, int width, int height)
    {
        // Clear the specified rectangle
        if (graphics != null)
        {
            markDirty(new Rectangle(x, y, width, height));
            graphics.clearRect(x, y, width, height);
        }
    }

    /**
     * Narrows the existing clip. It marks nothing dirty.
     */
    public void clipRect(int x, int y, int width, int height)
    {
        // Set the rectangular clip
        if (graphics != null)
        {
            graphics.clipRect(x, y, width, height);
        }
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy)
    {
        // Copy the specified area by the given distance
        if (graphics != null)
        {
            // Only the destination changes, so only the destination area is marked.
            markDirty(new Rectangle(x + dx, y + dy, width, height));
            graphics.copyArea(x, y, width, height, dx, dy);
        }
    }

    /**
     * The returned Graphics draws into the same image without dirty tracking.
     */
    public Graphics create()
    {
        // Return a copy of this graphics context
        if (graphics != null)
        {
            return graphics.create();
        }
        return null;
    }

    /**
     * Hands the accumulated area to the shared renderer, which copies it on its next flush. A null
     * area means nothing was drawn.
     */
    public void dispose()
    {
        // Release the graphics context now that rendering is complete
        if (graphics != null)
        {
            graphics.dispose();
            current = null;

            // Report the rendered bounded area to the shared renderer
            dirtyTracker.markDirty(dirtyRect);
        }
    }

    /**
     * Gets the region that has been marked dirty by drawing on this surface.
     * @return the dirty region, or null if nothing was drawn
     */
    public Rectangle getDirtyRect()
    {
        return dirtyRect;
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver observer)
    {
        // Draw the specified image to the offscreen image
        if (graphics != null)
        {
            // Mark the bounding region of image as dirty
            markDirty(new Rectangle(x, y,
                    img.getWidth(null), img.getHeight(null)));

            return graphics.drawImage(img, x, y, observer);
        }
        return false;
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor,
            ImageObserver observer)
    {
        // Draw the specified image to the offscreen image
        if (graphics != null)
        {
            // Mark the bounding region of image as dirty
            markDirty(new Rectangle(x, y,
                    img.getWidth(null), img.getHeight(null)));

            return graphics.drawImage(img, x, y, bgcolor, observer);
        }
        return false;
    }

    /**
     * x2/y2 are corner coordinates. For example, (10,10,110,60) marks a 100x50 area.
     */
    public boolean drawImage(Image img, int x1, int y1, int x2, int y2,
            ImageObserver observer)
    {
        // Draw the specified image to the offscreen image
        if (graphics != null)
        {
            // Mark the bounding region of image as dirty
            markDirty(new Rectangle(x1, y1, x2-x1, y2-y1));

            return graphics.drawImage(img, x1, y1, x2, y2, observer);
        }
        return false;
    }

    public boolean drawImage(Image img, int x1, int y1, int x2, int y2,
            Color bgcolor, ImageObserver observer)
    {
        // Draw the specified image to the offscreen image
        if (graphics != null)
        {
            // Mark the bounding region of image as dirty
            markDirty(new Rectangle(x1, y1, x2-x1, y2-y1));

            return graphics.drawImage(img, x1, y1, x2, y2, bgcolor, observer);
        }
        return false;
    }

    /**
     * The dirty area comes from the destination corners only. The source corners just select the
     * pixels.
     */
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
            int sx1, int sy1, int sx2, int sy2, ImageObserver observer)
    {
        // Draw the specified image to the offscreen image
        if (graphics != null)
        {
            // Mark the bounding region of image as dirty
            markDirty(new Rectangle(dx1, dy1, dx2-dx1, dy2-dy1));

            return graphics.drawImage(img, dx1, dy1, dx2, dy2,
                    sx1, sy1, sx2, sy2, observer);
        }
        return false;
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
            int sx1, int sy1, int sx2, int sy2, Color bgcolor,
            ImageObserver observer)
    {
        // Draw the specified image to the offscreen image
        if (graphics != null)
        {
            // Mark the bounding region of image as dirty
            markDirty(new Rectangle(dx1, dy1, dx2-dx1, dy2-dy1));

            return graphics.drawImage(img, dx1, dy1, dx2, dy2,
                    sx1, sy1, sx2, sy2, bgcolor, observer);
        }
        return false;
    }

    /**
     * The +1 covers both end pixels, so (5,5)-(5,9) marks a 1x5 area.
     */
    public void drawLine(int x1, int y1, int x2, int y2)
    {
        // Draw this line onto the offscreen image
        if (graphics != null)
        {
            // Mark the bounding region of line as dirty
            markDirty(new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2-x1)+1, Math.abs(y2-y1)+1));

            graphics.drawLine(x1, y1, x2, y2);
        }
    }
    
    public void drawString(String s, int x, int y)
    {
        // Draw this string onto the offscreen image
        if (graphics != null)
        {
            // Mark the bounding region of the text as dirty
            FontMetrics fm = graphics.getFontMetrics();
            // y is the text baseline, so the box starts ascent pixels above it. With ascent 20 and
            // height 26 at y=100, rows 80 to 105 are marked.
            markDirty(new Rectangle(x, y - fm.getAscent(), fm.stringWidth(s), fm.getHeight()));
            graphics.drawString(s, x, y);
        }
    }

    public boolean hitsClip(int x, int y, int width, int height)
    {
        return graphics.hitClip(x, y, width, height);
    }

    public void fillRect(int x, int y, int width, int height)
    {
        // Draw this rectangle onto the offscreen image buffer
        if (graphics != null)
        {
            // Mark the bounding region of rectangle as dirty
            markDirty(new Rectangle(x, y, width, height));

            graphics.fillRect(x, y, width, height);
        }
    }

    /**
     * Marks the full bounding box, including the rounded corners that stay unfilled.
     */
    public void fillRoundRect(int x, int y, int width, int height,
            int arcWidth, int arcHeight)
    {
        // Fill this round rectangle onto the offscreen image buffer
        if (graphics != null)
        {
            // Mark the bounding region of rectangle as dirty
            markDirty(new Rectangle(x, y, width, height));

            graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
    }

    public Shape getClip()
    {
        // Return the clipping area for this graphics context
        if (graphics != null)
        {
            return graphics.getClip();
        }
        return null;
    }

    public Rectangle getClipBounds()
    {
        // Return the bounding rectangle of the current clipping area
        if (graphics != null)
        {
            return graphics.getClipBounds();
        }
        return null;
    }

    public Color getColor()
    {
        // Return the color for drawing primitives in the graphics context
        if (graphics != null)
        {
            return graphics.getColor();
        }
        return null;
    }

    public Font getFont()
    {
        // Get the font for drawing text in the graphics context
        if (graphics != null)
        {
            return graphics.getFont();
        }
        return null;
    }

    public FontMetrics getFontMetrics(Font f)
    {
        // Get the font metrics for a font
        if (graphics != null)
        {
            return graphics.getFontMetrics(f);
        }
        return null;
    }

    public FontMetrics getFontMetrics()
    {
        // Get the font metrics for the current graphics context font
        if (graphics != null)
        {
            return graphics.getFontMetrics();
        }
        return null;
    }

    /**
     * Clips are given in translated coordinates, which markDirty converts using the offset.
     */
    public void setClip(Shape clip)
    {
        // Set the graphics context clip
        if (graphics != null)
        {
            graphics.setClip(clip);
        }
    }

    public void setClip(int x, int y, int width, int height)
    {
        // Set the graphics context clip
        if (graphics != null)
        {
            graphics.setClip(x, y, width, height);
        }
    }

    public void setColor(Color c)
    {
        // Set the graphics context color
        if (graphics != null)
        {
            graphics.setColor(c);
        }
    }

    public void setFont(Font font)
    {
        // Set the graphics context font
        if (graphics != null)
        {
            graphics.setFont(font);
        }
    }

    public void setPaintMode()
    {
        // Set the graphics context into paint mode
        if (graphics != null)
        {
            graphics.setPaintMode();
        }
    }

    public void setXORMode(Color c)
    {
        // Set the graphics context into XOR mode
        if (graphics != null)
        {
            graphics.setXORMode(c);
        }
    }
    
    /**
     * The offset is kept in step with the Graphics translation so markDirty can convert to image
     * coordinates. It only changes here.
     */
    public void translate(int x, int y)
    {
        // Translate the graphics context
        if (graphics != null)
        {
            // Update the current translation offset
            offsetX += x;
            offsetY += y;

            // Pass the translation on to the graphics context
            graphics.translate(x, y);
        }
    }
    
    /**
     * Returns a new graphics context for the shared offscreen image.
     * 
     * @return a graphics context drawing into the offscreen image
     */
    public static Graphics2D getGraphics()
    {
        // Return a graphics instance from the offscreen image graphics context
        return (Graphics2D) offscreenImage.getGraphics();
    }
    
    /**
     * Releases the image's cached resources. The image stays assigned and is reused.
     */
    public static void flushImage()
    {
        if (offscreenImage != null)
            offscreenImage.flush();
    }
}
