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

public interface MenuController
{
    public void dispatchEvent(Object[] parmarray);

    public void showMenu(String menuButtonName);

    public void hideMenu(String menuButtonName);

    public MenuObject getMenuObject(String menuName);

    public MenuObject[] getMenuObjects(Class myclass);

    public void resume();

    public void setPaused(boolean b);

    public void setPlaybackState(boolean isPause, boolean isFF);

    public void pushState(BDJState newState, boolean resume);

    public void enterState(BDJState newState, ResumeInfo resumeInfo);

    public MenuManager getMenuNavigator2();

    public void stopAll();

    public boolean canSelectButton(MenuButton selectedButton);

    public void showTopMenu(TopMenu beginMenu, MenuCallback menuCallback);

    public void focusButton(MenuButton focuseButton);

    public void reset();

    public void registerAction(String stopUserOperation, PlayRequest newPlayRequest);

    public void clearState();

    public void setPosition(String operation, int intValue);

    public void showFloatingMenu(FloatingMenu detailsMenu, MenuCallback menuCallback, long l, BDJState diff);

    public void setDelay(long nextPopDelay);

    public void selectService(int service, ServiceContextListener sccl);

    public void leaveState(BDJState lastState, boolean keepMenuState);

    public void attachPlayback(FeaturePlaybackTinyController playController);

    public void setState(BDJState tmpState);
}
