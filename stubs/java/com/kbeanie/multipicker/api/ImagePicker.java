// Stand-in for the multipicker library, which is not served here: picks images from the device and copies them into app storage.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker extends Picker {

    private boolean multiple;

    public ImagePicker(Activity activity) {
        super(activity);
    }

    public void allowMultiple() {
        multiple = true;
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (multiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(intent, PICK_IMAGE_DEVICE);
    }

    public void submit(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            deliver(null, "No image was chosen");
            return;
        }
        List<ChosenImage> images = new ArrayList<>();
        // Copies every chosen image on the calling thread before posting the result, unlike the
        // library, which processes picks on a background thread.
        try {
            for (int i = 0; i < uris.size(); i++) {
                // Each ChosenImage carries only the copied file's path, without the thumbnails,
                // size and orientation that the library fills in.
                images.add(new ChosenImage(copy(uris.get(i), i).getAbsolutePath()));
            }
        } catch (IOException | SecurityException e) {
            deliver(null, "Could not read the chosen image: " + e.getMessage());
            return;
        }
        deliver(images, null);
    }

    private File copy(Uri uri, int index) throws IOException {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        File file = new File(folder(), "IMG_" + System.currentTimeMillis() + "_" + index + "." + (extension == null ? "jpg" : extension));
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no content at " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
