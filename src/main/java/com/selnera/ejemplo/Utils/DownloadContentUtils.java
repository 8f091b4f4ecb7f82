package com.selnera.ejemplo.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads of audio-guide files from the server named by audioguide_host.
 */
public class DownloadContentUtils {

    /**
     * Told on the main thread when a download of audio-guide files has ended.
     */
    public interface OnCompletionDownloadListener {
        void completionDownloadListener();
    }

    /**
     * Downloads "<id>.mp3" of each id from the audio-guide folder of the app's language into dir,
     * in the background, then tells the context, which must be an OnCompletionDownloadListener.
     * The ids are copied at once, since the callers clear their list right after this call. A
     * file that fails is left out.
     */
    public static void downloadDirectoryAudioGuide(final Context context, final String dir, List<String> ids) {
        final List<String> idsToDownload = new ArrayList<>(ids);
        // The server names simplified Chinese "zh-CN", the app "zh_CN".
        final String folder = context.getString(R.string.audioguide_host) + "audioguide/" + context.getString(R.string.appName)
                + "/" + new PrefManager(context).getAppLanguage().replace('_', '-') + "/";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // mkdirs does nothing when the folder already exists.
                new File(dir).mkdirs();
                // One file at a time, in list order, on this one thread.
                for (String id : idsToDownload) {
                    download(folder + id + ".mp3", new File(dir, id + ".mp3"));
                }
                // Posted to the main looper so the listener runs on the UI thread, as the
                // interface states.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((OnCompletionDownloadListener) context).completionDownloadListener();
                    }
                });
            }
        }).start();
    }

    private static void download(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any other status writes nothing and leaves the file as it was.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1)
                        out.write(buffer, 0, read);
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // A partly written file is removed, so a later exists check counts it as missing.
            file.delete();
            e.printStackTrace();
        }
    }
}
