package com.wb.bdj.controller.foundation;

import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.EasterEggState;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.MenuAnimator;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * <code>EasterEggKeyListener</code> is used to detect when a specific key
 * sequence has been activated on the Xlet.
 *
 */
public class EasterEggKeyListener implements KeyListener
{

    // The string sequence of the key events that we must detect
    private String[] keySequence = null;

    // The scene that will be switched to upon successful key detection
    private String[] sequenceTargets = null;

    // The string buffer that contains the last 'X' keys
    private String typedText = "";

    /**
     * Zero means no key has been seen yet, and keyPressed treats it as the first press.
     */
    private long lastKeyTime = 0;

    // Whether this key listener can respond to events
    private boolean enabled = false;

    // A timeout after which text is cleared
    private final long timeoutMillis;

    /**
     * Shared by all listeners and read from wbee.txt on first use. Null until then.
     */
    private static ArrayList unlockedEggs = null;

    /**
     * Constructor to instantiate an EasterEggKeyListener with a given sequence
     * of keys to remember and the target scene to switch to upon successful key
     * detection.
     *
     * @param keySequence The sequence of keys to detect
     * @param sequenceTargets The name of the scene to switch to upon successful
     *            key detection
     * @param timeout The time in milliseconds after which typed keys are discarded
     */
    public EasterEggKeyListener(String[] keySequence, String[] sequenceTargets,
            long timeout)
    {
        // Initialize the key sequence to the specified value
        this.keySequence = keySequence;

        // Initialize the scene mappings
        this.sequenceTargets = sequenceTargets;

        // Record the timeout value
        timeoutMillis = timeout;

        // Only enable when properly initialized
        if (this.keySequence != null && this.sequenceTargets != null &&
                this.keySequence.length > 0 && this.keySequence.length == this.sequenceTargets.length)
        {
            // Sequences and targets pair by index, so both arrays need the same nonzero length.
            // Otherwise every key is ignored.
            enabled = true;
        }
    }

    /**
     * When a key is pressed, saves the last character additon by the user, and
     * switches to the Easter Egg menu when the user has typed that sequence.
     *
     * @param evt The keyboard event that is being received.
     */
    public void keyPressed(KeyEvent evt)
    {
        // Keeps typedText and lastKeyTime consistent. The lock is also held across the animation
        // wait below, so further presses block until the transition starts.
        synchronized (this)
        {
            if (!enabled) return;

            // Get the translated key equivalent of the current key press
            String keyText = KeyEvent.getKeyText(evt.getKeyCode());

            // First, determine if we have waited longer than the timeout
            // amount
            long currentTime = System.currentTimeMillis();
            if (lastKeyTime == 0) // very first press
            {
                lastKeyTime = currentTime;
            }

            // Only a gap strictly longer than the timeout resets the buffer. With a 2000 ms
            // timeout, a key 2500 ms after the previous one starts fresh.
            if ((currentTime - lastKeyTime) > timeoutMillis)
            {
                // Throw out anything we had saved in the buffer.
                // The user is not entering a sequence quickly enough.
                typedText = "";
            }
            lastKeyTime = currentTime; // update our remembered keypress time

            // Append the latest key press to the typed text
            typedText = typedText + keyText;

            // Check if the 'typedText' is equal to the 'keySequence'
            // and detect the mode.
            int mode = 0;
            int length = typedText.length();
            int i = 0;
            int matched = 0;
            // Typed text holds concatenated key names, so pressing Up then Down gives "UpDown". A
            // longer sequence that starts with the typed text ends the scan as a wait (mode 1),
            // even when a shorter sequence matched exactly earlier. With "UpDown" and "UpDownLeft"
            // both defined, typing "UpDown" waits for more keys. Among exact matches the last
            // index wins.
            testingLoop: for (i = 0; i < keySequence.length; i++)
            {
                // Null or empty sequences never match.
                if (keySequence[i] != null && !"".equals(keySequence[i]))
                {
                    if (keySequence[i].length() > length)
                    {
                        // Current key sequence. Maybe we matched.
                        if (keySequence[i].indexOf(typedText) == 0)
                        {
                            // match.
                            mode = 1;
                            break testingLoop;
                        }
                    }
                    else if (keySequence[i].equals(typedText))
                    {
                        // typedText match!
                        mode = 2;
                        matched = i;
                    }
                }
            }

            // mode 0 = no match with typedText.
            // mode 1 = match with current key.
            // mode 2 = typedText match.
            switch (mode)
            {
                // Restarting with the latest key lets a wrong key begin a new sequence. With the
                // sequence "UpDown", typing "UpUp" leaves "Up".
                case 0:
                    // fresh start
                    typedText = keyText;
                    break;
                case 1:
                    // just wait
                    break;
                // typedText is not cleared after a full match. The next key either extends a
                // longer sequence or restarts the buffer.
                case 2:
                    // user has typed that sequence of keys, switch to designated target
                    BDJState state = BdjStateManager.getInstance().getState(sequenceTargets[matched]);
                    if (state instanceof EasterEggState)
                    {
                        EasterEggState eggState = (EasterEggState)state;
                        // The transition happens only when isNotTriggered() returns false.
                        if (!eggState.isNotTriggered())
                        {
                            // Get the currently displayed menu animations
                            MenuNavigator manager =
                                BdjStateManager.getInstance().getCurrentState().getMenuNavigator();

                            // Exit any menus that are currently displayed
                            if (manager != null)
                            {
                                // Menus are exited and their animations finished before the
                                // transition. The wait polls every 100 ms on the calling thread.
                                manager.exitMenus(false, true);

                                // Wait for running animations to complete
                                while (MenuAnimator.getAnimating())
                                {
                                    try
                                    {
                                        // Interruptions are ignored, and waiting continues until
                                        // the animation flag clears.
                                        Thread.sleep(100);
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                }
                            }
                            BdjStateManager.getInstance().transitionTo(sequenceTargets[matched], null);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     * @param evt
     */
    public void keyReleased(KeyEvent evt)
    {
        // Not implemented
    }

    /**
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     * @param evt
     */
    public void keyTyped(KeyEvent evt)
    {
        // Not implemented
    }

    /**
     * Disables this ekl.
     */
    public void disable()
    {
        enabled = false;
    }

    /**
     * Reads one name per line and skips empty lines. The list is not cleared first, so calling
     * this again appends duplicates. A missing file leaves the list empty.
     */
    public static void loadUnlocked()
    {
        if (unlockedEggs == null) unlockedEggs = new ArrayList();

        try
        {
            FileReader in = new FileReader(DiscEnvironment.corecodePath +
                File.separator + "wbee.txt");
            BufferedReader bin = new BufferedReader(in);
            String line;
            while ((line = bin.readLine()) != null)
            {
                try
                {
                    if (!"".equals(line))
                    {
                        unlockedEggs.add(line);
                    }
                }
                catch (Exception e)
                {
                    Log.logDebug("", "error in getting Easter Eggs");
                }
            }
            bin.close();
        }
        catch (Exception e)
        {
            Log.logError("", "No previous playback time");
        }
    }

    public static boolean isUnlocked(String name)
    {
        // The first query loads the file.
        if (unlockedEggs == null) loadUnlocked();

        if (unlockedEggs == null || unlockedEggs.size() == 0) return false;

        for (int i = 0; i < unlockedEggs.size(); i++)
        {
            // Names match exactly, including case.
            if (name.equals((String)unlockedEggs.get(i)))
            {
                return true;
            }
        }

        return false;
    }

    public static void unlock(String name)
    {
        // isUnlocked guarantees the list exists before the add below and prevents duplicate names.
        if (isUnlocked(name)) return;

        unlockedEggs.add(name);
        // and write out
        try
        {
            // Rewrites the whole file, one name per line. The in-memory list is updated first, so
            // a failed write still leaves the egg unlocked for this session.
            FileWriter out = new FileWriter(DiscEnvironment.corecodePath +
                File.separator + "wbee.txt");
            for (int i = 0; i < unlockedEggs.size(); i++)
            {
                out.write((String)unlockedEggs.get(i) + "\n");
            }
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            Log.logDebug("", "error writing wbee.txt");
        }
    }
}
