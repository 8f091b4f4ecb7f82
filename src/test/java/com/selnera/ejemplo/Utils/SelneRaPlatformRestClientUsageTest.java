package com.selnera.ejemplo.Utils;

import android.content.Context;

import com.selnera.ejemplo.LoopbackServer;
import com.selnera.ejemplo.PrefManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelneRaPlatformRestClientUsageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefManager prefManager = new PrefManager(context);

    @Test
    public void storesThePlatformSettingsAndKeepsThemWhenAFetchFails() throws Exception {
        HttpServer server = LoopbackServer.start(context);
        try {
            // The fetch is asynchronous. This polls up to 100 × 50 ms = 5 s until the en review
            // flag is stored.
            new SelneRaPlatformRestClientUsage().getPublicTimeline(prefManager, context.getResources());
            for (int i = 0; i < 100 && !prefManager.isReviewtounlockActive("en"); i++)
                Thread.sleep(50);
        } finally {
            server.stop(0);
        }
        assertSettingsOfStubsWww();

        // The server is down now.
        new SelneRaPlatformRestClientUsage().getPublicTimeline(prefManager, context.getResources());
        // With the server stopped, this fetch fails within this wait, and the stored settings must
        // stay as before.
        Thread.sleep(500);
        assertSettingsOfStubsWww();
    }

    /**
     * These are the values stubs/www serves: 3 to see, 1 to play, and review-to-unlock on for en
     * only.
     */
    private void assertSettingsOfStubsWww() {
        assertEquals(3, prefManager.getMonumentsToSee());
        assertEquals(1, prefManager.getMonumentsToPlay());
        assertTrue(prefManager.isReviewtounlockActive("en"));
        assertFalse(prefManager.isReviewtounlockActive("es"));
    }
}
