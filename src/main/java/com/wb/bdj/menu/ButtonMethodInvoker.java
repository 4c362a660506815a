/*
 * Binds a menu button to a public method on an owner object, found by reflection with parameters
 * (MenuButton, listener type, then one String per configured parameter). Each invoke calls it with
 * the fixed strings plus the button and controller passed in.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.logging.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Executes a method bound to a menu button, looked up reflectively on its owner.
 */
public class ButtonMethodInvoker {

    final Object target;
    final Method method;
    private final Object[] args;

    public ButtonMethodInvoker(Object owner, String methodName, String[] parameters) throws NoSuchMethodException {
        int paramCount = parameters != null ? parameters.length : 0;
        // For parameters {"a","b"} the signature is (MenuButton, MenuController, String, String);
        // null parameters give only the first two.
        Class[] signature = new Class[2 + paramCount];
        signature[0] = MenuButton.class;
        signature[1] = getListenerClass();

        for (int i = 2; i < signature.length; i++) {
            signature[i] = String.class;
        }

        this.target = owner;
        this.method = owner.getClass().getMethod(methodName, signature);
        this.args = new Object[signature.length];

        for (int i = 2; i < this.args.length; i++) {
            this.args[i] = parameters[i - 2];
        }
    }

    protected Class getListenerClass() {
        return MenuController.class;
    }

    public void invoke(MenuButton button, MenuController controller) throws InvocationTargetException {
        // Slots 0 and 1 of the shared args array are overwritten on every call, while the strings
        // from slot 2 on stay fixed.
        this.args[0] = button;
        this.args[1] = controller;

        try {
            this.method.invoke(this.target, this.args);
        } catch (IllegalAccessException e) {
            Log.logException(this, e);
        }
    }

    public Object[] getArgs() {
        return this.args;
    }
}
