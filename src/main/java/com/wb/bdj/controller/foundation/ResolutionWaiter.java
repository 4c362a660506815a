package com.wb.bdj.controller.foundation;

import com.wb.bdj.logging.Log;

import java.awt.Dimension;

import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HScreenConfiguration;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;

/**
 * <code>ResolutionWaiter</code> allows the current Xlet to wait until the
 * HScreen is reporting a specific resolution before continuing.  Using the
 * <code>waitForHdResolution</code> and <code>waitForResolution</code>
 * methods, it can be made that your xlet will wait for the resolution to
 * switch before continuing.
 *
 */
public class ResolutionWaiter implements HScreenConfigurationListener
{
    // The current graphics device
    HGraphicsDevice device;

    /**
     * Constructor for the <code>ResolutionWaiter</code> class.
     * @param hgd specifies the graphics device that will be used for this
     * instance of the <code>ResolutionWaiter</code> class.
     */
    public ResolutionWaiter(HGraphicsDevice hgd)
    {
        // Must not be null, because getCurrentResolution dereferences it on every check.
        device = hgd;
    }

    /**
     * Waits until the current graphics device is reporting a current
     * resolution of 1920x1080.
     */
    public void waitForHdResolution()
    {
        waitForResolution(1920, 1080);
    }

    /**
     * Waits until the current graphics device is reporting the specific
     * resolution passed in as parameters.  This call will return after
     * about 10 seconds if the current reported resolution does not match the
     * requested resolution.
     * @param width specifies the width to be settled at.
     * @param height specifies the height to be settled at.
     */
    public void waitForResolution(int width, int height)
    {
        int loopDelay = 200;
        // 10 * 1000 / 200 gives 50 checks, so about 10 seconds at most.
        int loopMax = 10 * 1000 / loopDelay;
        String msg = "waitForResolutionChange: " + width + "," + height;
        Log.logError("", msg);

        // Determine the expected resolution of the scene.
        Dimension expectedResolution = new Dimension(width, height);

        // Wait for the display resolution to switch to the requested one
        synchronized (this)
        {
            // The post-increment allows up to 50 sleeps before giving up. The method returns the
            // same way on success or timeout. The monitor is held while sleeping, so other waiters
            // on this instance take turns.
            int loopCount = 0;
            // A null current resolution never equals the expected one, so it waits the full time.
            while (!expectedResolution.equals(getCurrentResolution()) &&
                    loopCount++ < loopMax)
            {
                try
                {
                    Thread.sleep(loopDelay);
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag for the caller and stops waiting early.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Dispatches events for the currently selected HDTV/Graphics combination.
     *
     * @param event is the information about the changed HScreen.
     */
    public void report(HScreenConfigurationEvent event)
    {
        // Do nothing
    }

    /**
     * Returns the <code>Dimensions</code> of the current screen; regardless
     * of whether or not the Xlet has been issued the event yet.
     * @return the current resolution that the device is reporting
     */
    public Dimension getCurrentResolution()
    {
        Dimension res = null;

        // Retrieve the current configuration of the
        // provided screen device
        HScreenConfiguration hsc = device.getCurrentConfiguration();

        // Extract the pixel resolution when
        // it is available
        if (hsc != null)
        {
            // Stays null when the device reports no current configuration.
            res = hsc.getPixelResolution();
        }

        // Return the current resolution
        return res;
    }
}
