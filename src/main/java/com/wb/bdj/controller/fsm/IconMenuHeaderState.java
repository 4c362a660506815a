package com.wb.bdj.controller.fsm;

import java.util.Properties;

/**
 * A header clip played before the menu.
 */
public class IconMenuHeaderState extends PlaybackState {

    public IconMenuHeaderState(String id, Properties props) {
        super(id, props);
    }
}
