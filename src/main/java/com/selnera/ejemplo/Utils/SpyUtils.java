package com.selnera.ejemplo.Utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps a local log of the user's actions in the file GeneralUtils.SPY_FILE of the app's files
 * folder. Its first line is the log's creation time; each further line is
 * "<time>;<action>;<detail>". Times are "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class SpyUtils {

    public static void saveActionSpy(Context context, String action, String detail) {
        String now = now();
        // Checked before openFileOutput, which creates the file. Checked afterwards, the file
        // would always exist and the header line would never be written.
        boolean isNew = !new File(context.getFilesDir(), GeneralUtils.SPY_FILE).exists();
        try {
            Writer writer = new OutputStreamWriter(context.openFileOutput(GeneralUtils.SPY_FILE, Context.MODE_APPEND), "UTF-8");
            // The header goes only into a new file, so line one stays the creation time that
            // getSpyCreationDate reads.
            if (isNew)
                writer.write(now + "\n");
            // Fields are joined with ';' as they are, so a ';' inside action or detail adds fields
            // to the line.
            writer.write(now + ";" + action + ";" + detail + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveUserSpyFacebook(Context context, String id, String name, String email) {
        // The detail holds three fields, so these lines have five: time, action, id, name, email.
        saveActionSpy(context, "Login Facebook", id + ";" + name + ";" + email);
    }

    public static void saveUserSpyGoogle(Context context, String id, String name, String email) {
        saveActionSpy(context, "Login Google", id + ";" + name + ";" + email);
    }

    /**
     * The creation time of the log in that file, or "" when there is no log yet.
     */
    public static String getSpyCreationDate(Context context, String fileName) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
            String firstLine = reader.readLine();
            reader.close();
            // An empty file makes readLine return null, which maps to "" like a missing file.
            return firstLine != null ? firstLine : "";
        } catch (IOException e) {
            return "";
        }
    }

    private static String now() {
        // Locale.US keeps the digits and separators fixed whatever the device's locale is.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date());
    }
}
