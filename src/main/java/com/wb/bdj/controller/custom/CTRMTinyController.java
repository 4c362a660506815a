/*
 * Checks player capabilities and settings (profile properties, player registers, 3D support, local
 * storage, network reachability and permission), and when a check fails it shows a configured
 * message in a popup menu and returns false. Most messages pass through showMessage. It picks the
 * 720p or 1080p menu pair from the current screen resolution and hands off to showMenu, which runs
 * the caller's onExit callback and enters the popup on the current state's menu navigator. The
 * storage check builds an ordered list of MessageRule entries, and the first rule that matches
 * shows its message with tokens such as <FREE> filled in. The connect check runs a
 * ConnectionChecker thread and waits on a shared lock for up to 30 seconds. The methods taking a
 * button and a menu controller either leave the disc, dismiss the popup or advance the state.
 */
package com.wb.bdj.controller.custom;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.foundation.MenuCallback;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.DTBufferState;
import com.wb.bdj.controller.fsm.DTPlaybackState;
import com.wb.bdj.controller.fsm.StereoscopicCheckingState;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.MenuButton;
import com.wb.bdj.menu.OtfFontTextMenu;
import com.wb.bdj.menu.TopMenu;
import com.wb.bdj.util.BluRayRegisters;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketPermission;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;

import org.bluray.storage.DataAreaInfo;
import org.bluray.storage.StorageManager;

/**
 * This class defines custom/application specific menu controller used for the 
 * application.
 *
 */
public class CTRMTinyController extends TinyController {

    public CTRMTinyController(String menuName) {
        super(menuName);
    }

    /**
     * Popup menu and its text area used at 1920x1080. The _720p pair below is used at 1280x720,
     * and the stereoscopic2D pair is used for the 3d_2d case of check_3DPlayer. All stay null
     * until assigned, and a null menu or text makes showMenu log an error instead of showing
     * anything.
     */
    public TopMenu ctrmMenu = null;
    public OtfFontTextMenu ctrmTextMenu = null;
    public TopMenu stereoscopic2DMenu = null;
    public OtfFontTextMenu stereoscopic2DTextMenu = null;
    public TopMenu ctrmMenu_720p = null;
    public OtfFontTextMenu ctrmTextMenu_720p = null;

    /**
     * Records the menu most recently passed to showMenu. It is set even when that menu turns out
     * to be null or nothing is shown.
     */
    private TopMenu activeMenu = null;
    
    public void showMessage(String message, MenuCallback targetCallback) {
        // Only 1280x720 and 1920x1080 have a menu. At any other resolution nothing is shown and
        // targetCallback is not called.
        java.awt.Dimension resolution = JmfPlaybackController.screenConfigListener.getCurrentResolution();
        if(resolution.width == 1280 && resolution.height == 720)
            showMenu(message, ctrmMenu_720p, ctrmTextMenu_720p, targetCallback);
        else if (resolution.width == 1920 && resolution.height == 1080)
            showMenu(message, ctrmMenu, ctrmTextMenu, targetCallback);
    }

    private void showMenu(String message, TopMenu pActiveMenu, OtfFontTextMenu pActiveMenuText, MenuCallback targetCallback) {
        activeMenu = pActiveMenu;
        
        // A null or empty message counts as a failure in the same way as a missing menu, so the
        // error branch below runs.
        if(activeMenu != null && pActiveMenuText != null && message != null && message.length() > 0) {
            // If the popup is already on screen, the call does nothing, and the callback is not
            // run either.
            if (! activeMenu.isVisible()) {
                if(targetCallback != null)
                    targetCallback.onExit();
    
                pActiveMenuText.setDisplayText(message, null, true);
                // Records the currently focused button as the popup's trigger before entering it,
                // because entering the popup moves the navigator off that button.
                activeMenu.setTriggerButton(BdjStateManager.getInstance().getCurrentState().getMenuNavigator().getFocusedButton());
                BdjStateManager.getInstance().getCurrentState().getMenuNavigator().enterMenu(activeMenu, null);
            }
        }
        else {
            // The callback still runs on failure, so callers can continue as if the popup had been
            // shown and closed.
            if(targetCallback != null)
                targetCallback.onExit();
            if(activeMenu != null && pActiveMenuText != null)
                Log.logDebug(CTRMTinyController.class.toString(), "*** ERROR: ctrm.txt does not exist or has problem loading.");
            else
                Log.logDebug(CTRMTinyController.class.toString(), "*** ERROR: ctrmMenu and/or ctrmTextMenu is not defined for CTRMTinyController in the config file.");
        }
    }
    

    
    public void dismissCTRMMessageBox(MenuButton o, MenuController c) {
        BDJState state = BdjStateManager.getInstance().getCurrentState();
        // Returns focus to the given button. In the DT buffer and playback states, the black title
        // is also shown.
        c.focusButton(o);
        if ((state instanceof DTBufferState) || (state instanceof DTPlaybackState))
            c.showBlackTitle();
    }
    
    public void exitDisc(MenuButton o, MenuController c) {
        // Resources are released before the terminate title from the app config is selected.
        ApplicationController.releaseResources();
        ApplicationController.selectTitle(ApplicationController.appConfig.hdmvTerminateTitle, null);
    }

    public void okAction(MenuButton o, MenuController c) {
        // The same OK button exits the disc during the stereoscopic check and only dismisses the
        // popup in every other state.
        if(BdjStateManager.getInstance().getCurrentState() instanceof StereoscopicCheckingState)
            this.exitDisc(o, c);
        else
            this.dismissCTRMMessageBox(o, c);
    }

    public void playDiscIn2D(MenuButton o, MenuController c) {
        // Focuses the button and advances the state machine, so playback continues past the 3D
        // check.
        c.focusButton(o);
        c.goToNextState();
    }

    /**
     * Keys used to look up message texts in ApplicationController.ctrmMessages. A key with no
     * entry yields null, which showMenu treats as an error.
     */
    static final String MESSAGE_1_1_INTERACTIVE_AUDIO = "message1.1";
    static final String MESSAGE_3_1_SECONDARY = "message3.1";
    static final String MESSAGE_5_1_MOVIE_OBJECTS = "message5.1";
    static final String MESSAGE_5_2_MOVIE_OBJECTS = "message5.2";
    static final String MESSAGE_5_3_MOVIE_OBJECTS = "message5.3";
    static final String MESSAGE_5_4_MOVIE_OBJECTS = "message5.4";
    static final String MESSAGE_5_5_MOVIE_OBJECTS = "message5.5";
    static final String MESSAGE_5_6_MOVIE_OBJECTS = "message5.6";
    static final String MESSAGE_5_7_MOVIE_OBJECTS = "message5.7";
    static final String MESSAGE_5_8_MOVIE_OBJECTS = "message5.8";
    static final String MESSAGE_5_9_MOVIE_OBJECTS = "message5.9";
    static final String MESSAGE_5_10_MOVIE_OBJECTS = "message5.10";
    static final String MESSAGE_5_11_MOVIE_OBJECTS = "message5.11";
    static final String MESSAGE_5_12_MOVIE_OBJECTS = "message5.12";
    static final String MESSAGE_5_13_MOVIE_OBJECTS = "message5.13";
    static final String MESSAGE_5_14_MOVIE_OBJECTS = "message5.14";
    static final String MESSAGE_5_15_MOVIE_OBJECTS = "message5.15";
    static final String MESSAGE_5_16_MOVIE_OBJECTS = "message5.16";
    static final String MESSAGE_5_17_MOVIE_OBJECTS = "message5.17";
    static final String MESSAGE_7_1_NO_NETWORK_SUPPORT = "message7.1";
    static final String MESSAGE_7_2_NETWORK_NOT_CONNECTED = "message7.2";
    static final String MESSAGE_7_3_NETWORK_CANNOT_CONNECT = "message7.3";
    static final String MESSAGE_7_4_NETWORK_NOT_ALLOWED = "message7.4";
    static final String MESSAGE_7_5_CONNECTION_TIMED_OUT = "message7.5";
    static final String MESSAGE_7_6_2_GEOGRAPHIC_RESTRICTION = "message7.6-2";
    static final String MESSAGE_8_1_3D_ONLY = "message8.1";
    static final String MESSAGE_8_2_3D_UNSPECIFIED = "message8.2";

    static final String MESSAGE_8_7_3D_AUDIO_ASSERTS = "message8.7";
    
    /**
     * Gets the value of the specified String property.
     * @param prop is a String that specifies the name of the property
     * @return an empty String if the property has not been set;
     * otherwise, returns the value of that property
     */
    protected static String getSystemProperty(String prop) {
        // Never returns null. An unset property or an exception thrown by System.getProperty both
        // give the empty string.
        String val = "";
        try {
            val = System.getProperty(prop);
            if (val == null) { val = ""; }
        } catch (Exception e) {
        }
        return val;
    }

    /**
     * Gets the value of the specified integer property.
     * @param prop is a String that should specifies the name of the integer property
     * @param defaultValue is an integer that signals the desired default value
     * @return <code>defaultValue</code> if the property has not been set;
     * otherwise, returns the value of that property
     */
    public static int safeGetIntProperty(String prop, int defaultValue) {
        int res = defaultValue;
        try {
            // parseInt throws on a null (unset) or non-numeric value, and that exception is
            // swallowed, so defaultValue is returned.
            res = Integer.parseInt(System.getProperty(prop));
        } catch (Exception e) {
        }
        return res;
    }
    
    // Rule kinds and match values used by checkBUDA
    private static int constantIndex = 0;
    /**
     * The values are assigned in declaration order: RULE_TYPE_A=0, RULE_TYPE_B=1, NO_MATCH=2,
     * ANY_VALUE=3, MATCH=4, RULE_TYPE_C=5, RULE_TYPE_D=6, YES_VALUE=7, NO_VALUE=8, UNSET_VALUE=9,
     * PRESENT_VALUE=10. Reordering these lines changes every value.
     */
    private static int RULE_TYPE_A = constantIndex++;
    private static int RULE_TYPE_B = constantIndex++;
    private static int NO_MATCH = constantIndex++;
    private static int ANY_VALUE = constantIndex++;
    private static int MATCH = constantIndex++;
    private static int RULE_TYPE_C = constantIndex++;
    private static int RULE_TYPE_D = constantIndex++;
    private static int YES_VALUE = constantIndex++;
    private static int NO_VALUE = constantIndex++;
    private static int UNSET_VALUE = constantIndex++;
    private static int PRESENT_VALUE = constantIndex++;
    
    static int getRuleTypeA() { return RULE_TYPE_A; }
    static int getRuleTypeB() { return RULE_TYPE_B; }
    static int getRuleTypeC() { return RULE_TYPE_C; }
    static int getRuleTypeD() { return RULE_TYPE_D; }
    /**
     * Rule kind E reuses the value of NO_MATCH (2) rather than a value of its own.
     */
    static int getRuleTypeE() { return NO_MATCH; }
    static int getAnyValue() { return ANY_VALUE; }
    
    /**
     * One row of the checkBUDA decision table. The kind tests the storage level, the six values
     * are either ANY_VALUE or a required condition code, threshold is the level bound for kinds D
     * and E, and message is the text to show on a match.
     */
    class MessageRule {
        int kind;
        int valueOne;
        int valueTwo;
        int valueThree;
        int valueFour;
        int valueFive;
        int valueSix;
        int threshold;
        String message;

        MessageRule(int kind, int v1, int v2, int v3, int v4, int v5, int v6, int t, String m) {
            this.kind = kind;
            this.valueOne = v1;
            this.valueTwo = v2;
            this.valueThree = v3;
            this.valueFour = v4;
            this.valueFive = v5;
            this.valueSix = v6;
            this.threshold = t;
            this.message = m;
        }

        /**
         * b is the storage level; a and c to g are the six condition codes, in the order they are
         * compared with valueOne to valueSix. A match shows the rule's message as a side effect
         * before returning true.
         */
        boolean matches(int a, int b, int c, int d, int e, int f, int g, HashMap params, MenuCallback targetCallback) {
            boolean res = true;

            // Kind A needs level -1, kind B needs level 0, and kind C needs any positive level.
            // Kind D needs level 1 or a level below threshold, and kind E needs a level below
            // threshold.
            res = res && (kind == getRuleTypeA() && b == -1 ||
                          kind == getRuleTypeB() && b ==  0 ||
                          kind == getRuleTypeC() && b > 0 ||
                          kind == getRuleTypeD() && (b == 1 || b < threshold) ||
                          kind == getRuleTypeE() && b < threshold);
            res = res && (valueOne == getAnyValue() || valueOne == a);
            res = res && (valueTwo == getAnyValue() || valueTwo == c);
            res = res && (valueThree == getAnyValue() || valueThree == d);
            res = res && (valueFour == getAnyValue() || valueFour == e);
            res = res && (valueFive == getAnyValue() || valueFive == f);
            res = res && (valueSix == getAnyValue() || valueSix == g);

            if(res) {
                showTokenMessage(message, params, targetCallback);
            }
            
            return res;
        }
    }

    private void showTokenMessage(String message, HashMap params, MenuCallback targetCallback) {
        // Each params key is a literal token replaced in the message. For example, "Need <REQ> MB,
        // <FREE> free" with REQ=500 and FREE=200 becomes "Need 500 MB, 200 free".
        StringBuffer display = new StringBuffer(message);
        Set keys = params.keySet();
        for(Object curKey : keys) {
            String key = (String)curKey;
            replaceAllTokens(display, key, (String)params.get(key));
        }
        showMessage(display.toString(), targetCallback);
    }

    private static void replaceAllTokens(StringBuffer s, String token, String value) {
        // The bound is recomputed from the buffer's current length on every pass, so it stays
        // correct after a replacement changes the length.
        for(int x=0; x<=s.length() - token.length(); x++) {
            // The compared substring has the token's length, so this holds exactly when the token
            // starts at x.
            if(s.substring(x, x + token.length()).endsWith(token)) {
                s.replace(x, x + token.length(), value);
            }
        }
        
    }

    public boolean check11_InteractiveAudio(MenuCallback targetCallback) {
        // Shows the message unconditionally, and the method always returns false.
        boolean res = true;
        showMessage((String)ApplicationController.ctrmMessages.get(MESSAGE_1_1_INTERACTIVE_AUDIO), targetCallback);
        res = false;
        return res;
    }

    public boolean check31_SecondaryVideoAudio(MenuCallback targetCallback) {
        boolean res = true;
        // Fails only when profile.2 is not "YES" and the profile 1 minor version is exactly "0".
        // An unset version reads as "" and does not fail.
        if (!"YES".equals(CTRMTinyController.getSystemProperty("bluray.profile.2")) &&
             getSystemProperty("bluray.p1.version.minor").equals("0")) {
            showMessage((String)ApplicationController.ctrmMessages.get(MESSAGE_3_1_SECONDARY), targetCallback);
            res = false;
        }
        return res;
    }

    public boolean check_UHDPlayer(MenuCallback targetCallback) {
        boolean res = true;
        if(!BluRayRegisters.isProfile6()) {
            showMessage("This [Blu-ray Disc / feature] requires a Blu-ray UHD Player connected to a UHD Display.\n\n" + 
                        "Your [Blu-ray / Blu-ray Disc] Player does not support Blu-ray UHD.", targetCallback);
            res = false;
        }
        return res;
    }

    public boolean check_UHDDisplay(MenuCallback targetCallback) {
        boolean res = true;
        // Checks bit 1 of player register 26, which decides the HDR message.
        if(!BluRayRegisters.isBit1Of26()) {
            showMessage("This [Blu-ray Disc / feature] will down convert HDR to SDR graphics.\n\n" + 
                        "Your [Blu-ray / Blu-ray Disc] Display does not support Blu-ray HDR.", targetCallback);
            res = false;
        }
        return res;
    }

    public boolean check_Resolution(MenuCallback targetCallback) {
        boolean res = true;
        // Checks bit 0 of player register 26, which decides the 4K display message.
        if(!BluRayRegisters.isBit0Of26()) {
            showMessage("This [Blu-ray Disc / feature] is not playing on a 4K Display.", targetCallback);
            res = false;
        }
        return res;
    }


    public boolean check_3DPlayer(MenuCallback targetCallback) {
        boolean res = true;
        String message = null;
        // Any other value of disc_3D_property (compared case-insensitively) skips all checks and
        // returns true.
        if(ApplicationController.appConfig.disc_3D_property.equalsIgnoreCase("3d_only") ||
           ApplicationController.appConfig.disc_3D_property.equalsIgnoreCase("3d_2d")) {
            boolean doCheck = false;
            // Only profile code 19 with a known display size can pass. It passes if either
            // stereo1080p or stereo720p50 capability is present, and each other path picks a
            // message.
            if(DiscEnvironment.profile == DiscEnvironment.PROFILE_CODE_19) {
                if (DiscEnvironment.displaySizeKnown) {         
                    if(DiscEnvironment.stereo1080pCapable)
                        return true;
                    else if (DiscEnvironment.stereo720p50Capable)
                         return true;
                    else {
                        message = (String)ApplicationController.ctrmMessages.get(MESSAGE_8_7_3D_AUDIO_ASSERTS);
                        doCheck = true;
                    }
                } else {
                    message = (String)ApplicationController.ctrmMessages.get(MESSAGE_8_2_3D_UNSPECIFIED);
                    doCheck = true;
                }
           } else {
                message = (String)ApplicationController.ctrmMessages.get(MESSAGE_8_1_3D_ONLY);
                doCheck = true;
            }
        if(doCheck) {
            // For 3d_only the plain message blocks playback. For 3d_2d the stereoscopic2D popup is
            // shown instead, and its button can continue via playDiscIn2D. Both paths return
            // false.
            if(ApplicationController.appConfig.disc_3D_property.equalsIgnoreCase("3d_only")) {
                showMessage(message, targetCallback);
                res = false;
            }
            else if(ApplicationController.appConfig.disc_3D_property.equalsIgnoreCase("3d_2d")) {
                showMenu(message, stereoscopic2DMenu, stereoscopic2DTextMenu, targetCallback);
                res = false;
            }
        }

        }
        
        return res;
    }

    public boolean checkBUDA(int kbytes, int minimumLevel, MenuCallback targetCallback) {
            boolean res = true;
            
            // The level defaults to 1 when the property is unset or unparsable, and maxlevel
            // defaults to -1, which is read below as UNSET_VALUE.
            int level = safeGetIntProperty("bluray.localstorage.level", 1);
            String name = getSystemProperty("bluray.localstorage.name");
            String removable = getSystemProperty("bluray.localstorage.removable");
            String upgradable = getSystemProperty("bluray.localstorage.upgradable");
            int maxlevel = safeGetIntProperty("bluray.localstorage.maxlevel", -1);

            DataAreaInfo dainfo = StorageManager.getInstance().getBindingunitDataAreaInfo();
            // The shift by 20 divides the byte counts by 2^20 (1 MiB units), and the results are
            // compared directly with kbytes below.
            int total = (int)(dainfo.getTotalSpace() >> 20);
            int free = (int)(dainfo.getFreeSpace() >> 20);
            // Each value is reduced to one condition code. Removable and upgradable become
            // YES_VALUE or NO_VALUE only for exactly "YES" or "NO"; anything else, including the
            // empty string, becomes UNSET_VALUE.
            int valueOne = (free >= kbytes) ? MATCH: NO_MATCH;
            int valueTwo = (total >= kbytes) ? MATCH: NO_MATCH;
            int valueThree = (maxlevel == -1) ? UNSET_VALUE : (maxlevel >= minimumLevel) ? MATCH : NO_MATCH;
            int valueFour = (removable.equals("YES")) ? YES_VALUE : (removable.equals("NO")) ? NO_VALUE : UNSET_VALUE;
            int valueFive = (upgradable.equals("YES")) ? YES_VALUE : (upgradable.equals("NO")) ? NO_VALUE :  UNSET_VALUE;
            int valueSix = (name.length() > 0) ? PRESENT_VALUE : UNSET_VALUE;

            HashMap params = new HashMap();
            // Token values substituted into whichever rule message matches.
            params.put("<SNAME>", name);
            params.put("<REQ>", kbytes+"");
            params.put("<FREE>", free+"");
            params.put("<TOTAL>", total+"");
            
            MessageRule curRule = null;

            LinkedList messageRules = new LinkedList();
            // Order matters because the loop stops at the first match. Level -1 always gives 5.1.
            // Level 0 gives 5.2 without a storage name and 5.3 with one. Positive levels give 5.4
            // to 5.10 when only free space is short, and 5.11 to 5.17 when total space is also
            // short, chosen by removable, upgradable and name.
            messageRules.add(new MessageRule(getRuleTypeA(), getAnyValue(), getAnyValue(), getAnyValue(), getAnyValue(), getAnyValue(), getAnyValue(), 0, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_1_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeB(), getAnyValue(), getAnyValue(), getAnyValue(), getAnyValue(), getAnyValue(), UNSET_VALUE, 0, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_2_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeB(), getAnyValue(), getAnyValue(), getAnyValue(), getAnyValue(), getAnyValue(), PRESENT_VALUE, 0, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_3_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeC(), NO_MATCH, MATCH, getAnyValue(), UNSET_VALUE, UNSET_VALUE, UNSET_VALUE, minimumLevel, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_4_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeC(), NO_MATCH, MATCH, getAnyValue(), NO_VALUE, NO_VALUE, PRESENT_VALUE, minimumLevel, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_5_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeC(), NO_MATCH, MATCH, getAnyValue(), YES_VALUE, YES_VALUE, PRESENT_VALUE, minimumLevel, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_6_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeC(), NO_MATCH, MATCH, getAnyValue(), NO_VALUE, YES_VALUE, PRESENT_VALUE, minimumLevel, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_7_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeC(), NO_MATCH, MATCH, getAnyValue(), NO_VALUE, NO_VALUE, UNSET_VALUE, minimumLevel, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_8_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeC(), NO_MATCH, MATCH, getAnyValue(), YES_VALUE, YES_VALUE, UNSET_VALUE, minimumLevel, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_9_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeC(), NO_MATCH, MATCH, getAnyValue(), NO_VALUE, YES_VALUE, UNSET_VALUE, minimumLevel, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_10_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeC(), NO_MATCH, NO_MATCH, getAnyValue(), UNSET_VALUE, UNSET_VALUE, UNSET_VALUE, minimumLevel, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_11_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeC(), NO_MATCH, NO_MATCH, getAnyValue(), NO_VALUE, NO_VALUE, PRESENT_VALUE, minimumLevel, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_12_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeC(), NO_MATCH, NO_MATCH, getAnyValue(), YES_VALUE, YES_VALUE, PRESENT_VALUE, minimumLevel, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_13_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeC(), NO_MATCH, NO_MATCH, getAnyValue(), NO_VALUE, YES_VALUE, PRESENT_VALUE, minimumLevel, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_14_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeC(), NO_MATCH, NO_MATCH, getAnyValue(), NO_VALUE, NO_VALUE, UNSET_VALUE, minimumLevel, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_15_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeC(), NO_MATCH, NO_MATCH, getAnyValue(), YES_VALUE, YES_VALUE, UNSET_VALUE, minimumLevel, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_16_MOVIE_OBJECTS)));
            messageRules.add(new MessageRule(getRuleTypeC(), NO_MATCH, NO_MATCH, getAnyValue(), NO_VALUE, YES_VALUE, UNSET_VALUE, minimumLevel, (String)ApplicationController.ctrmMessages.get(MESSAGE_5_17_MOVIE_OBJECTS)));

            // For example, level 2, free below kbytes, total at or above it, removable "NO",
            // upgradable "NO" and a non-empty name first match the 5.5 rule, so that message is
            // shown and false is returned. If no rule matches, the result stays true.
            ListIterator it = messageRules.listIterator();

            while(it.hasNext()) {
                curRule = (MessageRule)it.next();
                if(curRule.matches(valueOne,
                                   level,
                                   valueTwo,
                                   valueThree,
                                   valueFour,
                                   valueFive,
                                   valueSix,
                                   params,
                                   targetCallback)) {
                    res = false;
                    break;
                }
            }
            return res;
        }
    
    
    public boolean check71_NetworkSupport(MenuCallback targetCallback) {
        boolean res = true;
        // The later network checks all call this first, so a player without profile 2 sees this
        // message instead of theirs.
        if (!"YES".equals(CTRMTinyController.getSystemProperty("bluray.profile.2"))) {
            showMessage((String)ApplicationController.ctrmMessages.get(MESSAGE_7_1_NO_NETWORK_SUPPORT), targetCallback);
            res = false;
        }
        return res;
    }

    public boolean check72_NetworkConnected(MenuCallback targetCallback) {
            boolean res = true;
            if(!check71_NetworkSupport(targetCallback))
                return false;
            // Only an explicit "NO" fails, so an unset property counts as connected.
            if("NO".equals(CTRMTinyController.getSystemProperty("bluray.network.connected"))) {
                showMessage((String)ApplicationController.ctrmMessages.get(MESSAGE_7_2_NETWORK_NOT_CONNECTED), targetCallback);
                res = false;
            }
            return res;
    }

    /**
     * Attempts one TCP connection on its own thread. status stays STATUS_OK while the attempt is
     * still running, and it is set to STATUS_REACHABLE or STATUS_FAILED only under lock, followed
     * by notifyAll.
     */
    static class ConnectionChecker extends Thread {
        String host = null;
        int port = 0;
        Object lock = null;

        static final int STATUS_OK = 0;
        static final int STATUS_REACHABLE = 1;
        static final int STATUS_FAILED = -1;

        int status = STATUS_OK;

        ConnectionChecker(String host, int port, Object lock) {
            this.host = host;
            this.port = port;
            this.lock = lock;
        }

        int getStatus() {
            return this.status;
        }

        public void run() {
            // This local shadows the field, so the field changes only inside the synchronized
            // block below.
            int status = STATUS_OK;
            Socket sock = null;
            InputStream is = null;

            try {
                sock = new Socket(host, port);
                is = sock.getInputStream();
                // The stream and socket are nulled after a successful close, so the finally block
                // does not close them again. After an exception, finally closes whichever of them
                // is still open.
                is.close();
                is = null;
                sock.close();
                sock = null;

                status = STATUS_REACHABLE;
            } 
            catch (Exception e) {
            } 
            finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (sock != null) {
                    try {
                        sock.close();
                    } catch (IOException e) {
                    }
                }
            }

            synchronized (lock) {
                // A failed attempt leaves the local at STATUS_OK, which is mapped to STATUS_FAILED
                // here.
                this.status = (status == STATUS_REACHABLE)? STATUS_REACHABLE : STATUS_FAILED;
                lock.notifyAll();
            }
        }
    }
    
    public boolean check73_NetworkCanConnect(final String host, final int port, MenuCallback targetCallback) {
            if(!check71_NetworkSupport(targetCallback))
                return false;
            final Object lock = new Object();
            ConnectionChecker checker = new ConnectionChecker(host, port, lock);
            // As a daemon, a connect attempt that never returns does not keep the VM alive.
            checker.setDaemon(true);
            checker.start();
            
            synchronized(lock) {
                // The status is checked under the lock before waiting. If the thread finished
                // before this point, its notifyAll has already happened and waiting would take the
                // full 30 seconds.
                if(checker.getStatus() == ConnectionChecker.STATUS_OK) {
                    try {
                        lock.wait(30000);
                    } catch (InterruptedException e) {
                        // Clears the interrupt flag and continues, so an interrupt only ends the
                        // wait early.
                        Thread.interrupted();
                    }
                }
            }
            
            if(checker.getStatus() == ConnectionChecker.STATUS_REACHABLE)
                return true;
                
            // STATUS_OK still present after the wait means the attempt did not finish within 30
            // seconds, so the time-out message is shown instead of the cannot-connect message.
            if(checker.getStatus() == ConnectionChecker.STATUS_FAILED)
                showMessage((String)ApplicationController.ctrmMessages.get(MESSAGE_7_3_NETWORK_CANNOT_CONNECT), targetCallback);
            else
                showMessage((String)ApplicationController.ctrmMessages.get(MESSAGE_7_5_CONNECTION_TIMED_OUT), targetCallback);
                        
            return false;
        }

    public boolean check74_NetworkPermissionGranted(final String host, MenuCallback targetCallback) {
            boolean res = true;
            if(!check71_NetworkSupport(targetCallback))
                return false;
            try {
                // Asks the installed security manager whether a connection to the host is allowed.
                // A denial is raised as a SecurityException.
                System.getSecurityManager().checkPermission(new SocketPermission(host, "connect"));
            }
            catch (SecurityException e) {
                showMessage((String)ApplicationController.ctrmMessages.get(MESSAGE_7_4_NETWORK_NOT_ALLOWED), targetCallback);
                res = false;
            }
            return res;
        }

    public void showMessage75_NetworkConnectionTimedOut(MenuCallback targetCallback) {
        showMessage((String)ApplicationController.ctrmMessages.get(MESSAGE_7_5_CONNECTION_TIMED_OUT), targetCallback);
    }

    public void showMessage76_2_NetworkGeographicRestriction(MenuCallback targetCallback) { 
        // Without network support, check71 has already shown its own message, so this one is
        // skipped.
        if(!check71_NetworkSupport(targetCallback))
            return;                 
        showMessage((String)ApplicationController.ctrmMessages.get(MESSAGE_7_6_2_GEOGRAPHIC_RESTRICTION), targetCallback);
        }

}
