/*
 * Logs under the tag GamesPlugin at debug, error and verbose level through static methods, and
 * offers instance helpers for temporary files, saving bitmaps, sample sizes and rotation.
 */
package com.games.apps.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utility {
    private static final String TAG = "GamesPlugin";

    public static void logRC(String msg) {
        Log.d(TAG, msg);
    }

    public static void logEC(String msg) {
        Log.e(TAG, msg);
    }

    public static void logV(String msg) {
        Log.v(TAG, msg);
    }

    public File createTemporaryFile(String part, String ext) throws IOException {
        File tempDir = new File(Environment.getExternalStorageDirectory(), ".temp");
        // mkdirs' result is ignored; createTempFile inserts random characters between part and ext
        // and throws IOException if the directory could not be made.
        tempDir.mkdirs();
        return File.createTempFile(part, ext, tempDir);
    }

    public String SaveBitmap(Context ctx, Bitmap bitmap, String dir) throws IOException {
        File folder = new File(dir);
        folder.mkdirs();
        // The name is photo_ plus the current time in milliseconds, so saves into one dir within
        // the same millisecond share a name.
        File file = new File(folder, "photo_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles while halving once more still meets both requested sizes: for 4000x3000 and
        // 1000x750, 2 and 4 pass (1000x750 still fits) and 8 fails, giving 4; an image already
        // smaller than the request gives 1.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new filtered bitmap; at 90 or 270 degrees width and height swap, so 300x200
        // becomes 200x300.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
