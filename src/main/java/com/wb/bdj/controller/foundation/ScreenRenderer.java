package com.wb.bdj.controller.foundation;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.net.URL;

/**
 * Collects dirty areas reported by surfaces and copies only that part of the shared offscreen
 * image onto the scene.
 */
public class ScreenRenderer
{
    Toolkit toolkit = null;
    Rectangle dirtyRect = null;

    public ScreenRenderer()
    {
        // Retrieve the application's device Toolkit
        this.toolkit = Toolkit.getDefaultToolkit();
    }

    /**
     * A null toolkit is allowed. flush, beep and the toolkit queries then do nothing and return
     * defaults.
     */
    public ScreenRenderer(Toolkit toolkit)
    {
        // Use the supplied Toolkit
        this.toolkit = toolkit;
    }

    /**
     * Reports a new dirty rectangular region.  The current dirty region will
     * be expanded to include this rectangular region.
     *
     * @param rect the new dirty rectangular region to add
     */
    public void markDirty(Rectangle rect)
    {
        // The first report is kept as is, even when null. Later null reports are ignored.
        if (dirtyRect == null)
        {
            dirtyRect = rect;
        }
        else if (rect != null && !dirtyRect.contains(rect))
        {
            dirtyRect = dirtyRect.union(rect);
        }
    }

    /**
     * Renders the current dirty region to the screen.
     */
    public void flush()
    {
        // When there is no toolkit, no image or no dirty area, nothing is drawn, and the dirty
        // area is kept for the next flush.
        if (toolkit != null &&
                GraphicsSurface.offscreenImage != null &&
                dirtyRect != null &&
                !dirtyRect.isEmpty())
        {
            // Create a graphics context for the scene
            Graphics2D g2d =
                (Graphics2D) ApplicationController.scene.getGraphics();

            // Src replaces scene pixels, including alpha, instead of blending. Transparent parts
            // of the offscreen image therefore clear what was shown.
            g2d.setComposite(AlphaComposite.Src);
            // Source and destination use the same corners because the image and the scene share
            // coordinates. A dirty area of (100,200,50,40) copies corners (100,200) to (150,240).
            // The area is reset only after the copy and sync.
            g2d.drawImage(GraphicsSurface.offscreenImage,
                    dirtyRect.x, dirtyRect.y,
                    dirtyRect.x + dirtyRect.width, dirtyRect.y + dirtyRect.height,
                    dirtyRect.x, dirtyRect.y,
                    dirtyRect.x + dirtyRect.width, dirtyRect.y + dirtyRect.height,
                    ApplicationController.scene);

            // Flush the toolkit
            this.toolkit.sync();

            // Clear the current dirty rectangle
            dirtyRect = null;
        }
    }

    public void beep()
    {
        // Perform a beep through the default xlet toolkit
        if (toolkit != null)
        {
            toolkit.beep();
        }
    }

    public int checkImage(Image image, int width, int height,
            ImageObserver observer)
    {
        if (toolkit != null)
        {
            return toolkit.checkImage(image, width, height, observer);
        }

        // Flag the requested image as having no status
        return 0;
    }

    /**
     * Creates and returns an image which produces the pixels specified by the
     * image producer.  The producer must define the methods needed to
     * communicate with an image consumer.
     *
     * @param producer the image producer that will render the image
     * @return the requested image object, or null without a toolkit
     */
    public Image createImage(ImageProducer producer)
    {
        if (toolkit != null)
        {
            return toolkit.createImage(producer);
        }

        return null;
    }

    /**
     * Not supported; always returns null.
     *
     * @param filename the filename of the image to retrieve
     * @return null
     */
    public Image createImage(String filename)
    {
        return null;
    }

    /**
     * Not supported; always returns null.
     *
     * @param url the URL of the image to retrieve
     * @return null
     */
    public Image createImage(URL url)
    {
        return null;
    }

    /**
     * Not supported; always returns null.
     *
     * @param bytes
     * @param offset
     * @param length
     * @return null
     */
    public Image createImage(byte[] bytes, int offset, int length)
    {
        return null;
    }

    /**
     * Not supported; always returns null.
     *
     * @return null
     */
    public ColorModel getColorModel()
    {
        // disabled
        return null;
    }

    /**
     * Not supported; always returns null.
     *
     * @return null
     */
    public String[] getFontList()
    {
        // disabled
        return null;
    }

    /**
     * Not supported; always returns null.
     */
    public FontMetrics getFontMetrics(Font font)
    {
        // disabled
        return null;
    }

    /**
     * Not supported; always returns null.
     *
     * @param filename the filename of the image to retrieve
     * @return null
     */
    public Image getImage(String filename)
    {
        // disabled
        return null;
    }

    /**
     * Not supported; always returns null.
     *
     * @param url the URL of the image to retrieve
     * @return null
     */
    public Image getImage(URL url)
    {
        // disabled
        return null;
    }

    /**
     * Not supported; always returns 0.
     */
    public int getScreenResolution()
    {
        // disabled
        return 0;
    }

    /**
     * Not supported; always returns null.
     */
    public Dimension getScreenSize()
    {
        // disabled
        return null;
    }

    /**
     * Not supported; always returns null.
     */
    protected EventQueue getSystemEventQueue()
    {
        // disabled
        return null;
    }

    /**
     * Not supported; always returns false.
     *
     * @param image the image to prepare
     * @param width the width of the prepared image to use
     * @param height the height of the prepared image to use
     * @param observer an observer to track preparation progress
     * @return false
     */
    public boolean prepareImage(Image image, int width, int height,
            ImageObserver observer)
    {
        // disabled
        return false;
    }
}
