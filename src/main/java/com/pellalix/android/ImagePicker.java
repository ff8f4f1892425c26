/*
 * Both pick methods store the target size and the listener in static fields and start an activity
 * for a result from ActivityManager's activity. onActivityResult takes the listener exactly once
 * and turns the result into a file: either the camera file prepared in advance, or the gallery
 * content copied into the cache. It then writes a scaled JPEG beside that file and reports both
 * paths. Because the state is static, a second pick before a result replaces the first pick's size
 * and listener.
 */
package com.pellalix.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera or from the gallery of ActivityManager's activity; the game
 * forwards its onActivityResult here. A copy scaled to fit w x h is written beside the picture.
 */
public class ImagePicker {
    /**
     * onActivityResult handles only these two codes and returns false for any other.
     */
    public static final int REQUEST_CAMERA = 0x7A01;
    public static final int REQUEST_PHOTO = 0x7A02;
    /**
     * The codes passed to ImagePickListener.onErr.
     */
    public static final int ERR_CANCELED = 1;
    public static final int ERR_FAILED = 2;

    /**
     * Set by each pick call and read later by writeScaled when the result arrives.
     */
    private static int width;
    private static int height;
    private static ImagePickListener listener;
    /**
     * Used only when a REQUEST_CAMERA result arrives.
     */
    private static File cameraFile;

    public static void pickFromCamera(int w, int h, ImagePickListener l) {
        Activity activity = ActivityManager.getActivity();
        width = w;
        height = h;
        listener = l;
        // The timestamp gives each capture its own name. pictureDir falls back to the internal
        // cache when there is no external cache.
        cameraFile = new File(pictureDir(activity), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, "com.zaldenia.sdk.fileprovider", cameraFile));
        // These grants let the camera app write to the URI and read it back.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void pickFromPhoto(int w, int h, ImagePickListener l) {
        width = w;
        height = h;
        listener = l;
        // The gallery returns the chosen image as a content URI in the result's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ActivityManager.getActivity().startActivityForResult(intent, REQUEST_PHOTO);
    }

    /** Returns false when the request is not ours. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_PHOTO) {
            return false;
        }
        // The listener is cleared before any callback runs, so a repeated or late result finds
        // null and is swallowed without a callback.
        ImagePickListener l = listener;
        listener = null;
        if (l == null) {
            return true;
        }
        // Any result code other than RESULT_OK, and not just a cancel, is reported as
        // ERR_CANCELED.
        if (resultCode != Activity.RESULT_OK) {
            l.onErr(ERR_CANCELED, "canceled");
            return true;
        }
        try {
            // Any exception from here on, including a null data Intent or a failed decode, reaches
            // the listener as ERR_FAILED with the exception's toString.
            File picture = requestCode == REQUEST_CAMERA ? cameraFile : copyPicked(data.getData());
            l.onPick(picture.getAbsolutePath(), writeScaled(picture));
        } catch (Exception e) {
            l.onErr(ERR_FAILED, e.toString());
        }
        return true;
    }

    private static File pictureDir(Activity activity) {
        File dir = activity.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable.
        return dir != null ? dir : activity.getCacheDir();
    }

    private static File copyPicked(Uri uri) throws IOException {
        Activity activity = ActivityManager.getActivity();
        File file = new File(pictureDir(activity), "photo_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream may return null, and try-with-resources accepts a null resource, so
            // the check has to be made here.
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return file;
    }

    /** Writes name_scaled.jpg beside the picture, scaled to fit width x height. */
    private static String writeScaled(File picture) throws IOException {
        // decodeFile returns null for a file that is not an image or cannot be read.
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        if (bitmap == null) {
            throw new IOException("not a picture: " + picture);
        }
        // The picture is fitted inside width × height and keeps its aspect ratio. A 4000×3000
        // picture into 800×800 gives min(0.2, 0.267) = 0.2, so 800×600. Smaller pictures are
        // enlarged: 400×300 gives 2.0, so 800×600 too.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        String name = picture.getName();
        int dot = name.lastIndexOf('.');
        // photo_123.jpg becomes photo_123_scaled.jpg. A name whose only dot is at index 0, such as
        // .x, keeps its whole name: .x_scaled.jpg.
        File out = new File(picture.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_scaled.jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            // Always JPEG at quality 90, whatever the source format.
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return out.getAbsolutePath();
    }
}
