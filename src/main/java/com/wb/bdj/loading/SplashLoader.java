package com.wb.bdj.loading;

import com.wb.bdj.logging.Log;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.havi.ui.HScene;

/**
 * Shows the frames of a loading animation in turn, centred on the scene, until
 * stopped, when the last frame is cleared; each frame stays for 'frames' ticks of 100 ms.
 */
public class SplashLoader implements SplashTask {
    /** The default animation in the resources folder. */
    public static final String[] FRAME_NAMES = { "loading1.png", "loading2.png", "loading3.png", "loading4.png" };

    private static final int TICK_MS = 100;

    private final HScene scene;
    private final Image background;
    private final Image[] images;
    private final int frames;
    private Timer timer;
    private int tick = 0;
    private java.awt.Rectangle shown;

    public SplashLoader(HScene scene, Image background, String path, String[] frameNames, int frames) {
        this.scene = scene;
        this.background = background;
        this.frames = Math.max(1, frames);
        this.images = new Image[frameNames == null ? 0 : frameNames.length];
        MediaTracker tracker = new MediaTracker(scene);
        for (int i = 0; i < images.length; i++) {
            images[i] = Toolkit.getDefaultToolkit().createImage(path + File.separator + frameNames[i].trim());
            tracker.addImage(images[i], i);
        }
        try {
            tracker.waitForAll();
        } catch (InterruptedException e) {
            Log.logError(this, "loading animation images interrupted");
        }
    }

    public synchronized void run() {
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                public void run() {
                    showFrame();
                }
            }, 0, TICK_MS);
        }
    }

    synchronized void showFrame() {
        if (timer == null || images.length == 0) {
            return;
        }
        Image image = images[(tick++ / frames) % images.length];
        Graphics2D g = (Graphics2D) scene.getGraphics();
        g.setComposite(AlphaComposite.Src);
        if (background != null) {
            g.drawImage(background, 0, 0, null);
        }
        shown = new java.awt.Rectangle((scene.getWidth() - image.getWidth(null)) / 2, (scene.getHeight() - image.getHeight(null)) / 2,
                image.getWidth(null), image.getHeight(null));
        g.drawImage(image, shown.x, shown.y, null);
        g.dispose();
        Toolkit.getDefaultToolkit().sync();
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (shown != null) {
            Graphics2D g = (Graphics2D) scene.getGraphics();
            g.setComposite(AlphaComposite.Clear);
            g.fillRect(shown.x, shown.y, shown.width, shown.height);
            g.dispose();
            shown = null;
        }
    }

    public synchronized boolean isRunning() {
        return timer != null;
    }

    public void releaseResources() {
        for (int i = 0; i < images.length; i++) {
            images[i].flush();
        }
    }
}
