/*
 * Shows one beneficiary's details in a dialog without a title, with a single button that closes
 * it. The constructor only stores the owning activity and the four strings. onCreate inflates
 * beneficiary_popup, binds the views and fills them, and onClick dismisses the dialog when
 * submit_btn is pressed.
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

public class BeneficiaryPopup extends Dialog implements android.view.View.OnClickListener
{

    public Activity c;
    public Dialog d;
    FragmentManager fragmentManager;
    Button submit_btn;
    TextView benef_name,mob_no,bank_name,acc_no;
    String bname,bmobno,baccno,bbank;

    public BeneficiaryPopup(Activity a, FragmentManager fragmentManager, String bname, String bmobno, String baccno, String bbank)
    {
        super(a);
        this.c = a;
        this.fragmentManager=fragmentManager;
        this.bname=bname;
        this.bmobno=bmobno;
        this.baccno=baccno;
        this.bbank=bbank;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.beneficiary_popup);
        benef_name= (TextView) findViewById(R.id.benef_name);
        acc_no= (TextView) findViewById(R.id.acc_no);
        bank_name= (TextView) findViewById(R.id.bank_name);
        mob_no= (TextView) findViewById(R.id.mob_no);
        submit_btn= (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);

        benef_name.setText(bname);
        acc_no.setText(baccno);
        bank_name.setText(bbank);
        mob_no.setText(bmobno);
    }

    @Override
    public void onClick(View v)
    {
        // A click on submit_btn closes the dialog; no other action is taken.
        int i = v.getId();
        if(i == R.id.submit_btn)
        {
            dismiss();
        }

    }
}
