/*
 * Starts the camera or gallery straight away. It decodes the image that comes back, optionally
 * centre-crops it to an aspect ratio and shrinks it to a maximum size. It writes the result as a
 * JPEG into a cache subfolder and returns its file Uri under the "path" extra. onCreate reads all
 * options from intent extras. cameraFile is kept across recreation through saved state, so a
 * capture result can still be found if the activity was rebuilt while the camera app ran. The
 * static helpers let callers offer the choice first and clear the cache folder later.
 */
package com.quaberix.uvapay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePickerActivity extends BaseActivity {
    public static final String INTENT_IMAGE_PICKER_OPTION = "image_picker_option";
    public static final String INTENT_LOCK_ASPECT_RATIO = "lock_aspect_ratio";
    public static final String INTENT_ASPECT_RATIO_X = "aspect_ratio_x";
    public static final String INTENT_ASPECT_RATIO_Y = "aspect_ratio_Y";
    public static final String INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT = "set_bitmap_max_width_height";
    public static final String INTENT_BITMAP_MAX_WIDTH = "max_width";
    public static final String INTENT_BITMAP_MAX_HEIGHT = "max_height";

    public static final int REQUEST_IMAGE_CAPTURE = 0;
    public static final int REQUEST_GALLERY_IMAGE = 1;

    private static final String CACHE_FOLDER = "image_picker";

    private boolean lockAspectRatio = false, setBitmapMaxWidthHeight = false;
    /**
     * These defaults apply when the caller sends no extras: a 1:1 ratio and a 1000 by 1000 limit.
     * Both only take effect when their boolean flag is set.
     */
    private int aspectRatioX = 1, aspectRatioY = 1, bitmapMaxWidth = 1000, bitmapMaxHeight = 1000;
    /**
     * Path the camera app is told to write to. It stays null until takeCameraImage runs.
     */
    private File cameraFile;

    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        lockAspectRatio = intent.getBooleanExtra(INTENT_LOCK_ASPECT_RATIO, false);
        aspectRatioX = intent.getIntExtra(INTENT_ASPECT_RATIO_X, aspectRatioX);
        aspectRatioY = intent.getIntExtra(INTENT_ASPECT_RATIO_Y, aspectRatioY);
        setBitmapMaxWidthHeight = intent.getBooleanExtra(INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT, false);
        bitmapMaxWidth = intent.getIntExtra(INTENT_BITMAP_MAX_WIDTH, bitmapMaxWidth);
        bitmapMaxHeight = intent.getIntExtra(INTENT_BITMAP_MAX_HEIGHT, bitmapMaxHeight);

        // On recreation the pending request is already out, so only the camera path is restored.
        // Launching again here would open a second picker.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("camera_file");
            cameraFile = path == null ? null : new File(path);
            return;
        }
        // Only option 0 opens the camera. A missing extra (-1) or any other value opens the
        // gallery.
        if (intent.getIntExtra(INTENT_IMAGE_PICKER_OPTION, -1) == REQUEST_IMAGE_CAPTURE) {
            takeCameraImage();
        } else {
            chooseImageFromGallery();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getAbsolutePath());
        }
    }

    public static void showImagePickerOptions(Context context, final PickerOptionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(R.array.uploadingchooseoption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 of the array resource means gallery and any other index means camera, so
                // the order of that array must match.
                if (which == 0) {
                    listener.onChooseGallerySelected();
                } else {
                    listener.onTakeCameraSelected();
                }
            }
        });
        builder.show();
    }

    private static File cacheFolder(Context context) {
        File folder = new File(context.getCacheDir(), CACHE_FOLDER);
        // The mkdirs result is ignored. The folder is returned whether it was just created or
        // already existed.
        folder.mkdirs();
        return folder;
    }

    public static void clearCache(Context context) {
        // Only files directly inside the folder are deleted. A failed delete is ignored, and a
        // null listing, for example when the folder can't be read, does nothing.
        File[] files = cacheFolder(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void takeCameraImage() {
        // The file is only named here. The camera app creates it through EXTRA_OUTPUT, and the
        // timestamp keeps names from repeating.
        cameraFile = new File(cacheFolder(this), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    private void chooseImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_GALLERY_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri source = null;
        // With EXTRA_OUTPUT the image is in cameraFile rather than in data, so a capture is read
        // from that path.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_CAPTURE && cameraFile != null) {
            source = Uri.fromFile(cameraFile);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_GALLERY_IMAGE && data != null) {
            source = data.getData();
        }
        File picked = source == null ? null : saveImage(source);
        // A null result covers cancel, an unknown request code and a failed decode or write. The
        // toast appears only when something was picked but couldn't be read.
        if (picked == null) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Could not read the image", Toast.LENGTH_SHORT).show();
            }
            setResult(Activity.RESULT_CANCELED);
        } else {
            // The extra holds a Uri object, not a String, so the caller must read it as a
            // Parcelable.
            setResult(Activity.RESULT_OK, new Intent().putExtra("path", Uri.fromFile(picked)));
        }
        finish();
    }

    /** Crops the image to the aspect ratio and shrinks it to the maximum size, as asked; writes it to the cache. */
    private File saveImage(Uri source) {
        // Opening the stream through the ContentResolver handles both file Uris from the camera
        // and content Uris from the gallery.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            if (lockAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
                // Integer arithmetic. For 4000x3000 at 1:1, width = min(4000, 3000) = 3000 and
                // height = min(3000, 3000) = 3000, taken from x = 500, y = 0. For 1000x1000 at
                // 16:9, width = 1000 and height = 562, from y = 219.
                int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectRatioX / aspectRatioY);
                int height = Math.min(bitmap.getHeight(), width * aspectRatioY / aspectRatioX);
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                        Math.max(width, 1), Math.max(height, 1));
            }
            // The image is only ever shrunk, never enlarged. The smaller factor keeps both sides
            // in bounds: 3000x2000 against 1000x1000 gives scale 0.333 and a size of 1000x667.
            if (setBitmapMaxWidthHeight && (bitmap.getWidth() > bitmapMaxWidth || bitmap.getHeight() > bitmapMaxHeight)) {
                float scale = Math.min((float) bitmapMaxWidth / bitmap.getWidth(), (float) bitmapMaxHeight / bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(Math.round(bitmap.getWidth() * scale), 1),
                        Math.max(Math.round(bitmap.getHeight() * scale), 1), true);
            }
            File file = new File(cacheFolder(this), "image_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                // Quality 90 of 100. The boolean returned by compress is not checked.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The camera's full-size file is removed once the processed copy is written. A gallery
            // source is left alone.
            if (cameraFile != null) {
                cameraFile.delete();
            }
            return file;
        } catch (Exception e) {
            // Any exception while opening, decoding or writing gives null, which onActivityResult
            // reports as RESULT_CANCELED.
            e.printStackTrace();
            return null;
        }
    }
}
