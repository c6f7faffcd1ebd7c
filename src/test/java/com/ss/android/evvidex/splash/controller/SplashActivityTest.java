package com.ss.android.evvidex.splash.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: leaving the app from the launch screen takes two back presses.
 *
 * Rule (SplashActivity.onBackPressed): a second press within 2000 ms calls AppUtils.exitApp(),
 * which finishes every page BaseActivity registered; a later one shows the toast again and
 * restarts the timer.
 *
 * The activity is only created, not started, so the start screen's own timers never run. Its
 * requests at creation go to the loopback API host. Its package is instrumented so that its
 * System.currentTimeMillis() follows the test's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ss.android.evvidex.splash.controller")
public class SplashActivityTest {

    private LoopbackApi api;

    @BeforeClass
    public static void pointTheApiAtLoopback() throws Exception {
        LoopbackApi.pointUrlsHere();
    }

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void aSecondBackPressWithin2000msLeavesTheAppAndALaterOneOnlyWarnsAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        String warning = RuntimeEnvironment.getApplication().getString(R.string.tip_exit_evvidex);
        int toasts = ShadowToast.shownToastCount();

        splash.onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(warning, ShadowToast.getTextOfLatestToast());

        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        splash.onBackPressed();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(splash.isFinishing());

        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        splash.onBackPressed();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue(splash.isFinishing());
    }
}
