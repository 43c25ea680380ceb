// Stand-in for the multipicker library, which is not served here: the request codes and the shared work of its image pickers.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.util.List;

public abstract class Picker {

    public static final int PICK_IMAGE_DEVICE = 3111;
    public static final int PICK_IMAGE_CAMERA = 4222;

    protected final Activity activity;
    protected ImagePickerCallback callback;

    protected Picker(Activity activity) {
        this.activity = activity;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    protected File folder() {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = activity.getCacheDir();
        }
        folder.mkdirs();
        return folder;
    }

    protected void deliver(final List<ChosenImage> images, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onImagesChosen(images);
                }
            }
        });
    }
}
