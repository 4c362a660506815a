package com.wb.bdj.checks;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

import com.wb.bdj.controller.foundation.ApplicationController;

import org.junit.Test;

public class BenchmarkCacheTest {

    @Test
    public void aCachedLowScoreIsUsedAndGivesTheLowTier() throws Exception {
        start("benchmark", "wbbm.txt", "10.0");
        waitFor("header", 10);
        assertEquals(10f, ApplicationController.benchmarkScore, 0f);
        assertEquals(ApplicationController.TIER_LOW, ApplicationController.benchmarkTier);
    }
}
