/*
 * Lets an activity get one photo from the gallery or the camera, decode it at a size suited to the
 * screen, save it and report the saved path to a listener. photoSelect stores the listener, the
 * target directory and the screen size, then shows a dialog that starts the picker or the camera
 * for a result, using RESULT_LOAD or PHOTO_URL as the request code. grabImage(ctx, path, isCamera)
 * finishes the flow. For camera results it reads mImageUri, which was stored when the capture
 * started, so both steps must run on the same instance. The bitmap is decoded by the Uri overload
 * of grabImage, rotated by its EXIF tag for camera shots, and written with Utility.SaveBitmap.
 */
package com.games.apps.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Display;

import java.io.File;

public class PhotoSelect {
    private PhotoListener listener;
    /**
     * Request codes passed to startActivityForResult; the result handler tells the gallery and
     * camera cases apart by matching against these two values.
     */
    public int PHOTO_URL = 1001;
    public int RESULT_LOAD = 1002;
    /**
     * Camera output location, set just before the capture intent starts and read back by grabImage
     * for camera results; the gallery branch overwrites it with the parsed path.
     */
    private Uri mImageUri;
    private int selected = 0;
    /**
     * Screen size in pixels, used as the decode target for inSampleSize; it stays zero until
     * photoSelect runs.
     */
    private int scrWidth = 0;
    private int scrHeight = 0;
    private String dir = null;

    public void photoSelect(Context context, String dir, PhotoListener listener) {
        this.listener = listener;
        this.dir = dir;
        // The context must be an Activity, or this cast throws ClassCastException. Display.getSize
        // exists from API 13, which is what "> HONEYCOMB_MR1" selects; older devices use the
        // deprecated getWidth and getHeight.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            scrWidth = size.x;
            scrHeight = size.y;
        } else {
            scrWidth = display.getWidth();
            scrHeight = display.getHeight();
        }
        selectImageFrom(context);
    }

    /**
     * The positive button opens the gallery and the negative button opens the camera;
     * setCancelable(false) means the dialog can only be left through one of them.
     */
    private void selectImageFrom(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Do you want to close this application ?")
                .setCancelable(false)
                .setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ((Activity) context).startActivityForResult(gallery, RESULT_LOAD);
                    }
                })
                .setNegativeButton("Camera", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        try {
                            // The temporary file is created and then deleted, so only its path is
                            // kept as EXTRA_OUTPUT for the camera app to write to. If this throws,
                            // the exception is swallowed, the camera is not started and the
                            // listener gets no call.
                            File f = new Utility().createTemporaryFile("photo1", ".png");
                            f.delete();
                            mImageUri = Uri.fromFile(f);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                            ((Activity) context).startActivityForResult(cameraIntent, PHOTO_URL);
                        } catch (Exception e) {
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setTitle("Choose");
        dialog.show();
    }

    /**
     * A gallery call with a null filePath leaves bitmap null, so the listener receives
     * onPhotoError("Bitmap is null"). Exceptions are passed to onPhotoError only when a listener
     * has been set.
     */
    public void grabImage(Context ctx, String filePath, boolean isCamera) {
        Bitmap bitmap = null;
        try {
            if (isCamera) {
                bitmap = grabImage(ctx, mImageUri, true);
            } else {
                if (filePath != null) {
                    // Decoding later uses Uri.getPath, so filePath has to be a plain file path;
                    // for example "/sdcard/DCIM/a.jpg" parses to a Uri whose getPath is that same
                    // string.
                    mImageUri = Uri.parse(filePath);
                    bitmap = grabImage(ctx, mImageUri, false);
                }
            }

            if (bitmap != null) {
                String fullPath = new Utility().SaveBitmap(ctx, bitmap, dir);
                listener.onPhotoSuccessfullyGet(fullPath);
            } else {
                listener.onPhotoError("Bitmap is null");
            }
        } catch (Exception e) {
            if (listener != null)
                listener.onPhotoError(e.getLocalizedMessage());
        }
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds set, fills only the
     * out-dimensions without allocating pixels. calculateInSampleSize then picks a reduction
     * factor against the screen size, and the second pass decodes the real pixels. Any exception
     * returns null.
     */
    public Bitmap grabImage(Context ctx, Uri imageUri, boolean rotate) {
        Bitmap resizedBitmap = null;
        ctx.getContentResolver().notifyChange(imageUri, null);
        try {

            BitmapFactory.Options bfo = new BitmapFactory.Options();

            bfo.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageUri.getPath(), bfo);

            bfo.inSampleSize = new Utility().calculateInSampleSize(bfo, scrWidth, scrHeight);
            bfo.inJustDecodeBounds = false;
            try {
                resizedBitmap = BitmapFactory.decodeFile(imageUri.getPath(), bfo);
            } catch (OutOfMemoryError e) {
                // Retries after an OutOfMemoryError with a factor four times larger. For example,
                // 2 becomes 8, which divides each side by four more and the pixel count by
                // sixteen.
                bfo.inSampleSize = bfo.inSampleSize * 4;
                resizedBitmap = BitmapFactory.decodeFile(imageUri.getPath(), bfo);
            }
            if (rotate) {
                ExifInterface exif = new ExifInterface(imageUri.getPath());
                // An orientation of 0 or ORIENTATION_NORMAL, and any other value not listed,
                // leaves the bitmap unrotated.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        resizedBitmap = new Utility().rotateImage(resizedBitmap, 90f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        resizedBitmap = new Utility().rotateImage(resizedBitmap, 180f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        resizedBitmap = new Utility().rotateImage(resizedBitmap, 270f);
                        break;
                }
            }

        } catch (Exception e) {
            return null;
        }
        return resizedBitmap;
    }

    /**
     * Callbacks for the outcome: either the path of the saved file or a message text.
     */
    interface PhotoListener {
        void onPhotoSuccessfullyGet(String path);

        void onPhotoError(String msg);
    }
}
