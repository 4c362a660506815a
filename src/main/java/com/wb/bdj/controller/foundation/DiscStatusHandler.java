package com.wb.bdj.controller.foundation;

import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.BlackTitleState;
import com.wb.bdj.download.PendingFeatureAction;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.info.DiscSetInfo;
import com.wb.bdj.util.BluRayRegisters;
import com.wb.bdj.info.PlaylistInfo;
import com.wb.bdj.menu.DiscStatusMenu;

import java.io.File;

import org.bluray.ti.DiscEjectedEvent;
import org.bluray.ti.DiscInsertedEvent;
import org.bluray.ti.DiscStatusEvent;
import org.bluray.ti.DiscStatusListener;

/**
 * <code>DiscStatusHandler</code> is a utility class that assists in handling
 * the following disc state transitions: <code> 1. IN --> OUT 2. OUT --> IN,
 * bad disc 3. OUT --> IN, correct disc. </code>
 *
 */
public class DiscStatusHandler implements DiscStatusListener
{
    // Pointer to the menu currently attached to
    // this disc status handler
    DiscStatusMenu menu = null;

    // Reference to the currently selected disc
    DiscSetInfo.DiscSetObject discSet = null;

    // The last command that we issued, so that we can replay it
    // when a new disc is inserted.
    PendingFeatureAction callback;

    // Disc ejected state
    boolean discEjected = false;

    public DiscStatusHandler()
    {
        // Nothing to do here yet
    }

    /**
     * Attaches this disc status handler to the given disc status menu.  The
     * disc set that this menu tracks may be <code>null</code>, in which case
     * disc events will be ignored.
     *
     * @param menu source of disc status events
     * @param discSet the set of disc to be tracked by this menu
     * @param callback fired once the user inserts a valid disc
     */
    public void attach(DiscStatusMenu menu, DiscSetInfo.DiscSetObject discSet,
            PendingFeatureAction callback)
    {
        // Requires disc status events from the specified menu
        this.menu = menu;

        // Requires a defined disc set from which to track
        // disc status events
        this.discSet = discSet;

        // Do not store or handle disc status events when
        // there is no disc set
        if (this.discSet != null)
        {
            this.callback = callback;
        }
    }

    /**
     * Stops tracking the disc set. When 'allowTitleChange' is true, the
     * inserted disc is checked as well: a disc other than the initial one is
     * initialized if it belongs to a known disc set, otherwise title 0 is
     * selected; on the initial disc the corecode title is selected if it is
     * not already current.
     *
     * @param allowTitleChange
     */
    public void handleDiscCheck(boolean allowTitleChange)
    {
        // Clearing discSet first makes this run only once per attach. Later disc events also
        // return early once it is cleared.
        if (hasDiscSet())
        {
            discSet = null;

            // Check if a disc is inserted:
            if (allowTitleChange)
            {
                String inserted = DiscEnvironment.getCurrentDiscId();
                // The inserted id is compared without padding and ignoring case.
                if (!inserted.equalsIgnoreCase(DiscEnvironment.currentDiscId))
                {
                    // Insert leading zeros if necessary to build a 32 hex
                    // digits disc id
                    while (inserted.length() < 32)
                    {
                        // Left-pads to 32 characters, so a 30-character id gains two leading
                        // zeros. Longer ids are left unchanged.
                        inserted = "0" + inserted;
                    }

                    // Check if a correct disc is inserted:
                    if (DiscSetInfo.hasDiscSet(inserted))
                    {
                        initializeDisc();
                    }
                    else
                    {
                        // Unknown disc: change to title 0
                        ApplicationController.changeTitleWithAppFlag(0, true);
                    }
                }
                else
                {
                    // PSR 4 holds the current title number. The switch is skipped when the
                    // corecode title is already playing.
                    if (BluRayRegisters.readPsr(4) != ApplicationController.appConfig.corecodeTitle)
                    {
                        // Switch to the corecode title
                        ApplicationController.changeTitleWithAppFlag(
                                ApplicationController.appConfig.corecodeTitle,
                                false);
                    }
                }
            }
        }
    }

    /**
     * Invoked when a disc-status-related event is posted to this xlet.
     *
     * @param e the disc status-related event that occurred
     */
    public void receiveDiscStatusEvent(DiscStatusEvent e)
    {
        // Read once, so currState below is the state that was current when the event arrived, even
        // after showBlackTitle changes it.
        BDJState currState = BdjStateManager.getInstance().getCurrentState();

        if (e instanceof DiscEjectedEvent)
        {
            // Set before the disc set check, so isDiscEjected reports the eject even when no disc
            // set is tracked.
            discEjected = true;

            // With no disc set to wait for, the xlet ends without showing the disc menu.
            if (!hasDiscSet())
            {
                // Do not display an error, just end the xlet
                ApplicationController.xletContext.notifyDestroyed();
                return;
            }
            if (!(currState instanceof BlackTitleState))
            {
                BdjStateManager.getInstance().showBlackTitle();
            }
            // Applies to the state captured above, not the black title state.
            currState.setBackgroundMenuVisible(true);

            if (menu != null)
            {
                menu.handleDiscStatus(e);
            }

            // Reset subtitle settings for top menu.
            LanguageDefaults.updateSubtitleSetting(
                    BdjStateManager.getInstance().mainMovieState);
        }
        else if (e instanceof DiscInsertedEvent)
        {
            discEjected = false;
            // Without a disc set the insert only clears the ejected flag.
            if (!hasDiscSet())
            {
                return;
            }

            // The disc needs to be identical with the one we
            // started with.
            DiscSetInfo.DiscSetObject inserted = DiscSetInfo.findDiscSetObject(DiscEnvironment.getCurrentDiscId());
            // Discs are matched by id, ignoring case, and a disc with no known set counts as
            // wrong. On a match, handleDiscCheck(false) clears discSet without a title change, so
            // events are ignored until the next attach. initializeDisc then performs the title
            // switch.
            if (inserted != null && inserted.discId.equalsIgnoreCase(discSet.discId))
            {
                // Correct disc inserted.
                handleDiscCheck(false);

                // Reset the disk identifier, as well as any other disk
                // information, if a different disk was in use previously.
                initializeDisc();

                if (menu != null)
                {
                    menu.handleDiscStatus(e);

                    // Closes the parent menu, using the menu's last focused button.
                    currState.getMenuNavigator().closeParentMenu(
                            menu.getLastFocusedButton());
                }

                if (callback != null)
                {
                    // Replays the action stored by attach now that the correct disc is back.
                    callback.execute();
                }
            }
            else
            {
                if (menu != null)
                {
                    // On a wrong disc the menu stays up with that set's wrong-disc text. The
                    // callback is kept for a later correct insert.
                    if (discSet != null)
                    {
                        menu.updateMessage(discSet.wrongDiscText);

                        menu.handleDiscStatus(e);
                    }
                }
            }
        }
    }

    /**
     * Use this method to check if this instance was correctly set up to handle
     * disc status events.
     *
     * @return true if so
     */
    public boolean hasDiscSet()
    {
        return (discSet != null);
    }

    /**
     * Sets the disk identifier, as well as any other disk information needed.
     *
     */
    private void initializeDisc()
    {
        // Reset the disk identifier, as well as any other disk
        // information, if a different disk was in use previously.
        DiscEnvironment.initialize(ApplicationController.xletContext);

        // Reset the playlist info
        PlaylistInfo.reset();

        // Parse the language streams configuration from the
        // language_streams.txt file
        LanguageStreamFactory.loadConfig(
                DiscEnvironment.jarPath + File.separator +
                "15631" +
                File.separator + "language_streams.txt");

        // Runs after the disc environment is reinitialized and the new disc's language stream
        // config has been loaded.
        LanguageDefaults.updateSubtitleSetting(
                BdjStateManager.getInstance().mainMovieState);

        // Check if previous playback time exists and reload if available
        ApplicationController.reloadPreviousTime();

        // Switch to the corecode title if we have not already done so

        if (BluRayRegisters.readPsr(4) != ApplicationController.appConfig.corecodeTitle)
        {
            // Skipped when PSR 4 already holds the corecode title, so a title that is already
            // playing is not restarted.
            ApplicationController.changeTitleWithAppFlag(
                ApplicationController.appConfig.corecodeTitle, false);
        }
    }

    /**
     * Has the disc been ejected?
     * @return true if so
     */
    public boolean isDiscEjected()
    {
        return discEjected;
    }
}
