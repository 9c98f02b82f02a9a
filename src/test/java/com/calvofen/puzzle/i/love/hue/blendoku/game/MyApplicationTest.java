/*
 * Checks that the manifest's application exposes a time source reading the wall clock.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timesource.AppTimeSource;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startsWithTheTimeSourceInItsConfig() {
        long before = System.currentTimeMillis();
        // the manifest's application, made and started by Robolectric
        AppTimeSource config = ((MyApplication) RuntimeEnvironment.getApplication()).getTimeSource();
        assertNotNull(config);
        long time = config.getTimeMillis();
        // The reported time must fall between the clock readings taken before and after the call.
        assertTrue(time >= before && time <= System.currentTimeMillis());
    }
}
