package com.selnera.ejemplo.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.net.Uri;

import com.google.firebase.storage.FirebaseStorage;
import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.Utils.GeneralUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Periodic job that uploads the log of the user's actions to storage, under the user's storage
 * id. It uploads only when the user allowed uploads and the log changed since the last upload,
 * which it tells by the hash of the log stored after each upload.
 */
public class NetworkManagerJob extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        PrefManager prefManager = new PrefManager(getApplicationContext());
        File spyFile = getFileStreamPath(GeneralUtils.SPY_FILE);
        if (prefManager.isUploadEnabled() && spyFile.exists()) {
            String hash = getHash(spyFile);
            if (hash != null && !hash.equals(prefManager.getHashFromSpy())) {
                FirebaseStorage.getInstance().getReference()
                        .child(prefManager.getFirebaseId() + "/" + GeneralUtils.SPY_FILE)
                        .putFile(Uri.fromFile(spyFile));
                prefManager.setHashFromSpyFile(hash);
            }
        }
        // All the work is done here, so the job is finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * The MD5 of the file as hex, or null when the file can't be read.
     */
    private String getHash(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            in.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
