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
        File sharedDir = new File(GeneralUtils.DCIM_path + File.separator + "SightSnap"
                + getString(R.string.appName), "Shared");
        File[] photos = sharedDir.listFiles();
        ArrayList<Uri> uris = new ArrayList<>();
        // listFiles gives null when the folder was never made.
        if (photos != null) {
            for (File photo : photos) {
                // Other apps may only read the photos through the app's file provider.
                uris.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
            }
        }
        if (!uris.isEmpty()) {
            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            share.setType("image/jpeg");
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        }
        finish();
    }
}
