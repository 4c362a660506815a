/*
 * Handles key presses for menu-driven states and keeps a stack of MenuEntry records, where the top
 * entry's last focused button counts as the focused button. Menus are opened, stacked, slid into,
 * closed and painted through menuContainer lookups and ScreenRenderer/GraphicsSurface pairs, and
 * every stack change reports counts through updateMenuCounters. The public navigation entry points
 * enterMenu, exitMenus, goBack and focusButton await, arm and release the static navigationLock,
 * which all instances share, and keyPressed awaits it first. Button and popup callbacks receive a
 * DeferredMenuActions queue, which runs only after the callback returns. A once-per-second
 * TimeoutTask closes the menus after enough idle ticks, and a separate list and counter track
 * floating menus.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.controller.custom.FeaturePlaybackTinyController;
import com.wb.bdj.controller.custom.TinyController;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.DTPlaybackState;
import com.wb.bdj.controller.fsm.MainMovieState;
import com.wb.bdj.download.WaitGate;
import com.wb.bdj.info.ResumeInfo;
import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.DiscStatusMenu;
import com.wb.bdj.menu.FloatingMenu;
import com.wb.bdj.menu.Menu;
import com.wb.bdj.menu.MenuAnimator;
import com.wb.bdj.menu.MenuButton;
import com.wb.bdj.menu.NavClusterPseudoButton;
import com.wb.bdj.menu.MenuManager;
import com.wb.bdj.menu.MenuObject;
import com.wb.bdj.menu.MenuRenderer;
import com.wb.bdj.menu.RootMenu;
import com.wb.bdj.menu.TopMenu;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import javax.tv.service.selection.ServiceContextListener;

public class MenuNavigator implements KeyListener {
    /**
     * Limits for TimeoutTask, counted in runs of a task scheduled every 1000 ms, so about 30
     * seconds while the root menu holds focus and 60 seconds in any other menu.
     */
    private final long topMenuTimeoutTicks = 30;
    private final long subMenuTimeoutTicks = 60;
    /**
     * Shared by each TimeoutTask, which resets it to 0 in its constructor, so every key press
     * handled in a popup-menu state restarts the idle count.
     */
    private long idleTicks = 0;
    private Timer timer;
    /**
     * The timeout task currently scheduled on timer, or null; keyPressed cancels and replaces it,
     * and a task that ends itself clears this field.
     */
    private TimerTask timerTask;

    protected MenuManager menuContainer;
    /**
     * The menu last activated by openMenu, openPopupMenu or popMenu; slideToMenu and the exit
     * paths leave it unchanged.
     */
    protected TopMenu currentMenu;

    /**
     * Raw list that addFloatingMenu fills with FloatingMenuEntry objects; pruneFloatingMenus also
     * accepts plain FloatingMenu elements.
     */
    private final ArrayList floatingMenus = new ArrayList();
    /**
     * Incremented and decremented by callers, never decremented below 0, and counted together with
     * floatingMenus in hasOpenMenus.
     */
    private int floatingMenuCounter = 0;

    /**
     * Passed to every popup callback's onLeave and onEnter and handed to menus through
     * setPopupArgs in openMenu and openPopupMenu.
     */
    Object[] menuArgs;
    /**
     * When false, slideToMenu hides the floating menus and closeParentMenu shows them again; when
     * true, keyPressed routes keys to menu navigation even if no button is focused.
     */
    boolean menuActive = false;
    /**
     * Bottom-to-top stack of MenuEntry; a sticky menu on top stays there because addMenu inserts
     * new entries beneath it.
     */
    final Stack menuStack = new Stack();

    /**
     * Set by activateButton together with lastResumeTime; within resumeWindowMillis of that time
     * the resume key path in keyPressed refocuses this button.
     */
    private MenuButton lastResumableButton = null;
    private long lastResumeTime;
    private final long resumeWindowMillis = 4000;
    private boolean keysEnabled = true;
    /**
     * Static, so navigation on one state's navigator waits for navigation running on any other
     * instance.
     */
    public static final WaitGate navigationLock = new WaitGate();

    public TinyController findController(String resourceId) {
        return menuContainer.getController(resourceId);
    }

    public MenuNavigator(MenuManager resources) {
        timer = TimerRegistry.createTimer();
        menuContainer = resources;
    }

    public void setMenuActive(boolean menuActive) {
        this.menuActive = menuActive;
    }

    public boolean getMenuActive() {
        return (menuActive);
    }

    public void setKeysEnabled(boolean enabled) {
        keysEnabled = enabled;
    }

    public boolean getKeysEnabled() {
        return keysEnabled;
    }

    /**
     * Returns the top menu's last focused button, which can itself be null; an empty stack gives
     * null.
     */
    public MenuButton getFocusedButton() {
        if (menuStack.size() > 0)
            return (((MenuEntry)menuStack.peek()).menu.getLastFocusedButton());
        else
            return (null);
    }

    /**
     * Compares through equals on the top menu's last focused button; an empty stack gives false.
     */
    public boolean isFocused(MenuButton button) {
        if (menuStack.size() > 0)
            return (((MenuEntry)menuStack.peek()).menu.getLastFocusedButton().equals(button));
        else
            return (false);
    }

    public Object[] getMenuArgs() {
        return (menuArgs);
    }

    public void setMenuArgs(Object[] menuArgs) {
        this.menuArgs = menuArgs;
    }

    /**
     * Plays the menu's first sound, focuses its remembered button or else its first button, clears
     * that button's actioned state, then makes the menu visible and paints it onto the given
     * surface; a null menu does nothing.
     */
    protected void activateMenu(TopMenu newMenu, GraphicsSurface topMenuSurface) {
        if (newMenu != null) {
            if (newMenu.getSoundsIDs().length > 0 && newMenu.getSoundsIDs()[0] != null)
                SoundFactory.playSound(newMenu.getSoundsIDs()[0]);
            MenuButton focusedButton = newMenu.getLastFocusedButton();
            if (focusedButton == null)
                focusedButton = newMenu.getFirstButton();
            focusedButton.setButtonState(MenuButton.MENUBUTTON_ACTIONED, false);
            focusedButton.setButtonState(MenuButton.MENUBUTTON_FOCUSED, true);

            if (!newMenu.isVisible())
                newMenu.setVisible(true);
            MenuRenderer.paintMenu(newMenu, topMenuSurface);
        }
    }

    /**
     * Pushes the new entry before anything else, so the later removeMenu(currentMenu) pops only
     * when currentMenu is the same menu, and addMenu then finds newMenu already on top and adds no
     * second entry. The previous menu is reset and hidden but its entry stays below. Returns false
     * when no object has this id.
     */
    public boolean openMenu(String menuName) {
         TopMenu newMenu = (TopMenu)menuContainer.objectsById.get(menuName);

        if (newMenu == null)
            return false;

        menuStack.push(new MenuEntry(newMenu, null));

        // One renderer and one surface carry the painting of both the outgoing and the incoming
        // menu, followed by a single flush.
        ScreenRenderer renderer = new ScreenRenderer();

        GraphicsSurface unusedSurface = new GraphicsSurface(renderer);
        if (currentMenu != null) {
        }
        unusedSurface.dispose();

        if (currentMenu != null)
            removeMenu(currentMenu);

        if (currentMenu != null)
            currentMenu.resetForPopup(null);

        GraphicsSurface surface = new GraphicsSurface(renderer);
        deactivateMenu(currentMenu, surface);
        addMenu(newMenu, null);
        newMenu.setPopupArgs(menuArgs);
        activateMenu(newMenu, surface);
        surface.dispose();
        renderer.flush();
        // Must be assigned here: deactivateMenu's parameter shadows the field, so its own null
        // assignment never touches this field.
        currentMenu = newMenu;
        return true;
    }

    /**
     * Repaints a menu as it stands, without touching the stack, focus or currentMenu; hideMenu
     * uses this to paint a menu after making it invisible.
     */
    public boolean showMenu(String menuName) {
        TopMenu menu = (TopMenu)menuContainer.objectsById.get(menuName);
        if (menu == null)
            return false;
        ScreenRenderer renderer = new ScreenRenderer();
        GraphicsSurface surface = new GraphicsSurface(renderer);
        MenuRenderer.paintMenu(menu, surface);
        surface.dispose();
        renderer.flush();
        return true;
    }

    /**
     * Plays the menu's second sound, clears focus on its remembered button, hides it and paints
     * the hidden state.
     */
    protected void deactivateMenu(TopMenu currentMenu, GraphicsSurface topMenuSurface) {
        if (currentMenu != null) {
            if (currentMenu.getSoundsIDs().length > 1 && currentMenu.getSoundsIDs()[1] != null)
                SoundFactory.playSound(currentMenu.getSoundsIDs()[1]);
            if (currentMenu.getLastFocusedButton() != null)
                currentMenu.getLastFocusedButton().setButtonState(MenuButton.MENUBUTTON_FOCUSED, false);
            currentMenu.setVisible(false);
            MenuRenderer.paintMenu(currentMenu, topMenuSurface);
            // Clears only the parameter, not the field; callers set currentMenu themselves.
            currentMenu = null;
        }
    }

    /**
     * Stacks a popup above the current top, one z-index higher, after taking focus off the
     * previous menu's button. Stack.peek throws EmptyStackException on an empty stack, and the
     * previous menu needs a remembered button, so at least one entry with focus must exist.
     * addMenu skips the push when the same menu is already on top.
     */
    public boolean openPopupMenu(String menuName, MenuCallback menuCallback) {
        GraphicsSurface menuSurface;
        ScreenRenderer backgroundRenderer;
        TopMenu previousMenu;
        TopMenu newMenu = (TopMenu)menuContainer.objectsById.get(menuName);
        if (newMenu == null)
            return false; // menu does not exist.

        previousMenu = ((MenuEntry)menuStack.peek()).menu;
        if (previousMenu != null) {
            newMenu.setZIndex(previousMenu.getZIndex() + 1);
            previousMenu.getLastFocusedButton().setButtonState(MenuButton.MENUBUTTON_FOCUSED, false);
        }
        addMenu(newMenu, menuCallback);

        newMenu.setPopupArgs(menuArgs);

        backgroundRenderer = new ScreenRenderer();

        menuSurface = new GraphicsSurface(backgroundRenderer);
        activateMenu(newMenu, menuSurface);
        menuSurface.dispose();
        backgroundRenderer.flush();
        currentMenu = newMenu;

        return true;
    }

    /**
     * Needs at least two entries so the bottom menu is never popped; with one or none it returns
     * false. The popped menu is assumed to be currentMenu, which is reset and hidden. The newly
     * exposed entry's callback gets onLeave before that menu is activated and onEnter after the
     * screen sync, and both share one deferred queue that runs last.
     */
    public boolean popMenu() {
        DeferredMenuActions popupActions;
        MenuEntry menuEntry;
        ScreenRenderer backgroundRenderer;
        GraphicsSurface menuSurface;
        popupActions = new DeferredMenuActions();

        if (menuStack.size() < 2)
            return false;
        menuStack.pop();
        backgroundRenderer = new ScreenRenderer();
        menuSurface = new GraphicsSurface(backgroundRenderer);

        currentMenu.resetForPopup(null);
        deactivateMenu(currentMenu, menuSurface);
        menuEntry = (MenuEntry)menuStack.peek();
        if (menuEntry.menuCallback != null)
            menuEntry.menuCallback.onLeave(menuArgs, popupActions);
        currentMenu = menuEntry.menu;
        activateMenu(currentMenu, menuSurface);

        menuSurface.dispose();

        // Toolkit.sync flushes the window system's pending graphics so the repaint is shown before
        // onEnter runs.
        Toolkit.getDefaultToolkit().sync();

        if (menuEntry.menuCallback != null)
            menuEntry.menuCallback.onEnter(menuArgs, popupActions);

        popupActions.runPendingActions();
        return true;
    }

    public TopMenu getTopMenu() {
        if (menuStack != null && menuStack.size() > 0)
            return ((MenuEntry)menuStack.peek()).menu;
        else
            return (null);
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Waits on navigationLock before anything else, then ignores the key when keys are disabled. A
     * state implementing MenuKeyHandler sees every key first, and its queued actions run whether
     * or not it handled the key. Menu navigation applies only to popup-menu states.
     */
    public void keyPressed(KeyEvent event) {
        navigationLock.await();

        int keyCode = event.getKeyCode();

        BDJState curState = BdjStateManager.getInstance().currentState;
        if (!keysEnabled) return;
        if (curState instanceof MenuKeyHandler) {
            DeferredMenuActions deferred = new DeferredMenuActions();
            boolean isHandled = ((MenuKeyHandler)curState).handleKey(keyCode, deferred);
            deferred.runPendingActions();

            if (isHandled)
                return;
        }

        // Key code 10 is KeyEvent.VK_ENTER and 38 is KeyEvent.VK_UP; the focused button may also
        // name its own activation key through getNavKey.
        if (curState.isPopupMenu()) {
            MenuButton focused = getFocusedButton();
            if (getMenuActive() || focused != null) {
                // While a disc set is pending on discStatusListener this key does nothing here.
                // Otherwise a dismissable state closes all menus, and any other state steps back
                // one level, or plays the bad-move sound when the root menu is already on top.
                if (keyCode == 461) {
                    if (!JmfPlaybackController.discStatusListener.hasDiscSet()) {
                        if (curState.isMenuDismissable()) {
                            exitMenus(true, false);
                        } else {
                            if (((MenuEntry)menuStack.peek()).menu != menuContainer.getRootMenu()) {
                                goBack();
                            } else if (ApplicationController.resourceMap.getEnabled()) {
                                SoundFactory.playBadMove();
                            }
                        }
                    }
                } else if (focused != null && (keyCode == 10 || keyCode == focused.getNavKey())) {
                    // The callback that opened the focused button's menu is refreshed before the
                    // button's action runs, so the action sees updated state.
                    MenuCallback callback = getFocusedButton().getParent().getPopupInitiator();

                    if (callback != null) {
                        callback.onRefresh();
                    }
                    activateButton();
                } else if (focused != null) {
                    switch (keyCode) {
                        case KeyEvent.VK_LEFT:
                            moveFocus(MenuObject.LEFT);
                            break;

                        case KeyEvent.VK_RIGHT:
                            moveFocus(MenuObject.RIGHT);
                            break;

                        case KeyEvent.VK_UP:
                            moveFocus(MenuObject.UP);
                            break;

                        case KeyEvent.VK_DOWN:
                            moveFocus(MenuObject.DOWN);
                            break;
                    }
                }
            } else {
                // within the resume window, the same key returns to the last activated button
                if (keyCode == 461 && System.currentTimeMillis() - lastResumeTime <= resumeWindowMillis
                        && lastResumableButton != null
                        && !(lastResumableButton.getParent() instanceof DiscStatusMenu)) {
                    exitMenus(true, false);
                    focusButton(lastResumableButton);
                } else if (keyCode == 38 || keyCode == 461) {
                    exitMenus(true, false);
                    enterMenu(menuContainer.getRootMenu(), null);
                }
            }
            // Every key handled in a popup-menu state replaces the timeout task; the new task
            // starts at once with a 1000 ms period, and while a disc set is pending no timeout
            // runs.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (curState.menuTimeout && !JmfPlaybackController.discStatusListener.hasDiscSet()) {
                timerTask = new TimeoutTask();
                timer.scheduleAtFixedRate(timerTask, 0, 1000);
            }
        }
    }

    /**
     * Appends on top, except that a sticky top entry stays on top and the new entry goes just
     * beneath it; example: [root, sticky] gives index 1 and [root, new, sticky]. No entry is added
     * when the top already holds this menu, judged by the menu's equals.
     */
    public void addMenu(TopMenu addMenu, MenuCallback addMenuCallback) {
        int index = menuStack.size();
        if(menuStack.size() > 0) {
            MenuEntry curMenuEntry = (MenuEntry)menuStack.peek();
            if (curMenuEntry.menu.equals(addMenu)) {
                return;
            }
            if (curMenuEntry.menu.isSticky()) {
                index = menuStack.size() - 1;
            }
        }
        menuStack.add(index, new MenuEntry(addMenu, addMenuCallback));
        updateMenuCounters();
    }

    /**
     * Pops only when the given menu is on top; a menu lower in the stack is left in place, which
     * removeMenuEntry handles instead.
     */
    public void removeMenu(TopMenu removeMenu) {
        if ((menuStack.size() > 0) && ((MenuEntry)menuStack.peek()).menu.equals(removeMenu))
            menuStack.pop();
    }

    /**
     * Puts the menu at the bottom of the stack unless any entry already holds it; the lookup calls
     * MenuEntry.equals, so only the menu's identity counts, not the callback.
     */
    public void insertMenu(TopMenu addMenu, MenuCallback addMenuCallback) {
        MenuEntry addMenuEntry = new MenuEntry(addMenu, addMenuCallback);
        if (menuStack.size() > 0 && menuStack.indexOf(addMenuEntry) > -1) {
            return;
        }
        menuStack.add(0, addMenuEntry);
        updateMenuCounters();
    }

    /**
     * Removes the lowest entry holding this menu at any depth, since the Stack iterator walks from
     * index 0 upward, and reports counts only when something was removed.
     */
    public void removeMenuEntry(TopMenu removeMenu) {
        MenuEntry menuEntry = null;
        for (Iterator iterator = menuStack.iterator(); iterator.hasNext(); ) {
            MenuEntry entry = (MenuEntry)iterator.next();
            if (entry.menu.equals(removeMenu)) {
                menuEntry = entry;
                break;
            }
        }
        if (menuEntry != null) {
            menuStack.remove(menuEntry);
            updateMenuCounters();
        }
    }

    public void refreshFloatingState() {
        updateMenuCounters();
    }

    /**
     * Reports only when screenConfigListener is set; otherwise count changes are not passed on.
     */
    private void updateMenuCounters() {
        if (JmfPlaybackController.screenConfigListener != null)
            JmfPlaybackController.onEvent(countOpenMenus(), hasOpenMenus());
    }

    /**
     * When another navigator belongs to the current state, the larger stack size is reported;
     * example: this stack holds 1 and the other holds 3, giving 3.
     */
    private int countOpenMenus() {
        if (BdjStateManager.getInstance().currentState.getMenuNavigator() != this)
            return (Math.max(BdjStateManager.getInstance().currentState.getMenuNavigator().menuStack.size(), menuStack.size()));
        else
            return (menuStack.size());
    }

    /**
     * Climbs from the button's menu to the nearest ancestor that has a trigger button, or to the
     * outermost menu. A root menu in a state that cannot be dismissed only gives the bad-move
     * sound. Otherwise the menu is closed with its callback around a closing animation polled
     * every 100 ms, and focus goes to its trigger button, or to the button now focused on the
     * stack.
     */
    protected void closeParentMenu(MenuButton button) {
        Menu parentMenu;
        DeferredMenuActions parentAction;
        MenuCallback parentCallback = null;

        parentMenu = button.getParent();
        while (parentMenu.getParent() != null && parentMenu.getTriggerButton() == null) {
            parentMenu = parentMenu.getParent();
        }

        if (parentMenu instanceof RootMenu && !BdjStateManager.getInstance().currentState.isMenuDismissable()) {
            if (ApplicationController.resourceMap.getEnabled())
                SoundFactory.playBadMove();
        } else {
            parentAction = new DeferredMenuActions();
            removeMenu((TopMenu)parentMenu);
            parentCallback = parentMenu.resetForPopup(null);
            // An exception from the callbacks or the animation is caught here, so the focus update
            // below still runs.
            try {
                if (parentCallback != null) {
                    parentCallback.onLeave(menuArgs, parentAction);
                }
                parentMenu.animateShow(false);
                // wait for the closing animation to complete
                try {
                    while (true) {
                        Thread.sleep(100);
                        if (!parentMenu.isAnimating())
                            break;
                    }
                } catch (InterruptedException exception) {
                    Log.logException(this, exception);
                }

                if (parentCallback != null) {
                    parentCallback.onEnter(menuArgs, parentAction);
                }
                parentAction.runPendingActions();
            } catch (Exception exception) {
            }
            button.setButtonState(MenuButton.MENUBUTTON_FOCUSED, false);
            MenuButton hoverButton = parentMenu.getTriggerButton();
            if (hoverButton == null) {
                hoverButton = getFocusedButton();
            }
            if (hoverButton != null) {
                hoverButton.setButtonState(MenuButton.MENUBUTTON_FOCUSED, true);
                hoverButton.setButtonState(MenuButton.MENUBUTTON_ACTIONED, false);
                MenuAnimator.refreshButton(hoverButton);
            }
        }
        // Passing true as the show argument puts floating menus back on screen once no menu is
        // active.
        if (!getMenuActive()) {
            hideFloatingMenus(true, false);
        }
    }

    /**
     * Expects a focused button, which keyPressed checks before calling. The old button's
     * onFocusOut runs only for a real move to another button. Pseudo-button targets then close the
     * parent menu or activate the button, a missing or unchanged target gives the bad-move sound,
     * and a real target takes the focus. onFocused runs for every non-null target, including the
     * pseudo buttons and the unchanged button.
     */
    protected void moveFocus(int direction) {
        DeferredMenuActions deferredActions = null;
        MenuButton currentFocus = getFocusedButton();
        MenuButton newFocus = findNavigationTarget(currentFocus, direction);

        if (newFocus != null && newFocus != currentFocus) {
            try {
                deferredActions = new DeferredMenuActions();
                if (currentFocus != null && currentFocus.onFocusOut != null) {
                    currentFocus.onFocusOut.invoke(currentFocus, deferredActions);
                }
                deferredActions.runPendingActions();
            } catch (Exception exception) {
                Log.logDebug(this,exception.getMessage());
            }
        }

        if (newFocus == MenuButton.dismissParentPseudoButton) {
            closeParentMenu(currentFocus);
        } else if (newFocus == MenuButton.onEnterPressedPseudoButton) {
            activateButton();
        } else if (newFocus == null || newFocus == currentFocus) {
            if (ApplicationController.resourceMap.getEnabled())
                SoundFactory.playBadMove();
        } else {
            currentFocus.setButtonState(MenuButton.MENUBUTTON_FOCUSED, false);
            newFocus.setButtonState(MenuButton.MENUBUTTON_FOCUSED, true);
            MenuAnimator.refreshButton(currentFocus);
            // The new button is repainted here only when its parent's propagateFocus returns
            // false.
            if (!newFocus.getParent().propagateFocus(newFocus, direction)) {
                MenuAnimator.refreshButton(newFocus);
            }

            if (ApplicationController.resourceMap.getEnabled() && newFocus.getSoundsIDs().length > 0)
                SoundFactory.playSound(newFocus.getSoundsIDs()[0]);
        }

        try {
            deferredActions = new DeferredMenuActions();
            if (newFocus != null && newFocus.onFocused != null) {
                newFocus.onFocused.invoke(newFocus, deferredActions);
            }
            deferredActions.runPendingActions();
        } catch (Exception exception) {
            Log.logDebug(this,exception.getMessage());
        }
    }

    /**
     * Plays the button's second sound, calls onDisabledChanged(true), then invokes onEnterPressed
     * with a deferred queue. Errors from the invoke are logged and not rethrown.
     */
    private void activateButton() {
        MenuButton focusedButton = getFocusedButton();
        MenuObject menuObject = focusedButton;

        DeferredMenuActions actionExecutor = new DeferredMenuActions();
        // handle on entry press
        String[] enterSoundIDs = menuObject.getSoundsIDs();
        if (ApplicationController.resourceMap.getEnabled() &&
            enterSoundIDs.length > 1 && enterSoundIDs[1] != null) {
            SoundFactory.playSound(menuObject.getSoundsIDs()[1]);
        }
        focusedButton.onDisabledChanged(true);

        if (focusedButton.onEnterPressed != null) {
            try {
                focusedButton.onEnterPressed.invoke(focusedButton, actionExecutor);
                actionExecutor.runPendingActions();
            } catch (InvocationTargetException e) {
                Log.logException(this, e.getTargetException());
            } catch (RuntimeException e) {
                Log.logException(this, e);
            }
        }
        // After a normal invoke this run finds an empty queue, since runPendingActions clears it,
        // but it still runs any actions queued before onEnterPressed threw.
        actionExecutor.runPendingActions();

        // Uses mainMovieState rather than the current state; buttons of its resume movie menu
        // clear the remembered button, and all others are stored with the current time.
        BDJState curState = BdjStateManager.getInstance().mainMovieState;
        // buttons of the resume movie menu are not remembered for resuming
        if (curState.getFeaturePlaybackController() != null &&
                focusedButton.getOutermostParent() == curState.getFeaturePlaybackController().resumeMovieMenu) {
            lastResumableButton = null;
        } else {
            lastResumableButton = focusedButton;
            lastResumeTime = System.currentTimeMillis();
        }
    }

    /**
     * Reads the neighbour in the given direction, resolving a NavClusterPseudoButton to the button
     * it last focused. An enabled neighbour is returned as is, a disabled one starts the recursive
     * search with dismissal allowed, and a missing one gives null.
     */
    private static MenuButton findNavigationTarget(MenuButton startpoint, int direction) {
        MenuButton newFocus = startpoint.getNavigation()[direction];

        if (newFocus instanceof NavClusterPseudoButton)   // a menu of buttons: the one focused last
            newFocus = ((NavClusterPseudoButton) newFocus).getLastFocusedButton();
        if (newFocus != null && !newFocus.isDisabled())
            return (newFocus);

        if (newFocus != null && newFocus.isDisabled()) {

            return (findNavigationTargetRecursive(startpoint, direction, true));
        }
        return (newFocus);
    }

    /**
     * Searches past disabled buttons. The enter pseudo-button always ends the search with null,
     * and the dismiss pseudo-button is returned only while recurseMenuDismiss is true. Side
     * searches run with false, so they can never close a menu.
     */
    private static MenuButton findNavigationTargetRecursive(MenuButton startpoint, int direction, boolean recurseMenuDismiss) {
        MenuButton destination, possibleDestination;
        if (startpoint == null)
            return (null);

        destination = startpoint.getNavigation()[direction];

        if (destination == MenuButton.onEnterPressedPseudoButton)
            return null;
        else if (destination == MenuButton.dismissParentPseudoButton) {
            if (recurseMenuDismiss)
                return (destination);
            return null;
        } else if (destination != null && !destination.isDisabled()) {
            return (destination);
        } else if (destination != null && destination.isDisabled()) {
            possibleDestination = destination;
            if (recurseMenuDismiss) {
                // a horizontal move past a disabled button tries its vertical neighbours first
                if ((direction == 2) || (direction == 0)) {
                    destination = findNavigationTargetRecursive(possibleDestination, 1, false);
                    if (destination == null)
                        destination = findNavigationTargetRecursive(possibleDestination, 3, false);
                } else if ((direction == 1) || (direction == 3)) {
                    destination = findNavigationTargetRecursive(possibleDestination, direction, true);
                }
                if (destination != null) {
                    return destination;
                } else {
                    return findNavigationTargetRecursive(possibleDestination, direction, recurseMenuDismiss);
                }
            } else {
                return findNavigationTargetRecursive(possibleDestination, direction, false);
            }
        } else {
            return null;
        }
    }

    /**
     * Used by transferState to hand this navigator's floating menus to another state's navigator.
     */
    public void addFloatingMenus(ArrayList floatingMenuList) {
        floatingMenus.addAll(floatingMenuList);
    }

    public void incrementFloatingCounter() {
        // Logs the counter value from before the change along with the current state's id.
        Log.logError(this, hashCode() + " curState increasing counter: " + BdjStateManager.getInstance().getCurrentState().getId() + "; before_counter=" + floatingMenuCounter);
        floatingMenuCounter++;
        updateMenuCounters();
    }

    /**
     * Stops at 0 and logs a debug message instead of going negative; the counts are reported in
     * both cases.
     */
    public void decrementFloatingCounter() {
        Log.logError(this, hashCode() + " curState decreasing counter: " + BdjStateManager.getInstance().getCurrentState().getId() + "; before_counter=" + floatingMenuCounter);
        if (floatingMenuCounter > 0)
            floatingMenuCounter--;
        else
            Log.logDebug(this, "Trying to decrement floatingMenusOnScreenCounter when floatingMenusOnScreenCounter is at 0");
        updateMenuCounters();
    }

    public int getFloatingCounter() {
        return (floatingMenuCounter);
    }

    public void setFloatingCounter(int counter) {
        floatingMenuCounter = counter;
    }

    /**
     * Counts any registered floating menu or a positive counter, adding the current state's
     * navigator when that is a different instance.
     */
    public boolean hasOpenMenus() {
        if (BdjStateManager.getInstance().currentState.getMenuNavigator() != this)
            return (BdjStateManager.getInstance().currentState.getMenuNavigator().floatingMenus.size() > 0 || BdjStateManager.getInstance().currentState.getMenuNavigator().floatingMenuCounter > 0 ||
                floatingMenus.size() > 0 || floatingMenuCounter > 0);
        else
            return (floatingMenus.size() > 0 || floatingMenuCounter > 0);
    }

    /**
     * Does nothing for a null state or one that uses this navigator. Floating menus move to the
     * new state's navigator and are cleared here. While a disc set is pending, it is applied to
     * the new state's disc-status menu, which that navigator enters, and a visible disc-status
     * menu of the old state is closed.
     */
    public void transferState(BDJState newState) {
        if (newState == null || newState.getMenuNavigator() == this) // cannot transfer to yourself or to null
            return;
        Log.logError(this, "curState=" + BdjStateManager.getInstance().currentState.getId() + "; floatingMenuList=" + floatingMenus.size());
        if (floatingMenus.size() > 0) {
            newState.getMenuNavigator().addFloatingMenus(floatingMenus);
            floatingMenus.clear();
        }
        FeaturePlaybackTinyController oldController;
        FeaturePlaybackTinyController newController;

        oldController = BdjStateManager.getInstance().currentState.getFeaturePlaybackController();
        newController = newState.getFeaturePlaybackController();
        if (JmfPlaybackController.discStatusListener.hasDiscSet() && newController != null && newController.discStatusMenu != null) {
            newController.discStatusMenu.applyDiscSet(JmfPlaybackController.discStatusListener.discSet, JmfPlaybackController.discStatusListener.callback);
            newState.getMenuNavigator().enterMenu(newController.discStatusMenu, null);
            if (oldController != null && oldController.discStatusMenu != null) {
                if (oldController.discStatusMenu.isVisible()) {
                    closeParentMenu(oldController.discStatusMenu.getLastFocusedButton());
                }
            }
        }
    }

    /**
     * The duration is set before anything else. For the current state, or a null target, the menu
     * is registered here and shown at once unless a menu is active; for another state it is only
     * added to that state's navigator list.
     */
    public void addFloatingMenu(FloatingMenu floatingMenu, MenuCallback callback, long display_time, BDJState targetState) {
        if (floatingMenu == null)
            return;

        floatingMenu.setFloatingDuration(display_time);
        if (BdjStateManager.getInstance().currentState.equals(targetState) || targetState == null) {
            if (!floatingMenus.contains(floatingMenu))
                floatingMenus.add(new FloatingMenuEntry(floatingMenu, callback));
            if (!getMenuActive()) {
                toggleFloatingMenu(new FloatingMenuEntry(floatingMenu, callback), true, false);
            }
        } else {
            if (targetState.getMenuNavigator() != null) {
                ArrayList targetFloatingMenuList = targetState.getMenuNavigator().floatingMenus;

                if (!targetFloatingMenuList.contains(floatingMenu))
                    targetFloatingMenuList.add(new FloatingMenuEntry(floatingMenu, callback));
            }
        }
    }

    /**
     * Acts when the menu is visible or listed: resets it, removes it from the list, fades it out
     * and clears its timer task.
     */
    public void removeFloatingMenu(FloatingMenu floatingMenu) {
        if (floatingMenu.isVisible() || floatingMenus.contains(floatingMenu)) {
            floatingMenu.resetForPopup(null);
            floatingMenus.remove(floatingMenu);
            floatingMenu.fade(false);
            floatingMenu.currentTimerTask = null;
        }
    }

    /**
     * Loops over a copy, so removing from floatingMenus does not shift the indices being read;
     * entries whose duration is 0 are dropped.
     */
    public void pruneFloatingMenus() {
        int i;
        List tempList = new ArrayList();
        tempList.addAll(floatingMenus);
        for (i = 0; i < tempList.size(); i++) {
            Object floatingMenu = tempList.get(i);
            if (floatingMenu instanceof FloatingMenuEntry) {
                FloatingMenuEntry floatingMenuEntry = (FloatingMenuEntry)floatingMenu;
                FloatingMenu menu = floatingMenuEntry.getFloatingMenu();
                if (menu != null && menu.getFloatingDuration() == 0)
                    floatingMenus.remove(floatingMenuEntry);
            } else if (floatingMenu instanceof FloatingMenu) {
                FloatingMenu menu = (FloatingMenu)floatingMenu;
                if (menu != null && menu.getFloatingDuration() == 0)
                    floatingMenus.remove(menu);
            }
        }
    }

    /**
     * Works only in MainMovieState or DTPlaybackState with at least one floating menu. It walks
     * from the end because a hide can remove the current entry from the list, which would
     * otherwise shift the next one.
     */
    public void hideFloatingMenus(boolean show, boolean forceShowHidden) {
        BDJState curState = BdjStateManager.getInstance().currentState;
        if (!(curState instanceof MainMovieState || curState instanceof DTPlaybackState) || floatingMenus.size() <= 0)
            return;
        for (int i = floatingMenus.size() - 1; i >= 0; i--) {
            FloatingMenuEntry floatingMenuEntry = (FloatingMenuEntry)floatingMenus.get(i);
            toggleFloatingMenu(floatingMenuEntry, show, forceShowHidden);
        }
    }

    private void toggleFloatingMenu(final FloatingMenuEntry floatingMenuEntry, boolean show, boolean forceShowHidden) {
        final FloatingMenu floatingMenu = floatingMenuEntry.getFloatingMenu();
        // True when the menu's visibility already equals the requested one, so popup args are set
        // only on a real change to shown.
        boolean isMenuVisible = (floatingMenu.isVisible() == show);
        if (floatingMenu == null)
            return;
        if (show) {
            if (!isMenuVisible)
                floatingMenu.setPopupArgs(new Object[] { floatingMenuEntry.menuCallback });
            if (floatingMenu.currentTimerTask != null)
                floatingMenu.currentTimerTask.cancel();
            // A positive duration gets an expiry task that removes the menu only if it is still
            // the menu's current task or that field is cleared, so a task replaced by a later show
            // does nothing; the task is handed to fade.
            if (floatingMenu.getFloatingDuration() > 0) {
                floatingMenu.currentTimerTask = new TimerTask() {
                    private final MenuNavigator navigator;
                    private final FloatingMenu menu;

                    {
                        navigator = MenuNavigator.this;
                        menu = floatingMenu;
                    }

                    public void run() {
                        if (menu.currentTimerTask == null || menu.currentTimerTask.equals(this)) {
                            navigator.removeFloatingMenu(menu);
                        }
                    }
                };
            } else {
                floatingMenu.currentTimerTask = null;
            }
            floatingMenu.fade(true, floatingMenu.currentTimerTask);
        } else {
            // With forceShowHidden true, a menu that is already hidden stays in the list; in every
            // other case hiding removes it.
            if (!forceShowHidden || !isMenuVisible)
                removeFloatingMenu(floatingMenu);
        }
    }

    /**
     * Awaits and arms navigationLock around the slide, the same pattern exitMenus, goBack and
     * focusButton follow.
     */
    public void enterMenu(TopMenu targetMenu, MenuCallback callback) {
        navigationLock.await();
        navigationLock.arm();
        slideToMenu(targetMenu, callback);
        navigationLock.release();
    }

    /**
     * Runs the old button's onFocusOut, stacks the target with the callback as its popup args,
     * then moves focus. A target without a remembered button is removed and reset again, so it is
     * never entered. The old button is marked actioned. The new button's onFocused waits for the
     * opening animation through waitForMenu.
     */
    public void slideToMenu(TopMenu targetMenu, MenuCallback callback) {
        DeferredMenuActions actionExecutor;

        if (!getMenuActive()) {
            hideFloatingMenus(false, false);
        }

        if (targetMenu == null) {
            return;
        }

        actionExecutor = null;
        MenuButton lastFocusedButton = getFocusedButton();

        try {
            actionExecutor = new DeferredMenuActions();
            if (lastFocusedButton != null)
                if (lastFocusedButton.onFocusOut != null) {
                    lastFocusedButton.onFocusOut.invoke(lastFocusedButton, actionExecutor);

                }
            actionExecutor.runPendingActions();
        } catch (Exception exception) {
            Log.logDebug(this,exception.getMessage());

        }

        addMenu(targetMenu, null);
        targetMenu.setPopupArgs(new Object[] { callback });
        MenuButton newFocus = targetMenu.getLastFocusedButton();
        if (newFocus == null) {
            removeMenu(targetMenu);
            targetMenu.resetForPopup(null);
        } else {
            newFocus.setButtonState(MenuButton.MENUBUTTON_FOCUSED, true);
            if (lastFocusedButton != null) {
                lastFocusedButton.setButtonState(MenuButton.MENUBUTTON_FOCUSED, false);
                lastFocusedButton.setButtonState(MenuButton.MENUBUTTON_ACTIONED, true);
                MenuAnimator.refreshButton(lastFocusedButton);
            }

            try {
                targetMenu.animateShow(true);

                try {
                    actionExecutor = new DeferredMenuActions();
                    if (newFocus != null && newFocus.onFocused != null) {
                        // wait for the opening animation to complete
                        waitForMenu(targetMenu);
                        newFocus.onFocused.invoke(newFocus, actionExecutor);
                    }
                    actionExecutor.runPendingActions();
                } catch (Exception exception) {
                    Log.logDebug(this,exception.getMessage());
                }
            } catch (Exception exception) {
                Log.logDebug(this,"an error has occurred sliding " + targetMenu.getId());
                Log.logDebug(this," - - - - "+exception.toString());
            }
        }
    }

    /**
     * Acts only for the navigator of the current state. With nothing focused it can only hide the
     * floating menus. Otherwise each loop pass closes the focused button's outermost menu, climbs
     * to the menu owning a trigger button, animates it closed and moves on to that trigger.
     * Example: a button in submenu S opened from B in the root menu closes S, then the root menu,
     * whose null trigger ends the loop.
     */
    public void exitMenus(boolean showFloatingMenus, boolean forceHideFloating) {
        navigationLock.await();
        navigationLock.arm();
        // disable the call if not inside the state machine corresponding to this object.
        if (this != BdjStateManager.getInstance().getCurrentState().getMenuNavigator()) {
            navigationLock.release();
            return;
        }

        MenuButton lastFocusedButton = getFocusedButton();

        if (lastFocusedButton == null) {
            if (!showFloatingMenus) {
                hideFloatingMenus(false, forceHideFloating);
            }
            navigationLock.release();
            return;
        }

        Menu touchedMenu = lastFocusedButton.getOutermostParent();
        // A sticky menu is exited starting from its trigger button, and entries are removed at any
        // depth with removeMenuEntry because the sticky entry stays above the others.
        if (touchedMenu.isSticky()) {
            lastFocusedButton = touchedMenu.getTriggerButton();
            if (lastFocusedButton != null) {
                lastFocusedButton.setButtonState(MenuButton.MENUBUTTON_ACTIONED, false);
            }
            touchedMenu.setTriggerButton(null);
        }

        DeferredMenuActions actionExecutor = null;

        try {
            actionExecutor = new DeferredMenuActions();
            if (lastFocusedButton != null) {
                if (lastFocusedButton.onFocusOut != null) {
                    lastFocusedButton.onFocusOut.invoke(lastFocusedButton, actionExecutor);
                }
            }
            actionExecutor.runPendingActions();
        } catch (Exception exception) {
            Log.logDebug(this,exception.getMessage());
        }
        while (lastFocusedButton != null){
            Menu parentMenu = lastFocusedButton.getParent();
            MenuCallback popupCall = null;
            if (parentMenu.getParent() != null) {
                TopMenu root = parentMenu.getOutermostParent();
                if (touchedMenu.isSticky()) {
                    removeMenuEntry(root);
                } else {
                    removeMenu(root);
                }
                popupCall = root.resetForPopup(null);
            } else {
                if (touchedMenu.isSticky()) {
                    removeMenuEntry((TopMenu)parentMenu);
                } else {
                    removeMenu((TopMenu)parentMenu);
                }
                popupCall = parentMenu.resetForPopup(null);
            }
            while (parentMenu.getParent() != null && parentMenu.getTriggerButton() == null) {
                parentMenu = parentMenu.getParent();
            }

            try {

                actionExecutor = new DeferredMenuActions();

                if (popupCall != null) {
                    popupCall.onLeave(menuArgs,actionExecutor);
                }
                parentMenu.animateShow(false);
                lastFocusedButton.setButtonState(MenuButton.MENUBUTTON_FOCUSED, false);

                lastFocusedButton = parentMenu.getTriggerButton();

                if (lastFocusedButton != null) {
                    lastFocusedButton.setButtonState(MenuButton.MENUBUTTON_ACTIONED, false);
                }
                if (popupCall != null) {
                    popupCall.onEnter(menuArgs,actionExecutor);
                }
                actionExecutor.runPendingActions();
            } catch (Exception exception) {
                Log.logDebug(this,"an error has occurred sliding " + parentMenu.getId());
                Log.logDebug(this," - - - - "+exception.toString());

            }
        }

        // Floating menus are updated on their own thread, so exitMenus releases navigationLock
        // without waiting for that work.
        Thread slideHide = new Thread() {
            private final boolean showFloating;
            private final boolean forceFloating;
            private final MenuNavigator navigator;

            {
                navigator = MenuNavigator.this;
                showFloating = showFloatingMenus;
                forceFloating = forceHideFloating;
            }

            public void run() {
                navigator.hideFloatingMenus(showFloating, forceFloating);
            }
        };
        slideHide.start();
        navigationLock.release();
    }

    /**
     * Uses the same closing loop as exitMenus but stops once the focused button's outermost menu
     * is the root menu, then refocuses and repaints that button. Example: from submenu S one pass
     * closes S and lands on trigger B in the root menu, and the next pass focuses B and returns.
     * Sticky menus get no special handling here.
     */
    public void goBack() {
        navigationLock.await();
        navigationLock.arm();
        // disable the call if not inside the state machine corresponding to this object.
        if (this != BdjStateManager.getInstance().getCurrentState().getMenuNavigator()) {
            navigationLock.release();
            return;
        }
        MenuButton lastFocusedButton = getFocusedButton();
        if (lastFocusedButton == null) {
            navigationLock.release();
            return;
        }
        DeferredMenuActions actionExecutor = null;
        try {
            actionExecutor = new DeferredMenuActions();
            if (lastFocusedButton != null)
                if (lastFocusedButton.onFocusOut != null)
                    lastFocusedButton.onFocusOut.invoke(lastFocusedButton, actionExecutor);
            actionExecutor.runPendingActions();
        } catch (Exception exception) {
            Log.logDebug(this,exception.getMessage());

        }
        while (lastFocusedButton != null) {

            if (lastFocusedButton.getOutermostParent() == menuContainer.getRootMenu()) {
                lastFocusedButton.setButtonState(MenuButton.MENUBUTTON_FOCUSED, true);
                MenuAnimator.refreshButton(lastFocusedButton);
                navigationLock.release();
                return;
            }

            Menu parentMenu = lastFocusedButton.getParent();
            MenuCallback popupCall = null;
            if (parentMenu.getParent() != null) {
                TopMenu root = parentMenu.getOutermostParent();
                removeMenu(root);
                popupCall = root.resetForPopup(null);
            } else {
                removeMenu((TopMenu)parentMenu);
                popupCall = parentMenu.resetForPopup(null);
            }
            while (parentMenu.getParent() != null && parentMenu.getTriggerButton() == null) {
                parentMenu = parentMenu.getParent();
            }
            try {
                actionExecutor = new DeferredMenuActions();
                if (popupCall != null)
                    popupCall.onLeave(menuArgs, actionExecutor);
                parentMenu.animateShow(false);
                lastFocusedButton.setButtonState(MenuButton.MENUBUTTON_FOCUSED, false);
                lastFocusedButton = parentMenu.getTriggerButton();
                if (lastFocusedButton != null) {
                    lastFocusedButton.setButtonState(MenuButton.MENUBUTTON_ACTIONED, false);
                }
                if (popupCall != null)
                    popupCall.onEnter(menuArgs,actionExecutor);
                actionExecutor.runPendingActions();
            } catch (Exception exception) {
                Log.logDebug(this, "an error has occurred sliding " + parentMenu.getId());
                Log.logDebug(this, " - - - - " + exception.toString());

            }
        }
        navigationLock.release();
    }

    /**
     * Hides floating menus, then opens the root menu when no menu is active.
     */
    public void resetMenus() {
        hideFloatingMenus(false, false);
        if (!getMenuActive())
            enterMenu(menuContainer.getRootMenu(), null);
    }

    /**
     * Acts only for the current state's navigator and only when nothing is focused; otherwise the
     * call has no effect.
     */
    public void focusButton(MenuButton button) {
        navigationLock.await();
        navigationLock.arm();
        if (this != BdjStateManager.getInstance().getCurrentState().getMenuNavigator()) {
            navigationLock.release();
            return;
        }
        if (getFocusedButton() == null)
            focusObject(button);
        navigationLock.release();
    }

    /**
     * Opens the chain of menus down to an object. A button is made its parent's focused button
     * with focus locked while its outermost menu opens, and a non-root menu first focuses its own
     * trigger button. Example: X in S, triggered by B in the root menu, slides into the root menu
     * with B focused, then into S with X focused.
     */
    private void focusObject(MenuObject object) {
        if (object instanceof TopMenu) {
            TopMenu menu = (TopMenu)object;
            if (menu == menuContainer.getRootMenu()) {
                slideToMenu(menu, null);
            } else {
                focusObject(((Menu)object).getTriggerButton());
                slideToMenu(menu, null);
            }
        } else if (object instanceof MenuButton) {
            MenuButton button = (MenuButton)object;
            if (button.getParent() != null) {
                button.getParent().setFocusedButton(button);
                button.getParent().setFocusLocked(true);
            }
            focusObject(button.getOutermostParent());
            if (button.getParent() != null)
                button.getParent().setFocusLocked(false);
        }
    }

    public MenuObject findMenuObject(String id) {
        return menuContainer.getMenuObject(id);
    }

    /**
     * Queues the exit before the transition so both run in that order once the queue runs.
     */
    public void openMenuByName(String name, PlayRequest request) {
        DeferredMenuActions actions = new DeferredMenuActions();
        actions.exitMenus(false);
        actions.transitionTo(name, request);
        actions.runPendingActions();
    }

    /**
     * Polls every 200 ms and stops after 50 polls, about 10 seconds, even if the menu is still
     * hidden or animating; an interrupt restores the thread's flag and stops waiting.
     */
    public void waitForMenu(Menu menu) {
        int val = 0;
        while (!menu.isVisible() || menu.isAnimating()) {
            try {
                Thread.sleep(200);
                val++;
                if (val >= 50) {
                    break;
                }
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    public void noOp() {
    }

    public MenuObject findMenu(String menuId) {
        return (Menu)(menuContainer.getMenuObject(menuId));
    }

    /**
     * Most methods queue a Runnable for runPendingActions, but the getters, showTopMenu,
     * focusButton and showFloatingMenu act at once. Queued actions run in the order they were
     * added.
     */
    protected  class DeferredMenuActions implements MenuController {
        private final ArrayList pendingActions;
        private final MenuNavigator navigator;

        protected DeferredMenuActions() {
            navigator = MenuNavigator.this;
            pendingActions = new ArrayList();
        }

        public void setMenuArgs(final Object[] args) {
            pendingActions.add(new Runnable() {
                public void run() {
                    navigator.setMenuArgs(args);
                }
            });
        }

        public void openMenu(final String menuName) {
            pendingActions.add(new Runnable() {
                public void run() {
                    navigator.openMenu(menuName);
                }
            });
        }

        /**
         * Marks the menu invisible, then repaints it through showMenu so the hidden state reaches
         * the screen.
         */
        public void hideMenu(final String menuName) {
            pendingActions.add(new Runnable() {
                public void run() {
                    MenuObject hidden = navigator.menuContainer.getMenuObject(menuName);
                    if (hidden instanceof Menu)
                        ((Menu)hidden).setVisible(false);
                    navigator.showMenu(menuName);
                }
            });
        }

        public void queueOpenPopupMenu(final String menuName, final MenuCallback callback) {
            pendingActions.add(new Runnable() {
                public void run() {
                    navigator.openPopupMenu(menuName, callback);
                }
            });
        }

        public void popMenu() {
            pendingActions.add(new Runnable() {
                public void run() {
                    navigator.popMenu();
                }
            });
        }

        public void exitMenus(final boolean showFloatingMenus) {
            pendingActions.add(new Runnable() {
                public void run() {
                    navigator.exitMenus(showFloatingMenus, false);
                }
            });
        }

        /**
         * Keys are disabled before the exit so no key press is handled while the menus close.
         */
        public void disableKeysAndExitMenus(final boolean showFloatingMenus, final boolean forceHideFloating) {
            pendingActions.add(new Runnable() {
                public void run() {
                    navigator.setKeysEnabled(false);
                    navigator.exitMenus(showFloatingMenus, forceHideFloating);
                }
            });
        }

        /**
         * Applies to the given state's navigator, which need not be this one.
         */
        public void setKeysEnabled(final BDJState state, final boolean enabled) {
            pendingActions.add(new Runnable() {
                public void run() {
                    state.getMenuNavigator().setKeysEnabled(enabled);
                }
            });
        }

        public MenuObject getMenuObject(String id) {
            return (navigator.menuContainer.getMenuObject(id));
        }

        public void showTopMenu(TopMenu menu, MenuCallback callback) {
            navigator.enterMenu(menu, callback);
        }

        /**
         * Closes the button's parent menu at once through closeParentMenu rather than queueing
         * anything.
         */
        public void focusButton(MenuButton button) {
            navigator.closeParentMenu(button);
        }

        public MenuObject[] getMenuObjects(Class ofClass) {
            return (navigator.menuContainer.getMenuObjectsOfType(ofClass));
        }

        public void noOp() {
            navigator.noOp();
        }

        /**
         * Reads the size on every pass, so actions queued while the queue runs also execute; the
         * queue is cleared only afterwards.
         */
        void runPendingActions() {
            for (int i = 0; i < pendingActions.size(); i++) {
                Runnable action = (Runnable)pendingActions.get(i);
                action.run();
            }
            pendingActions.clear();
        }

        public MenuManager getMenuManager() {
            return (navigator.menuContainer);
        }

        public TopMenu getTopMenu() {
            return (navigator.getTopMenu());
        }

        public boolean isFocused(MenuButton button) {
            return (navigator.isFocused(button));
        }

        public void showFloatingMenu(FloatingMenu floatingMenu, MenuCallback callback, long displayTime, BDJState targetState) {
            navigator.addFloatingMenu(floatingMenu, callback, displayTime, targetState);
        }

        public void goToNextState() {
            pendingActions.add(new NextStateAction());
        }

        public void transitionTo(final String stateId, final PlayRequest request) {
            pendingActions.add(new TransitionAction(stateId, request));
        }

        public void showBlackTitle() {
            pendingActions.add(new BlackTitleAction());
        }

        public void skipToChapter(final String stateId, final int chapter) {
            pendingActions.add(new SkipToChapterAction(stateId, chapter));
        }

        public void setMediaTime(final long mediaTime) {
            pendingActions.add(new MediaTimeAction(mediaTime));
        }

        public void switchTitle(final int titleIndex, final ServiceContextListener listener) {
            pendingActions.add(new SwitchTitleAction(titleIndex, listener));
        }

        public void setResumeTime(final BDJState state, final ResumeInfo resumeInfo) {
            pendingActions.add(new ResumeTimeAction(state, resumeInfo));
        }

        public void setImeOn(final BDJState state, final boolean imeOn) {
            pendingActions.add(new ImeOnAction(state, imeOn));
        }

        public void updateImeMenu(final FeaturePlaybackTinyController controller) {
            pendingActions.add(new ImeMenuUpdateAction(controller));
        }

        public void skipToOutro(final BDJState state) {
            pendingActions.add(new SkipToOutroAction(state));
        }

        /**
         * Gives static code access to the navigator a queue was created for.
         */
        static MenuNavigator getNavigator(MenuNavigator.DeferredMenuActions actions) {
            return (actions.navigator);
        }
    }

    /**
     * Holds a floating menu and its callback; getFloatingMenu returns null when the held menu is
     * not a FloatingMenu.
     */
    private static class FloatingMenuEntry
        extends MenuNavigator.MenuEntry {
        FloatingMenuEntry(FloatingMenu menu, MenuCallback callback) {
            super(menu, callback);
        }

        FloatingMenu getFloatingMenu() {
            try {
                return ((FloatingMenu)menu);
            } catch (Exception exception) {
                return null;
            }
        }
    }

    /**
     * Pairs a stacked menu with the callback that opened it, which may be null; popMenu calls that
     * callback when the entry is exposed again.
     */
    public static class MenuEntry {
        public final TopMenu menu;
        public final MenuCallback menuCallback;

        MenuEntry(TopMenu treeCallbackHandler, MenuCallback callback) {
            menu = treeCallbackHandler;
            menuCallback = callback;
        }

        /**
         * Hashes by menu alone so it agrees with equals; entries for one menu with different
         * callbacks hash alike.
         */
        public int hashCode() {
            return menu.hashCode();
        }

        // equal to an entry or a TopMenu holding the same menu, regardless of the callback
        public boolean equals(Object obj) {
            if(obj == null) return false;
            if(obj instanceof MenuEntry) {
                return (menu == ((MenuEntry)obj).menu);
            }
            if(obj instanceof TopMenu) return (menu == (TopMenu)obj);
            return false;
        }
    }

    /**
     * Runs every second and ends itself when nothing is focused or the state turns menuTimeout
     * off. Example: with the root menu focused the runs at 0 through 29 seconds raise the count to
     * 30, and the run at 30 seconds exits the menus. A count already above 30 taken from a submenu
     * exits on the first run after focus returns to the root menu.
     */
    private class TimeoutTask extends TimerTask {
        private final MenuNavigator navigator;

        TimeoutTask() {
            navigator = MenuNavigator.this;
            idleTicks = 0;
        }

        public void run() {
            MenuObject topMenu = navigator.getFocusedButton();
            if (topMenu == null || !BdjStateManager.getInstance().currentState.menuTimeout) {
                cancel();
                timerTask = null;
            } else if (topMenu.getOutermostParent().equals(navigator.menuContainer.getRootMenu())) {
                if (idleTicks >= topMenuTimeoutTicks) {
                    cancel();
                    timerTask = null;
                    exitMenus(true, false);
                    return;
                }
                idleTicks += 1;
            } else {
                if (idleTicks >= subMenuTimeoutTicks) {
                    cancel();
                    timerTask = null;
                    exitMenus(true, false);
                    return;
                }
                idleTicks += 1;
            }
        }
    }
}
