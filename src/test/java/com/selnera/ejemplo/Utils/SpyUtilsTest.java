package com.selnera.ejemplo.Utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpyUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void logStartsWithItsUtcCreationDateThenALinePerAction() throws Exception {
        // Before any action there is no log file, and no creation date is read.
        assertEquals("", SpyUtils.getSpyCreationDate(context, GeneralUtils.SPY_FILE));

        SpyUtils.saveActionSpy(context, "Open Tutorial", "");
        SpyUtils.saveUserSpyGoogle(context, "g1", "Ana", "ana@example.com");

        List<String> lines = Files.readAllLines(new File(context.getFilesDir(), GeneralUtils.SPY_FILE).toPath());
        // The first line is the creation date, followed by one line per action.
        assertEquals(3, lines.size());
        String created = SpyUtils.getSpyCreationDate(context, GeneralUtils.SPY_FILE);
        assertEquals(lines.get(0), created);
        // The date is written in UTC, so it is parsed in UTC. It must fall between 1 s ahead of
        // now and 60 s ago.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        long age = System.currentTimeMillis() - formatter.parse(created).getTime();
        assertTrue(age > -1000 && age < 60000);
        // An action with no extra still ends with its separator.
        assertTrue(lines.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;Open Tutorial;"));
        assertTrue(lines.get(2).endsWith(";Login Google;g1;Ana;ana@example.com"));
    }
}
