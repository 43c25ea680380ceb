/*
 * A dialog without a title that shows a remitter's name, mobile number, amount and limit, then
 * closes when its submit button is pressed.
 */
package com.quaberix.uvapay;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class RemitterPopup extends Dialog implements View.OnClickListener{

    public Activity c;
    public Dialog d;
    TextView remitter_name,amount,mob_no,remitter_limit;
    Button submit_btn;
    FragmentManager fragmentManager;
    String rmobno,rname,ramount,rlimit;


    /**
     * The values are only stored here; they reach the TextViews in onCreate, which runs when the
     * dialog is first shown.
     */
    public RemitterPopup(Activity a, FragmentManager fragmentManager,String rname,String rmobno,String ramount,String rlimit) {
        super(a);
        this.c = a;
        this.fragmentManager = fragmentManager;
        this.rname =rname;
        this.rmobno =rmobno;
        this.ramount =ramount;
        this.rlimit =rlimit;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remitter_popup);

        remitter_name=(TextView) findViewById(R.id.remitter_name);
        amount=(TextView) findViewById(R.id.amount);
        remitter_limit=(TextView) findViewById(R.id.remitter_limit);
        mob_no=(TextView) findViewById(R.id.mob_no);
        submit_btn=(Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(RemitterPopup.this);
        remitter_name.setText(rname);
        amount.setText(ramount);
        remitter_limit.setText(rlimit);
        mob_no.setText(rmobno);


    }

    @Override
    public void onClick(View v) {
        // The dialog is the listener only for the submit button; the id check ignores any other
        // view passed in.
        if(v.getId() == R.id.submit_btn)
        {
            dismiss();
        }
    }
}
