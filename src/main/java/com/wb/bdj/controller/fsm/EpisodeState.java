package com.wb.bdj.controller.fsm;

import java.util.Properties;

/**
 * One episode of a disc with several; played like the feature.
 */
public class EpisodeState extends MainMovieState {

    public EpisodeState(String id, Properties props) {
        super(id, props);
    }
}
