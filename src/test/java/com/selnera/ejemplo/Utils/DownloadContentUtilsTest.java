package com.selnera.ejemplo.Utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.selnera.ejemplo.LoopbackServer;
import com.selnera.ejemplo.PrefManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadContentUtilsTest {

    /**
     * The Host is both the download's context and its listener. It counts calls and notes whether
     * the last one ran on the main looper.
     */
    private static class Host extends ContextWrapper implements DownloadContentUtils.OnCompletionDownloadListener {
        int calls;
        boolean onMainThread;

        Host(Context base) {
            super(base);
        }

        @Override
        public void completionDownloadListener() {
            calls++;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Test
    public void writesEveryServedFileThenCallsBackOnceOnTheMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new PrefManager(context).setAppLanguage("es");
        Host host = new Host(context);
        File dir = new File(context.getFilesDir(), "audioguide");
        List<String> ids = new ArrayList<>(Arrays.asList("1", "2", "3", "7"));

        HttpServer server = LoopbackServer.start(context);
        try {
            DownloadContentUtils.downloadDirectoryAudioGuide(host, dir.getAbsolutePath(), ids);
            // The list is cleared as soon as the call returns, so the download must not need it
            // later.
            ids.clear();
            // This polls up to 100 × 50 ms = 5 s, idling the main looper so a posted callback can
            // run.
            for (int i = 0; i < 100 && host.calls == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        // One more idle after the download: a second callback would show here as calls == 2.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, host.calls);
        assertTrue(host.onMainThread);
        for (String id : new String[]{"1", "2", "3"}) {
            // Expected bytes are read from a path relative to the working directory, so tests run
            // from the project root.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/www/audioguide/ejemplo/es", id + ".mp3")),
                    Files.readAllBytes(new File(dir, id + ".mp3").toPath()));
        }
        // No file 7 on the server: none is written.
        assertFalse(new File(dir, "7.mp3").exists());
    }
}
