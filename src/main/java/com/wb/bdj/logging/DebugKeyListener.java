package com.wb.bdj.logging;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Added to the scene while logging is on: logs each remote key pressed. */
public class DebugKeyListener extends KeyAdapter {
    public void keyPressed(KeyEvent e) {
        Log.logDebug(this, "key pressed: " + e.getKeyCode());
    }
}
