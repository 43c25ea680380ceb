// Stand-in for the multipicker library, which is not served here: a chosen file, copied into app storage.
package com.kbeanie.multipicker.api.entity;

public class ChosenFile {

    private final String originalPath;

    public ChosenFile(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
