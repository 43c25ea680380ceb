// Stand-in for the multipicker library, which is not served here: a chosen image, copied into app storage.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage extends ChosenFile {

    public ChosenImage(String originalPath) {
        super(originalPath);
    }
}
