/*
 * Shows the values picked on the previous screen and, on submit, sends them to the server as a
 * "distaddbalance" request. The parameter string is reversed, passed through base64encryp and AES,
 * then posted by the inner AsyncTask. onPostExecute decrypts the reply, reads each quaberix
 * element's id and result, and shows a success or error dialog. Confirming success returns to
 * Distributor_home.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddLess_RetailerBalConfirmation extends BaseActivity {
    Button cancel_btn,submit_btn;
    TextView ret_name,ret_credit,ret_amount,remarks;
    String retailer_name,retailer_credit,retailer_amount,retailer_mobile,retailer_remarks,ret_userid;
    private ProgressDialog dialog;
    HttpCustomPost postobj;
    String responsedesc,responseid;
    static final String TITLE = "quaberix";
    public static final String RESPID = "id";
    public static final String RESPDESC = "result";
    SecureHttp sec;
    SharedPreferences mPrefs;
    String usersname, usersuniqid, sessionkey,postparameter;
    /**
     * Replaced in onCreate by the "mode" extra ("0" add, "1" less); it becomes null if the extra
     * is missing.
     */
    String mode = "0";
    String posturl = "https://mobile.example/distapi.aspx";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addless_retailerbal_confirm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        postobj = new HttpCustomPost();
        sec = new SecureHttp();
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersuniqid = mPrefs.getString("useruniqueid","");
        sessionkey = mPrefs.getString("usersessionkey","");
        ret_userid = getIntent().getStringExtra("userid");
        retailer_mobile = getIntent().getStringExtra("mobile");
        retailer_name = getIntent().getStringExtra("name");
        retailer_credit = getIntent().getStringExtra("credit");
        retailer_remarks = getIntent().getStringExtra("remarks");
        retailer_amount = getIntent().getStringExtra("amount");
        mode = getIntent().getStringExtra("mode");
        initUI();
    }

    private void initUI() {
        ret_name = (TextView)findViewById(R.id.ret_name);
        ret_credit = (TextView)findViewById(R.id.ret_credit);
        ret_amount = (TextView)findViewById(R.id.ret_amount);
        remarks = (TextView)findViewById(R.id.remarks);
        ret_name.setText(retailer_name);
        ret_credit.setText(retailer_credit);
        ret_amount.setText(retailer_amount);
        remarks.setText(retailer_remarks);
        cancel_btn = (Button)findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        submit_btn = (Button)findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the remark is encoded; the ids, mode and amount go in as received.
                postparameter = "function=distaddbalance&cnfid="+usersuniqid+"&distributorid="+ret_userid+"&remark="+Uri.encode(retailer_remarks)+"&modeofpay="+mode+"&amount="+retailer_amount+"&skey="+sessionkey;
                String reversestr = sec.reversestring(postparameter);
                String bText = sec.base64encryp(reversestr);
                // AES keeps its result between calls, so getEncryptedString must be read straight
                // after encrypt, before any other AES use.
                AES.encrypt(bText.trim());
                postparameter = AES.getEncryptedString();
                // Resolves to the inner AsyncTask below, not the activity of the same name; the
                // non-cancelable dialog from onPreExecute covers the screen until a reply arrives.
                new AddBalance().execute(posturl,postparameter);


            }
        });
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



    /**
     * Expects two params: index 0 is the URL and index 1 the encoded body; fewer would throw in
     * doInBackground.
     */
    private class AddBalance extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String url_select = urls[0];
            String params = urls[1];
            // Runs off the main thread; the returned string goes to onPostExecute.
            return postobj.sendpost(url_select,params);
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(AddLess_RetailerBalConfirmation.this,ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            // The dialog is cancelled first, so every path below leaves the screen usable.
            dialog.cancel();
            super.onPostExecute(s);
            Log.i("response from server",s);

            // A reply containing "timefail" is treated as a connection failure and is not
            // decrypted.
            if (s.contains("timefail")) {
                Toast.makeText(AddLess_RetailerBalConfirmation.this, "Unable to Connect Internet", Toast.LENGTH_LONG).show();

            } else {

                AES.decrypt(s);
                String Str_Response = AES.getDecryptedString();
                Log.i("AES Decrypt response", Str_Response);
                Document doc = postobj.getDomElement(Str_Response);
                NodeList nl = doc.getElementsByTagName(TITLE);
                Log.i("node value", String.valueOf(nl.getLength()));
                // A reply with no quaberix element is shown as a generic failure.
                if (nl.getLength()==0){

                    new SweetAlertDialog(AddLess_RetailerBalConfirmation.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText("Operation Failed")
                            .show();
                }
                else {
                    // Each element is handled in turn; ids other than "000" and "001" show no
                    // dialog.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        responseid = postobj.getValue(e, RESPID).trim();
                        responsedesc = postobj.getValue(e, RESPDESC).trim();

                        if (responseid.equals("000")) {


                            new SweetAlertDialog(AddLess_RetailerBalConfirmation.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("Success...")
                                    .setContentText(responsedesc)
                                    .setConfirmText("ok")
                                    .showCancelButton(false)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            Intent i = new Intent(AddLess_RetailerBalConfirmation.this, Distributor_home.class);
                                            // If Distributor_home is already in the back stack,
                                            // CLEAR_TOP finishes the activities above it, this
                                            // screen included.
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                        }
                                    }).show();



                        } else if (responseid.equals("001")) {

                            new SweetAlertDialog(AddLess_RetailerBalConfirmation.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Oops...")
                                    .setContentText(responsedesc)
                                    .show();

                        }
                    }
                }
            }
        }
    }




}
