package com.wb.bdj.controller.fsm;

import java.util.Properties;

/**
 * A menu of extras; remembers the button that started the last extra so the
 * focus goes back to it.
 */
public class ECMenuState extends BDJState {

    public String lastFocusedECBtnId = null;

    public ECMenuState(String id, Properties props) {
        super(id, props);
    }
}
