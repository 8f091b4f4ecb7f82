package com.selnera.ejemplo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.selnera.ejemplo.Adapters.MonumentsAdapter;
import com.selnera.ejemplo.DeepLearning.Classify;
import com.selnera.ejemplo.Utils.GeneralUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo at extra "PATH" and the three monuments the recognition ranks highest for it,
 * best first. 9999, "not recognised", is the obras file's "9999" record, whose card does nothing.
 */
public class ProcessActivity extends AppCompatActivity implements MonumentsAdapter.OnClickInMonument {

    private String mPath;
    private RecyclerView mCandidatesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process);
        // Extra "PATH" is also passed on to MonumentActivity when a card is tapped.
        mPath = getIntent().getStringExtra("PATH");

        Picasso.with(getApplicationContext()).load(new File(mPath)).into((ImageView) findViewById(R.id.imgPhoto));
        mCandidatesView = (RecyclerView) findViewById(R.id.rcvCandidates);
        // Three columns, so each candidate gets its own column.
        mCandidatesView.setLayoutManager(new GridLayoutManager(this, 3));

        // The recognition reads the model and the photo, so it runs off the main thread and
        // only the finished list comes back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled only on the worker thread and handed to the UI once complete, so the two
                // threads never share it while it changes.
                final List<Monument> candidates = new ArrayList<>();
                for (int nuid : Classify.Recognize(getApplicationContext(), new File(mPath))) {
                    // A failed recognition gives 9999 three times: it shows as one card.
                    if (nuid != 9999 || candidates.isEmpty())
                        candidates.add(GeneralUtils.loadMonument(getApplicationContext(), nuid));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MonumentsAdapter adapter = new MonumentsAdapter(ProcessActivity.this, candidates, MonumentsAdapter.CLICK_MODE);
                        // The activity listens itself, so a tapped card reaches clickInMonument.
                        adapter.setListener(ProcessActivity.this);
                        mCandidatesView.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }

    /**
     * Started for a result (extra "take_photo"), the chosen monument goes back to the caller;
     * otherwise it opens with the photo as its picture.
     */
    @Override
    public void clickInMonument(Monument monument) {
        if (getIntent().hasExtra("take_photo")) {
            Intent result = new Intent();
            // Monument travels as an Intent extra, so it has to stay serialisable for putExtra to
            // accept it.
            result.putExtra("MONUMENT", monument);
            setResult(RESULT_OK, result);
            // Finishing hands the result to the activity that asked for it.
            finish();
        } else {
            Intent intent = new Intent(this, MonumentActivity.class);
            intent.putExtra("MONUMENT", monument);
            // Lets MonumentActivity show the photo as the monument's picture.
            intent.putExtra("PATH", mPath);
            startActivity(intent);
        }
    }
}
