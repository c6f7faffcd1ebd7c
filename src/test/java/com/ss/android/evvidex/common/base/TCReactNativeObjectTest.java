package com.ss.android.evvidex.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.evvidex.LoopbackApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The React Native pages' bundle updates: the main screen sets up the resource client and a page
 * asks the update host (the stand-in host here) for its channel; the check is marked running
 * until the host has answered, and a channel with no package starts no check.
 */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox (the package named again): the resource client is set up once a process.
@Config(instrumentedPackages = "com.ss.android.evvidex.common.base")
public class TCReactNativeObjectTest {

    private static final String CHECK = "/gecko/server/package";

    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void aPageChecksItsChannelAtTheUpdateHost() throws Exception {
        api.reply(CHECK, "{\"status\":2000}");
        TCReactNativeObject.initializeGecko(RuntimeEnvironment.getApplication());
        TCReactNativeObject.checkUpdate(new String[]{"tags_android"});
        assertTrue(TCReactNativeObject.getCheckingUpdate());

        LoopbackApi.await(() -> !TCReactNativeObject.getCheckingUpdate());
        assertEquals("tags_android", api.sentTo(CHECK).get(0).query.get("channel"));

        TCReactNativeObject.checkUpdate(new String[]{"home_android"});
        assertFalse(TCReactNativeObject.getCheckingUpdate());
    }
}
