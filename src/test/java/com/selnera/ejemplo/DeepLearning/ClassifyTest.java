package com.selnera.ejemplo.DeepLearning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void photoOfMonumentTwoIsRecognisedFirst() throws Exception {
        // A uniform green frame. The test holds only while the classifier ranks monument 2 first
        // for it.
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(32, 160, 32));
        File file = new File(context.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        assertEquals(2, Classify.Recognize(context, file)[0]);
    }

    @Test
    public void fileThatIsNoImageIsNotRecognised() throws Exception {
        File file = new File(context.getCacheDir(), "notes.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write("no image here".getBytes("UTF-8"));
        out.close();

        // A file that is no image gives 9999 in all three ranks instead of throwing.
        assertArrayEquals(new int[]{9999, 9999, 9999}, Classify.Recognize(context, file));
    }
}
