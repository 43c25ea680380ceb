/*
 * Shows the result of a money transfer that was split into up to five parts, using lists and
 * transfer details passed in the launching Intent. The status string picks the result image and
 * becomes the title. Each index of the message list fills one numbered row, with the amount at the
 * same index of the amount list. Repeat sends the same beneficiary and remitter details, with the
 * amounts summed, back to DMT_MainActivity. OK, Up and Back all return to DMT_Options.
 */
package com.quaberix.uvapay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DMT_ResponseScreen extends BaseActivity {
    ImageView resp_image;
    TextView title, amount1, amount2, amount3, amount4, amount5, response1, response2, response3, response4, response5;
    TextView sep1, sep2, sep3, sep4, sep5;
    LinearLayout layout1, layout2, layout3, layout4, layout5;
    /**
     * These are only carried through to DMT_MainActivity when Repeat is tapped. The only one shown
     * on this screen is the status.
     */
    String benefname, remittername, beneficiaryaccno, benefid, benefmobno, remitterno, benef_bank, remitterlimit,dmt_url,fromactivity,dmt_name;
    /**
     * The lists are parallel. Entry i of resp_message and amnt make up row i+1, and amnt must have
     * at least as many entries as resp_message.
     */
    ArrayList<String> resp_title,resp_message,amnt;
    String resp_status;
    Button repeat_btn,ok_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmt_response);
        // Every value comes from the launching Intent. resp_status, resp_message and amnt are
        // dereferenced in initUI, so they must be present.
        resp_title = getIntent().getStringArrayListExtra("title");
        resp_message = getIntent().getStringArrayListExtra("message");
        amnt = getIntent().getStringArrayListExtra("amount");
        resp_status = getIntent().getStringExtra("status");
        benefname = getIntent().getStringExtra("benef_name");
        remittername = getIntent().getStringExtra("remitter_name");
        beneficiaryaccno = getIntent().getStringExtra("benefaccno");
        benefid = getIntent().getStringExtra("benefid");
        benefmobno = getIntent().getStringExtra("benefmobno");
        remitterno = getIntent().getStringExtra("remitterno");
        benef_bank = getIntent().getStringExtra("benef_bank");
        remitterlimit = getIntent().getStringExtra("remitterlimit");
        fromactivity = getIntent().getStringExtra("fromactivity");
        dmt_url = getIntent().getStringExtra("dmt_url");
        dmt_name = getIntent().getStringExtra("dmt_name");
        initUI();
    }

    private void initUI() {
        resp_image = (ImageView) findViewById(R.id.resp_image);
        title = (TextView) findViewById(R.id.status);
        amount1 = (TextView) findViewById(R.id.amount1);
        amount2 = (TextView) findViewById(R.id.amount2);
        amount3 = (TextView) findViewById(R.id.amount3);
        amount4 = (TextView) findViewById(R.id.amount4);
        amount5 = (TextView) findViewById(R.id.amount5);
        sep1 = (TextView) findViewById(R.id.sep1);
        sep2 =(TextView)findViewById(R.id.sep2);
        sep3 = (TextView)findViewById(R.id.sep3);
        sep4=(TextView)findViewById(R.id.sep4);
        sep5 =(TextView)findViewById(R.id.sep5);
        response1 = (TextView) findViewById(R.id.response1);
        response2 = (TextView) findViewById(R.id.response2);
        response3 = (TextView) findViewById(R.id.response3);
        response4 = (TextView) findViewById(R.id.response4);
        response5 = (TextView) findViewById(R.id.response5);
        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        layout3 = (LinearLayout) findViewById(R.id.layout3);
        layout4 = (LinearLayout) findViewById(R.id.layout4);
        layout5 = (LinearLayout) findViewById(R.id.layout5);
        ok_btn = (Button)findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(DMT_ResponseScreen.this, DMT_Options.class);
                // CLEAR_TOP finishes the activities above an existing DMT_Options, including this
                // screen, instead of stacking another copy.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
        });
        repeat_btn =(Button)findViewById(R.id.repeat_btn);
        repeat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(DMT_ResponseScreen.this,DMT_MainActivity.class);
                mainIntent.putExtra("beneficiary_no", benefid);
                mainIntent.putExtra("beneficiary_name", benefname);
                mainIntent.putExtra("remitter_name", remittername);
                mainIntent.putExtra("remitter_no", remitterno);
                int total = 0;
                // Each amount must be a plain integer string, because Integer.parseInt throws
                // otherwise. For example, ["5000", "2000"] gives the amount extra "7000".
                for (String part : amnt) total += Integer.parseInt(part);
                mainIntent.putExtra("amount", String.valueOf(total));
                mainIntent.putExtra("benef_accno", beneficiaryaccno);
                mainIntent.putExtra("benef_bank", benef_bank);
                mainIntent.putExtra("benefmobno", benefmobno);
                mainIntent.putExtra("dmt_url",dmt_url);
                mainIntent.putExtra("dmt_name", dmt_name);
                mainIntent.putExtra("limit", remitterlimit);
                // Without NEW_TASK, CLEAR_TOP returns to an existing DMT_MainActivity in this task
                // and removes the screens above it.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
        });

        // The status is compared ignoring case. "success" and "fail" have their own images, and
        // any other value, such as a pending state, shows the processing image.
        if(resp_status.equalsIgnoreCase("success")){
            resp_image.setImageDrawable(getResources().getDrawable(R.drawable.success));
        }
        else if (resp_status.equalsIgnoreCase("fail")){
            resp_image.setImageDrawable(getResources().getDrawable(R.drawable.error1));
        }
        else {
            resp_image.setImageDrawable(getResources().getDrawable(R.drawable.processing));
        }


        // The raw status string is shown exactly as received.
        title.setText(resp_status);


        // Only indexes 0 to 4 have rows. For example, with three messages rows 1 to 3 are made
        // visible, and a sixth or later message is only logged. Rows past the message count keep
        // the visibility set in the layout.
        for (int i=0; i<resp_message.size(); i++){
            switch (i){
                case 0:
                    layout1.setVisibility(View.VISIBLE);
                    sep1.setVisibility(View.VISIBLE);
                    amount1.setText("1. Rs "+amnt.get(i));
                    response1.setText(resp_message.get(i));
                    break;
                case 1:
                    layout2.setVisibility(View.VISIBLE);
                    sep2.setVisibility(View.VISIBLE);
                    amount2.setText("2. Rs "+amnt.get(i));
                    response2.setText(resp_message.get(i));
                    break;
                case 2:
                    layout3.setVisibility(View.VISIBLE);
                    sep3.setVisibility(View.VISIBLE);
                    amount3.setText("3. Rs "+amnt.get(i));
                    response3.setText(resp_message.get(i));
                    break;
                case 3:
                    layout4.setVisibility(View.VISIBLE);
                    sep4.setVisibility(View.VISIBLE);
                    amount4.setText("4. Rs "+amnt.get(i));
                    response4.setText(resp_message.get(i));
                    break;
                case 4:
                    layout5.setVisibility(View.VISIBLE);
                    sep5.setVisibility(View.VISIBLE);
                    amount5.setText("5. Rs "+amnt.get(i));
                    response5.setText(resp_message.get(i));
                    break;
                default:
                    Log.e("DMT","default");

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                Intent mainIntent = new Intent(DMT_ResponseScreen.this, DMT_Options.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);

                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starting DMT_Options here does not consume the key. super.onKeyDown still runs, so the
        // default back handling follows as well.
        if(keyCode == KeyEvent.KEYCODE_BACK){

            Intent mainIntent = new Intent(DMT_ResponseScreen.this, DMT_Options.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
