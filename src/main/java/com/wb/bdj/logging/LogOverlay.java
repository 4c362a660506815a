/*
 * Sends log text to standard output, the DVB test log and an on-screen overlay, chosen by a bit
 * mask of LOG_ flags. The static log methods create one shared instance on demand with every flag
 * set. Each message is prefixed with the calling thread's hash code. For the overlay, the message
 * is pushed onto the front of a bounded line list, drawn bottom-up in red into an offscreen image,
 * and that image is copied with a green frame into the top-right of the default HScene.
 */
package com.wb.bdj.logging;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.LinkedList;

import org.dvb.test.DVBTest;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

public class LogOverlay {
    protected static int overlayWidth = 800;
    protected static int overlayHeight = 275;
    /**
     * Shared instance behind the static methods; null until first use and again after dispose.
     */
    protected static LogOverlay instance;
    /**
     * Bit mask of the LOG_ constants; setFlags keeps the overlay image in step with it.
     */
    protected int logFlags = 0;
    /**
     * Formatted lines, newest first; every access locks on this list itself.
     */
    protected LinkedList logLines = new LinkedList();
    protected HScene scene;
    /**
     * Scene graphics taken once at construction; when null, no lines are queued for the overlay
     * and drawOverlay draws nothing.
     */
    protected Graphics2D graphics;
    protected Font font = new Font(null, Font.BOLD, 16);
    protected Image overlayImage;
    /**
     * Cap on queued lines; redrawOverlay lowers it to the number that fit in the overlay height.
     */
    protected int maxLines = 100;
    /**
     * Running estimate of bytes held by created images at 4 bytes per pixel, less released ones;
     * peakImageBytes keeps its highest value.
     */
    protected long imageBytes = 0L;
    protected long peakImageBytes = 0L;
    public static final int LOG_OFF = 0;
    public static final int LOG_CONSOLE = 1;
    public static final int LOG_STACK = 2;
    public static final int LOG_DVB = 4;
    public static final int LOG_OSD = 8;
    public static final int LOG_FLAG16 = 16;
    /**
     * All five flag bits; LOG_CONSOLE_DVB_OSD is 1 | 4 | 8, leaving out LOG_STACK and LOG_FLAG16.
     */
    public static final int LOG_ALL = 31;
    public static final int LOG_CONSOLE_DVB_OSD = 13;

    public static void ensureInstance() {
        if (instance == null) {
            // Assigned before setFlags because creating the image logs through the static log
            // method, which then finds this instance instead of building another.
            instance = new LogOverlay();
            instance.setFlags(LOG_ALL);
        }
    }

    public static LogOverlay getInstance() {
        ensureInstance();
        return instance;
    }

    /**
     * Clearing the flags first releases the overlay image; dropping the shared instance makes the
     * next static call build a fresh one with all flags on.
     */
    public void dispose() {
        setFlags(LOG_OFF);
        instance = null;
    }

    public static void log(String message) {
        if (instance == null) {
            ensureInstance();
        }
        instance.writeLog(message);
    }

    public static void logThrowable(Throwable t) {
        if (instance == null) {
            ensureInstance();
        }
        instance.writeThrowable(t);
    }

    public static void logThrowableWithMessage(String message, Throwable t) {
        if (instance == null) {
            ensureInstance();
        }
        instance.writeThrowableWithMessage(message, t);
    }

    /**
     * A background with alpha 0 makes the scene transparent, so only the drawn overlay shows.
     */
    protected LogOverlay() {
        this.scene = HSceneFactory.getInstance().getDefaultHScene();
        ((Component) this.scene).setBackground(new Color(0, 0, 0, 0));
        this.graphics = (Graphics2D) ((Component) this.scene).getGraphics();
    }

    protected void writeLog(final String message) {
        // A null message is logged as the text null.
        String s = (message == null) ? ("" + (Object) null) : message;
        int td = Thread.currentThread().hashCode();
        if ((logFlags & LOG_CONSOLE) != 0) {
            System.out.println("" + td + " " + s);
        }
        if ((logFlags & LOG_DVB) != 0) {
            try {
                // Swallowing the IOException lets the overlay output still run.
                DVBTest.log("" + td, s);
            } catch (IOException e) {
            }
        }
        if (((logFlags & LOG_OSD) != 0) && (this.graphics != null)) {
            synchronized (logLines) {
                // Drops the oldest line at the tail so the list never grows past maxLines.
                if (logLines.size() == maxLines)
                    logLines.removeLast();
                logLines.addFirst("" + td + " " + s);
            }
            redrawOverlay();
        }
    }

    /**
     * Header lines go through the static log so they reach the shared instance. With LOG_STACK
     * set, the stack trace is captured into a buffer and each line is logged with a two-space
     * indent; otherwise the trace goes straight to standard error.
     */
    protected void writeThrowable(final Throwable t) {
        if (t == null) {
            return;
        }
        log("XXX " + t.getMessage());
        log("  " + t.getClass().getName());
        if ((logFlags & LOG_STACK) != 0) {
            BufferedReader br;
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            t.printStackTrace(new PrintStream(buf));
            br = new BufferedReader(new StringReader(new String(buf.toByteArray())));
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    log("  " + line);
                }
            } catch (IOException e) {
            }            // Should never happen
        } else {
            t.printStackTrace();
        }
    }

    /**
     * Prints the stack trace to standard error whatever the flags, then logs one line joining
     * message, class name and throwable message with " : ".
     */
    protected void writeThrowableWithMessage(String message, Throwable t) {
        if (t == null) {
            return;
        }
        t.printStackTrace();
        log("XXX " + message + " : " + t.getClass().getName() + " : " + t.getMessage());
    }

    protected void clearLines() {
        synchronized (logLines) {
            logLines.clear();
        }
        redrawOverlay();
    }

    protected int getFlags() {
        return logFlags;
    }

    /**
     * Creates the image when LOG_OSD turns on, and flushes and releases it when LOG_OSD is off;
     * the redraw draws only if the image exists.
     */
    protected void setFlags(int flags) {
        logFlags = flags;
        if ((logFlags & LOG_OSD) != 0) {
            if (overlayImage == null) {
                overlayImage = createOverlayImage(overlayWidth, overlayHeight);
            }
        } else if (overlayImage != null) {
            overlayImage.flush();
            releaseImage(overlayImage);
            overlayImage = null;
        }
        redrawOverlay();
    }

    /**
     * Saves composite, colour and clip, and then copies the image with the Src rule so its pixels,
     * transparent ones included, replace the scene's. It draws the frame 8 pixels in from the
     * right edge of a 1920-wide area and 12 pixels down, then restores all three.
     */
    protected void drawOverlay() {
        if (((logFlags & LOG_OSD) != 0) && (overlayImage != null) && (graphics != null)) {
            Composite cps = graphics.getComposite();
            Color bgcolor = graphics.getColor();
            Shape clip = graphics.getClip();
            graphics.setComposite(AlphaComposite.Src);
            graphics.setClip(0, 0, 1920, 1080);
            graphics.setColor(Color.green);
            graphics.drawImage(overlayImage, 1920 - overlayWidth - 8, 12, null);
            graphics.drawRect(1920 - overlayWidth - 8, 12, overlayWidth, overlayHeight);
            graphics.setComposite(cps);
            graphics.setColor(bgcolor);
            graphics.setClip(clip);
        }
        // Runs even when nothing was drawn, flushing pending drawing to the screen.
        Toolkit.getDefaultToolkit().sync();
    }

    protected void redrawOverlay() {
        if (overlayImage == null) {
            return;
        }
        if ((logFlags & LOG_OSD) == 0) {
            return;
        }
        int lineHeight = graphics.getFontMetrics(font).getAscent() + 4;
        int leftMargin = 4;

        // The newest line is drawn at the bottom and each older one a line higher. With ascent 16,
        // the pitch is 20 and y starts at 255. The 13th line (i = 12) lands at 15 and moves y to
        // -5, so maxLines becomes 13 and older lines are removed.
        int y = overlayHeight - lineHeight;
        Graphics g = (Graphics2D) overlayImage.getGraphics();
        g.setClip(0, 0, overlayWidth, overlayHeight);
        // Clearing the whole image keeps text from earlier frames from showing through.
        g.clearRect(0, 0, overlayWidth, overlayHeight);
        g.setColor(Color.red);
        g.setFont(font);
        synchronized (logLines) {
            int size = logLines.size();
            for (int i = 0; i < size; ++i) {
                String line = (String) logLines.get(i);
                g.drawString(line, leftMargin, y);
                y -= lineHeight;
                if (y < 0) {
                    // Shrink the line limit to what fits in the overlay
                    maxLines = i + 1;
                    while (logLines.size() > maxLines) {
                        logLines.removeLast();
                    }
                    break;
                }
            }
        }
        g.dispose();
        g = null;
        drawOverlay();
    }

    /**
     * If the first createImage returns null, one garbage collection is requested and creation is
     * tried once more. The default 800 × 275 image adds 880000 bytes to the total.
     */
    protected Image createOverlayImage(int width, int height) {
        if (scene == null) {
            return null;
        }
        Image image = null;
        if (scene != null) {
            image = ((Component) scene).createImage(width, height);
            if (image == null) {
                System.gc();
                image = ((Component) scene).createImage(width, height);
            }
            if (image != null) {
                long bytes = (long) width * height * 4L;
                imageBytes += bytes;
                peakImageBytes = Math.max(imageBytes, peakImageBytes);
                log("IM[B]: + " + width + "x" + height + "=" + bytes + " => " + imageBytes);
            }
        }
        return image;
    }

    /**
     * Subtracts the same 4-bytes-per-pixel estimate, using the size the image reports. When
     * reached from dispose, the flags are already 0, so the message reaches no output.
     */
    protected void releaseImage(Image image) {
        if (image == null) {
            log("release: null image");
            return;
        }
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        long bytes = (long) width * height * 4L;
        imageBytes -= bytes;
        log("IM[R]: - " + width + "x" + height + "=" + bytes + " => " + imageBytes);
    }

    /**
     * Acts on this object even if it is no longer the shared instance.
     */
    public void logMessage(final String message) {
        writeLog(message);
    }

    public void clear() {
        clearLines();
    }
}
