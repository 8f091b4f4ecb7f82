package com.selnera.ejemplo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Plays the video of extra "videoContent". No player is embedded here: the video's address goes
 * to whichever app the system picks to view it, and this screen closes.
 */
public class YoutubeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YoutubeThumb video = (YoutubeThumb) getIntent().getSerializableExtra("videoContent");
        // The id is appended to the string R.string.video_url as it stands, with no separator or
        // encoding.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.video_url) + video.getId())));
        // Finished right after the hand-off, so back from the viewer skips this empty screen.
        finish();
    }
}
