package com.wb.bdj.trailers;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

import com.wb.bdj.controller.foundation.ApplicationController;

import org.junit.Test;

public class CountryTest {

    @Test
    public void aCountryThePortalDoesNotServeGetsNoTrailers() throws Exception {
        startOnline("country");
        waitFor("countryPick", 30);
        press(LEFT);                                // the carousel turns round: Canada first in the strip
        assertEquals("countryCa", focused());
        // The focused colour on the strip at the picked country.
        assertEquals(0xFFE6B414, pixel(170, 810));
        press(LEFT, ENTER);                         // France: not among the portal's countries
        waitFor("header", 10);
        // The flag is already 0 when the header shows, before the title.
        assertEquals(0, ApplicationController.getDynamicTrailerFlag());
        waitFor("blackTitle", 30);                  // no buffering, no downloaded trailers
    }
}
