package com.wb.bdj.controller.foundation;

/**
 * Defines callbacks that may be used by a menu to perform additional
 * post-processing by its caller, if necessary.
 *
 */
public interface MenuCallback
{
    /**
     * Fired when the menu is being exited.
     */
    public void onExit();

    /**
     * Performs additional post-processing if the menu is left.
     */
    public void onLeave(Object[] exitArgument, MenuController menuController);

    /**
     * Fired when a menu is entered.
     */
    public void onEnter(Object[] enterArgument, MenuController menuController);

    /**
     * Fired when the menu is refreshed.
     */
    public void onRefresh();

}
