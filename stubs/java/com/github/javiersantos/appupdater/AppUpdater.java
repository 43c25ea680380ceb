// Stand-in for AppUpdater, which is not served here: an app-store check that never finds an update, so its texts are never shown.
package com.github.javiersantos.appupdater;

import android.content.Context;

public class AppUpdater {

    public AppUpdater(Context context) {
    }

    public AppUpdater setTitleOnUpdateAvailable(String title) {
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(String content) {
        return this;
    }

    public AppUpdater setTitleOnUpdateNotAvailable(String title) {
        return this;
    }

    public AppUpdater setContentOnUpdateNotAvailable(String content) {
        return this;
    }

    public AppUpdater setButtonUpdate(String text) {
        return this;
    }

    public AppUpdater setButtonDismiss(String text) {
        return this;
    }

    public AppUpdater setButtonDoNotShowAgain(String text) {
        return this;
    }

    public AppUpdater setIcon(int icon) {
        return this;
    }

    public AppUpdater setCancelable(boolean cancelable) {
        return this;
    }

    public void start() {
    }
}
