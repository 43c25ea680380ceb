/*
 * Shows one account's id, name and credit, received as intent extras, and collects an amount, a
 * remark and an add-or-less choice. The radio group keeps mode at "0" for add and "1" for less.
 * Submit checks only that the amount and remark are not empty, then passes everything to
 * AddLess_RetailerBalConfirmation, which makes the server call; this screen makes none.
 */
package com.quaberix.uvapay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class AddLess_RetailerBal extends BaseActivity {

    Button submit;
    EditText ret_id,name,credit,amount,remarks;
    RadioGroup grp;
    RadioButton less,add;
    private ProgressDialog dialog,dialog1;
    static final String TITLE = "quaberix";
    public static final String RESPID = "id";
    public static final String RESPDESC = "result";
    HttpCustomPost postobj;
    String responsedesc,responseid;
    String postparameter;
    SecureHttp sec;
    SharedPreferences mPrefs;
    String usersname, usersuniqid, sessionkey;
    /**
     * mode starts at "0" (add) and changes only through the radio listener; the ret_ values come
     * from the launching intent in onCreate.
     */
    String mode = "0",ret_mobile,ret_name,ret_credit,ret_userid;
    String posturl = "https://mobile.example/distapi.aspx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addless_retailerbal);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        postobj = new HttpCustomPost();
        sec = new SecureHttp();
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersuniqid = mPrefs.getString("useruniqueid","");
        sessionkey = mPrefs.getString("usersessionkey","");
        // The ret_ values are read before initUI, because initUI writes them into the fields.
        ret_userid = getIntent().getStringExtra("userid");
        ret_mobile = getIntent().getStringExtra("mobile");
        ret_name = getIntent().getStringExtra("name");
        ret_credit = getIntent().getStringExtra("credit");
        initUI();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }


    private void initUI() {
        ret_id = (EditText)findViewById(R.id.ret_id);
        name = (EditText)findViewById(R.id.name);
        credit = (EditText)findViewById(R.id.credit);
        amount = (EditText)findViewById(R.id.amount);
        remarks = (EditText)findViewById(R.id.remarks);
        grp = (RadioGroup)findViewById(R.id.radiogrp);
        less = (RadioButton)findViewById(R.id.lessamnt);
        add = (RadioButton)findViewById(R.id.addamnt);
        ret_id.setText(ret_userid);
        name.setText(ret_name);
        // The credit extra must be present, because replaceAll is called on it; "INR 1500" is
        // shown as "1500".
        credit.setText(ret_credit.replaceAll("INR ",""));
        submit = (Button)findViewById(R.id.submit_btn);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only emptiness is checked; the amount is forwarded as text, with no numeric or
                // range check.
                if (amount.getText().toString().isEmpty()){
                    new SweetAlertDialog(AddLess_RetailerBal.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please Enter the Valid Amount")
                            .show();

                }else if (remarks.getText().toString().isEmpty()){
                    new SweetAlertDialog(AddLess_RetailerBal.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please Enter the some comments")
                            .show();

                }else {

                    Intent i = new Intent(AddLess_RetailerBal.this,AddLess_RetailerBalConfirmation.class);
                    // The credit is stripped of its "INR " prefix the same way as on screen, so
                    // the next screen shows a bare number.
                    i.putExtra("credit",ret_credit.replaceAll("INR ",""));
                    i.putExtra("mobile",ret_mobile);
                    i.putExtra("name",ret_name);
                    i.putExtra("userid",ret_userid);
                    i.putExtra("remarks",remarks.getText().toString());
                    i.putExtra("amount",amount.getText().toString());
                    // Forwards "0" or "1", which the confirmation screen sends to the server as
                    // modeofpay.
                    i.putExtra("mode",mode);
                    startActivity(i);
                }

            }
        });
        grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves mode unchanged; if the user never touches the group,
                // "0" is sent.
                switch (checkedId)
                {
                    case R.id.addamnt:
                        mode = "0";
                        break;
                    case R.id.lessamnt:
                        mode = "1";
                        break;
                }
            }
        });
    }




}
