/*
 * Declares the operations that menu code uses to drive navigation and playback. These cover
 * opening, hiding, popping and exiting menus, enabling keys, focusing buttons, and moving between
 * states. They also cover changing titles and chapters, setting media time and resume data, and
 * updating the IME menu. Callers receive an implementation as a parameter of MenuCallback.onEnter,
 * MenuCallback.onLeave and MenuKeyHandler.handleKey.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.controller.custom.FeaturePlaybackTinyController;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.info.ResumeInfo;
import com.wb.bdj.menu.FloatingMenu;
import com.wb.bdj.menu.MenuButton;
import com.wb.bdj.menu.MenuManager;
import com.wb.bdj.menu.MenuObject;
import com.wb.bdj.menu.TopMenu;

import javax.tv.service.selection.ServiceContextListener;

/**
 * Several methods, namely setKeysEnabled, setResumeTime, setImeOn and skipToOutro, take the
 * BDJState they apply to as an explicit argument.
 */
public interface MenuController
{
    public void setMenuArgs(Object[] menuArgs);

    public void openMenu(String menuName);

    public void hideMenu(String menuName);

    public MenuObject getMenuObject(String menuName);

    public MenuObject[] getMenuObjects(Class ofClass);

    public void popMenu();

    public void exitMenus(boolean showFloatingMenus);

    public void disableKeysAndExitMenus(boolean showFloatingMenus, boolean forceHideFloating);

    public void setKeysEnabled(BDJState state, boolean enabled);

    public void setResumeTime(BDJState state, ResumeInfo resumeInfo);

    public MenuManager getMenuManager();

    public void noOp();

    public boolean isFocused(MenuButton button);

    public void showTopMenu(TopMenu menu, MenuCallback menuCallback);

    public void focusButton(MenuButton button);

    public void goToNextState();

    public void transitionTo(String stateId, PlayRequest request);

    public void showBlackTitle();

    public void skipToChapter(String stateId, int chapter);

    /**
     * The callback passed here, as in showTopMenu, is a MenuCallback whose onEnter and onLeave
     * methods also receive a MenuController.
     */
    public void showFloatingMenu(FloatingMenu floatingMenu, MenuCallback menuCallback, long displayTime, BDJState targetState);

    public void setMediaTime(long mediaTime);

    public void switchTitle(int titleIndex, ServiceContextListener listener);

    public void setImeOn(BDJState state, boolean imeOn);

    public void updateImeMenu(FeaturePlaybackTinyController controller);

    public void skipToOutro(BDJState state);
}
