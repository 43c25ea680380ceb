// Stand-in for the multipicker library, which is not served here: has the camera app write a photo into app storage and reports it.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.util.Collections;

public class CameraImagePicker extends Picker {

    private String outputPath;

    public CameraImagePicker(Activity activity) {
        super(activity);
    }

    /**
     * The four setters below do nothing in this stub, whereas the library uses them for debug
     * logging, the storage folder, image metadata and thumbnails.
     */
    public void setDebugglable(boolean debuggable) {
    }

    public void setCacheLocation(int cacheLocation) {
    }

    public void shouldGenerateMetadata(boolean generateMetadata) {
    }

    public void shouldGenerateThumbnails(boolean generateThumbnails) {
    }

    public String pickImage() {
        File file = new File(folder(), "CAM_" + System.currentTimeMillis() + ".jpg");
        outputPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, PICK_IMAGE_CAMERA);
        return outputPath;
    }

    public void reinitialize(String path) {
        outputPath = path;
    }

    public void submit(Intent data) {
        if (outputPath == null || new File(outputPath).length() == 0) {
            deliver(null, "The camera saved no image");
            return;
        }
        deliver(Collections.singletonList(new ChosenImage(outputPath)), null);
    }
}
