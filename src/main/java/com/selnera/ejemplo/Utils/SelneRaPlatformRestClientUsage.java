package com.selnera.ejemplo.Utils;

import android.content.res.Resources;

import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the platform that serves each app's settings, at "<platform_host>settings/<appName>.json":
 * {"monumentsToSee": n, "monumentsToPlay": n, "reviewToUnlock": {"<lang>": true|false, ...}}.
 */
public class SelneRaPlatformRestClientUsage {

    /**
     * Fetches the settings in the background and stores the free-use limits and the
     * review-to-unlock flags (a language left out is false). A failed fetch changes nothing.
     */
    public void getPublicTimeline(final PrefManager prefManager, Resources resources) {
        // Built before the thread starts, so the thread holds only the string.
        final String url = resources.getString(R.string.platform_host) + "settings/" + resources.getString(R.string.appName) + ".json";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject settings = new JSONObject(fetch(url));
                    // Every key is read before anything is stored, so a missing one throws first
                    // and leaves all settings as they were.
                    int monumentsToSee = settings.getInt("monumentsToSee");
                    int monumentsToPlay = settings.getInt("monumentsToPlay");
                    JSONObject review = settings.getJSONObject("reviewToUnlock");
                    prefManager.setMonumentsToSee(monumentsToSee);
                    prefManager.setMonumentsToPlay(monumentsToPlay);
                    // optBoolean gives false for a language left out.
                    prefManager.setReviewtounlocken(review.optBoolean("en"));
                    prefManager.setReviewtounlockes(review.optBoolean("es"));
                    prefManager.setReviewtounlockfr(review.optBoolean("fr"));
                    prefManager.setReviewtounlockru(review.optBoolean("ru"));
                    prefManager.setReviewtounlockpt(review.optBoolean("pt"));
                    prefManager.setReviewtounlockit(review.optBoolean("it"));
                    prefManager.setReviewtounlockde(review.optBoolean("de"));
                    prefManager.setReviewtounlockja(review.optBoolean("ja"));
                    prefManager.setReviewtounlocknl(review.optBoolean("nl"));
                    prefManager.setReviewtounlockko(review.optBoolean("ko"));
                    prefManager.setReviewtounlockzh(review.optBoolean("zh"));
                    prefManager.setReviewtounlockar(review.optBoolean("ar"));
                } catch (IOException | JSONException e) {
                    // A failed fetch or bad JSON is only logged; nothing is retried.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getInputStream throws IOException on an HTTP error status, which counts as a failed
            // fetch.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            in.close();
            // Decoded only once all bytes are read, so a character split across buffers stays
            // whole.
            return out.toString("UTF-8");
        } finally {
            // Runs on failure too, so the connection is always released.
            connection.disconnect();
        }
    }
}
