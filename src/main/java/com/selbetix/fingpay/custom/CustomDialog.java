package com.selbetix.fingpay.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selbetix.fingpay.R;

/**
 * Error dialog with one OK button. OK closes the screen when closeScreen is set, or when the
 * session is over (isLogout), which leaves the module.
 */
public class CustomDialog extends AlertDialog {

    public CustomDialog(final Activity activity, String message, final boolean closeScreen, final boolean isLogout) {
        super(activity);
        setMessage(message);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (closeScreen || isLogout) {
                    activity.finish();
                }
            }
        });
    }
}
