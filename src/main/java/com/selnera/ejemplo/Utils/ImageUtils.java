package com.selnera.ejemplo.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

public class ImageUtils {

    /**
     * Turns the bitmap by the given degrees, clockwise.
     */
    public static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        // E.g. 90 turns a 400x300 bitmap into a 300x400 one.
        matrix.postRotate(angle);
        // true smooths the pixels where the rotation resamples them.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Decodes the photo file and scales it to width x height; null when the file is no image.
     */
    public static Bitmap resizeImage(File imageFile, float width, float height) {
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        if (bitmap == null)
            return null;
        // Sizes are cut to whole pixels, e.g. 640.9 gives 640; the aspect ratio is whatever the
        // caller passes.
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }
}
