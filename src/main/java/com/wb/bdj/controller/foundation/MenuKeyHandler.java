package com.wb.bdj.controller.foundation;

/**
 * A MenuKeyHandler callback interface handles key presses received by a menu.  It
 * is implemented as a callback interface for flexibilty.
 *
 */
public interface MenuKeyHandler
{
    /**
     * Receives the menu's controller so the handler can act on menus directly.
     */
    boolean handleKey(int keyCode, MenuController menuController);
}
