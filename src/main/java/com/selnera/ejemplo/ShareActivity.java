package com.selnera.ejemplo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.selnera.ejemplo.Utils.GeneralUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Opened from the share notification: offers the photos of the Shared folder, where MainActivity
 * saves the photos taken for a monument, to the system's share chooser, and closes.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Uri> uris = new ArrayList<>();
        // MainActivity's photo folder is the one in DCIM whose name ends with the app's name.
        // listFiles gives null when a folder was never made.
        File[] folders = new File(GeneralUtils.DCIM_path).listFiles();
        for (File folder : folders != null ? folders : new File[0]) {
            File[] photos = new File(folder, "Shared").listFiles();
            // photos is null when the folder has no Shared subfolder, or is a plain file.
            if (folder.getName().endsWith(getString(R.string.appName)) && photos != null) {
                for (File photo : photos) {
                    // Other apps may only read the photos through the app's file provider.
                    uris.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
                }
            }
        }
        if (!uris.isEmpty()) {
            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // Every file is offered as JPEG.
            share.setType("image/jpeg");
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Lets the receiving app read these content URIs.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        }
        // Finishes whether or not anything was shared; the chooser runs as its own activity.
        finish();
    }
}
