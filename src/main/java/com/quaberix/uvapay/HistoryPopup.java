/*
 * Shows a title-less dialog with two rows, ledger and transactions. Tapping either row dismisses
 * the dialog and opens the matching report screen through the host activity passed to the
 * constructor.
 */
package com.quaberix.uvapay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class HistoryPopup extends Dialog implements
        android.view.View.OnClickListener {

    public Activity c;
    public Dialog d;


    public HistoryPopup(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.history_popup);
        LinearLayout transaction_layout=(LinearLayout)findViewById(R.id.transaction_layout);
        transaction_layout.setOnClickListener(this);
        LinearLayout ledger_layout=(LinearLayout)findViewById(R.id.ledger_layout);
        ledger_layout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ledger_layout:
                // The dialog is closed first, then the report screen is launched from the host
                // activity rather than from the dialog's context.
                dismiss();
                Intent report_intent = new Intent(c, LedgerReport.class);
                c.startActivity(report_intent);
                break;
            case R.id.transaction_layout:
                dismiss();
                Intent intent = new Intent(c, Report_History.class);
                c.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
