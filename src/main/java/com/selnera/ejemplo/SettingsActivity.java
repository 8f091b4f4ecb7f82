package com.selnera.ejemplo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.selnera.ejemplo.Utils.GeneralUtils;

/**
 * The app language, from the labels of pref_language_values, and whether a monument nearby is
 * notified.
 */
public class SettingsActivity extends AppCompatActivity {

    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefManager = new PrefManager(this);

        // The labels are the spinner's items too; getCode maps each to a stored code.
        final String[] languages = getResources().getStringArray(R.array.pref_language_values);
        Spinner spnLanguage = (Spinner) findViewById(R.id.spnLanguage);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, languages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnLanguage.setAdapter(adapter);
        // The spinner starts on the stored language, so its first selection event changes nothing.
        for (int i = 0; i < languages.length; i++) {
            // When the stored code matches no label, the spinner stays on the first item, and its
            // first selection event then switches to that item's language if the label has a code.
            if (prefManager.getAppLanguage().equals(getCode(languages[i]))) {
                spnLanguage.setSelection(i);
            }
        }
        spnLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String code = getCode(languages[position]);
                // A label without data is ignored; the same code as stored, as on the initial
                // event or a reselection, changes nothing.
                if (code != null && !code.equals(prefManager.getAppLanguage())) {
                    // Resources switch at once; asset names and download folders are built from
                    // the stored code.
                    GeneralUtils.setLocale(getApplicationContext(), code);
                    prefManager.setAppLanguage(code);
                    // ItineraryActivity restarts itself in the new language when it resumes.
                    prefManager.setUpdateLanguage(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Switch swtNearby = (Switch) findViewById(R.id.swtNearby);
        swtNearby.setChecked(prefManager.getGPS());
        swtNearby.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored on every toggle; there is no separate save.
                prefManager.setGPS(isChecked);
            }
        });
    }

    /**
     * The language code for a label, the same one SplashActivity stores for it; null for a label
     * without data.
     */
    private static String getCode(String label) {
        // Labels must match pref_language_values exactly, accents included.
        switch (label) {
            case "English":
                return "en";
            case "Espa\u00f1ol":
                return "es";
            default:
                return null;
        }
    }
}
