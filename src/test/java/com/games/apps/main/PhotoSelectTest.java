/*
 * Exercises PhotoSelect's chooser dialog: the positive button opens the gallery picker and the
 * negative button the camera. The chosen image comes back through the listener, either as a saved
 * file path or as an error message. Gallery images are reached through a content URI whose cursor
 * yields a file path; camera images are written to the intent's EXTRA_OUTPUT path before the
 * result is answered. Saved files must sit in the photos folder under the app's files dir.
 */
package com.games.apps.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectTest {
    private final MainPanelActivity activity = Game.start();
    private final String dir = new File(activity.getFilesDir(), "photos").getPath();
    /**
     * Whichever callback fires fills its field; the other stays null.
     */
    private String saved;
    private String error;

    private final PhotoSelect.PhotoListener listener = new PhotoSelect.PhotoListener() {
        public void onPhotoSuccessfullyGet(String path) {
            saved = path;
        }

        public void onPhotoError(String msg) {
            error = msg;
        }
    };

    // An image whose top-left corner is red.
    private static void write(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Paints x and y from 0 to 49 red, so width and height must each be at least 50.
        for (int i = 0; i < 2500; i++)
            image.setPixel(i % 50, i / 50, Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        image.compress(format, 90, out);
        out.close();
    }

    private static boolean red(Bitmap image, int x, int y) {
        int pixel = image.getPixel(x, y);
        // Strong red and weak green, loose enough to survive JPEG loss.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60;
    }

    /**
     * Opens the chooser, presses the given button and returns the intent it started, leaving that
     * intent queued for Game.answer.
     */
    private Intent choose(int button) {
        activity.photoSelect.photoSelect(activity, dir, listener);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Game.idle();
        return shadowOf(activity).peekNextStartedActivityForResult().intent;
    }

    private void pick(File picked) {
        assertEquals(Intent.ACTION_PICK, choose(AlertDialog.BUTTON_POSITIVE).getAction());
        Uri content = Uri.parse("content://gallery.example/images/1");
        // Resolving the content URI yields a Game.PathCursor built from the picked file's path.
        shadowOf(activity.getContentResolver()).setCursor(content, new Game.PathCursor(picked.getPath()));
        Game.answer(activity, Activity.RESULT_OK, new Intent().setData(content));
    }

    @Test
    public void galleryPhotoIsDecodedToScreenSizeAndSavedAsPngInTheDir() throws Exception {
        File picked = new File(activity.getCacheDir(), "big.png");
        write(picked, 2000, 2000, Bitmap.CompressFormat.PNG);
        pick(picked);
        assertNull(error);
        assertTrue(saved.startsWith(dir + "/") && saved.endsWith(".png"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, bounds);
        assertEquals("image/png", bounds.outMimeType);
        // The 2000-pixel-wide source is saved 500 pixels wide.
        assertEquals(500, bounds.outWidth);
    }

    private Bitmap takePhoto(String orientation) throws Exception {
        Intent camera = choose(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent's EXTRA_OUTPUT URI names the file the photo must be written to before
        // answering.
        File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(taken, 300, 200, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(taken.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        // Answered with no data, so the photo is read from that output file.
        Game.answer(activity, Activity.RESULT_OK, null);
        Bitmap upright = BitmapFactory.decodeFile(saved);
        // A 300 by 200 shot comes back 200 by 300, turned a quarter.
        assertEquals(200, upright.getWidth());
        assertEquals(300, upright.getHeight());
        return upright;
    }

    @Test
    public void cameraPhotoIsTurnedUprightFromItsExif() throws Exception {
        // Orientation 6 moves the red corner to the top right (x 190 of 200), orientation 8 to the
        // bottom left (y 290 of 300).
        assertTrue(red(takePhoto("6"), 190, 10));
        assertTrue(red(takePhoto("8"), 10, 290));
    }

    @Test
    public void pickedFileThatIsNoImageReachesOnPhotoError() throws Exception {
        File picked = new File(activity.getCacheDir(), "notes.png");
        FileOutputStream out = new FileOutputStream(picked);
        // Text bytes that decode to no bitmap: nothing is saved and the error text is "Bitmap is
        // null".
        out.write("not an image".getBytes());
        out.close();
        pick(picked);
        assertNull(saved);
        assertEquals("Bitmap is null", error);
    }
}
