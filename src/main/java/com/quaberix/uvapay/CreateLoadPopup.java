/*
 * Title-less dialog with two rows that route the user into a load flow: the UPI row opens
 * UPI_CreateLoad and the load-request row opens CreateLoadAd. A single onClick handler serves both
 * rows by switching on the clicked view's id, and each routed click closes the dialog before
 * launching through the stored activity.
 */
package com.quaberix.uvapay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class CreateLoadPopup extends Dialog implements View.OnClickListener{

    /**
     * Host activity, used both as the Intent context and to start the next screen.
     */
    public Activity c;
    public Dialog d;

    public CreateLoadPopup(Activity activity) {
        super(activity);
        this.c = activity;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_load_popup);

        LinearLayout upiLayout = (LinearLayout) findViewById(R.id.upi_layout);

        upiLayout.setOnClickListener(this);

        LinearLayout load_req_layout = (LinearLayout) findViewById(R.id.load_req_layout);
        load_req_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

             case R.id.load_req_layout:
                    dismiss();
                    Intent intent = new Intent(c, CreateLoadAd.class);
                    // NO_HISTORY is OR'd into any existing flags, so CreateLoadAd is dropped from
                    // the back stack once the user leaves it.
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    c.startActivity(intent);
                    break;

            case R.id.upi_layout:
                dismiss();
                Intent i = new Intent(c, UPI_CreateLoad.class);
                c.startActivity(i);
                break;
            default:
                break;
        }
    }
}
