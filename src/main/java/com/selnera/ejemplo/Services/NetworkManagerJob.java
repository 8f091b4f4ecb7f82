package com.selnera.ejemplo.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.google.firebase.storage.FirebaseStorage;
import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.Utils.GeneralUtils;

import java.io.ByteArrayOutputStream;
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
        // The log lives in the app's files folder.
        File spyFile = getFileStreamPath(GeneralUtils.SPY_FILE);
        if (prefManager.isUploadEnabled() && spyFile.exists()) {
            byte[] log = read(spyFile);
            // A log that can't be read gives no hash, and then nothing is uploaded.
            String hash = log != null ? getHash(log) : null;
            if (hash != null && !hash.equals(prefManager.getHashFromSpy())) {
                // The path is "<storage id>/spy.txt", so each install has one file, replaced on
                // every upload. putBytes returns at once and the upload runs on its own.
                FirebaseStorage.getInstance()
                        .getReference(prefManager.getFirebaseId() + "/" + GeneralUtils.SPY_FILE)
                        .putBytes(log);
                // Stored right away, not when the upload ends.
                prefManager.setHashFromSpyFile(hash);
            }
        }
        // All the work is done here, so the job is finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Not rescheduled: onStartJob finishes all the work before returning.
        return false;
    }

    /**
     * The bytes of the file, or null when it can't be read.
     */
    private byte[] read(File file) {
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The MD5 of the bytes as hex.
     */
    private String getHash(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // "%02x" keeps leading zeros, e.g. 10 gives "0a", and a negative byte gives its
                // two low hex digits, e.g. -1 gives "ff"; the 16 MD5 bytes make 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // A null hash makes onStartJob skip the upload.
            return null;
        }
    }
}
