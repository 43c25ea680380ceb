/*
 * Dialog that shows DTH subscriber details passed in by the caller, namely customer name, mobile
 * number, status, plan, balance, next recharge and monthly recharge, as plain text, with a single
 * button that closes it. The constructor only stores the values; onCreate, which runs when the
 * dialog is first shown, inflates dth_info_popup and binds each value to its view.
 */
package com.quaberix.uvapay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

class DthInfoPopup extends Dialog implements
        android.view.View.OnClickListener {

    public Activity c;
    public Dialog d;
    String cust_name,mob_no,status,plan_name,balance,nxt_recharge,monthly_recharge;


    /**
     * The values are shown as given, with no formatting or null handling here; a is kept in c as
     * the owning activity.
     */
    public DthInfoPopup(Activity a,String cust_name,String mob_no,String status,String plan_name,String balance,
                        String nxt_recharge,String monthly_recharge) {
        super(a);
        this.c = a;
        this.cust_name= cust_name;
        this.mob_no = mob_no;
        this.status = status;
        this.plan_name = plan_name;
        this.balance = balance;
        this.nxt_recharge = nxt_recharge;
        this.monthly_recharge = monthly_recharge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dth_info_popup);

        Button submit = (Button) findViewById(R.id.submit_btn);
        submit.setOnClickListener(this);

        TextView customer_name = (TextView) findViewById(R.id.cutomer_name),
                mobile_no = (TextView) findViewById(R.id.mobile_no),
                status1 = (TextView) findViewById(R.id.status),
                balance1 = (TextView) findViewById(R.id.balance),
                next_recharge = (TextView) findViewById(R.id.next_recharge),
                plan_name1 = (TextView) findViewById(R.id.plan_name),
                monthly_recharge1 = (TextView) findViewById(R.id.monthly_recharge1);

        customer_name.setText(cust_name);
        mobile_no.setText(mob_no);
        status1.setText(status);
        balance1.setText(balance);
        next_recharge.setText(nxt_recharge);
        plan_name1.setText(plan_name);
        monthly_recharge1.setText(monthly_recharge);



    }

    @Override
    public void onClick(View v) {
        // Only submit_btn is registered with this listener, so any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.submit_btn:

                dismiss();
                break;
        }
    }

}
