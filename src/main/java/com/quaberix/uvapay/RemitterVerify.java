/*
 * Collects an OTP for a remitter whose details arrive through the launching Intent, and posts it
 * to the money-transfer endpoint for verification. onCreate reads the user's id and session key
 * from shared preferences and appends the Intent's dmt_url to the base post URL. The submit button
 * builds a form-style parameter string, encodes it by string reversal, then Base64, then the AES
 * helper, and hands the URL and payload to the Createremitter task. Its onPostExecute dismisses
 * the progress dialog that the click handler opened and reads id and desc from the <root>
 * elements. On id "0" it opens CreateRemitter_Response, and on id "2" it shows desc as an error.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RemitterVerify extends BaseActivity {

    EditText otp;
    Button submit_btn;
    private ProgressDialog dialog,dialog1;

    String postparameter ;


    /**
     * Tag names read from each <root> element of the server reply.
     */
    public static final String RESPID = "id";
    public static final String RESPDESC = "desc";


    SharedPreferences mPrefs;
    HttpCustomPost postobj = new HttpCustomPost();
    SecureHttp sec = new SecureHttp();

    static final String TITLE = "root";

    /**
     * Filled in onCreate and reused both when the request is built and when the success screen is
     * opened.
     */
    String usersuniqid,remittermobno,remitterfname,remitterlname,dmt_url,dmt_name,usersname,usermobno;

    String sessionkey,responseid,responsedesc;


    String posturl = "https://mobile.paysite.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remitter_verify);
        Context context = getApplicationContext();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPrefs = context.getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersname = mPrefs.getString("username", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");

        dmt_url = getIntent().getStringExtra("dmt_url");
        dmt_name = getIntent().getStringExtra("dmt_name");
        remittermobno = getIntent().getStringExtra("remittermobno");
        remitterfname = getIntent().getStringExtra("remitterfname");
        remitterlname = getIntent().getStringExtra("remitterlname");


        // The Intent extra picks the endpoint path, and every later request from the click handler
        // goes to this combined URL.
        posturl = posturl+dmt_url;

        initialize();

    }

    private void initialize() {

        otp = (EditText) findViewById(R.id.otp);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty OTP stops here with an alert, so no progress dialog is shown and no
                // request is sent.
                if (otp.getText().toString().isEmpty()) {
                    new SweetAlertDialog(RemitterVerify.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter OTP!")
                            .show();
                } else {
                    // dialog must be assigned before the task starts, because onPostExecute
                    // dismisses this same field.
                    dialog = new ProgressDialog(RemitterVerify.this,ProgressDialog.THEME_HOLO_LIGHT);
                    dialog.setCancelable(false);
                    dialog.setMessage("Validating OTP...");
                    dialog.show();

                    // Values are joined raw into key=value pairs, and skey carries the session key
                    // loaded in onCreate.
                    postparameter = "function=rotp&uniqueid="+usersuniqid+"&rmobile="+remittermobno+"&rfname="+remitterfname+"&rlname="+remitterlname+"&otp="+otp.getText().toString()+"&skey="+sessionkey;

                    String enc_str = sec.reversestring(postparameter);

                    //convert into base_64String
                    String str = sec.base64encryp(enc_str);

                    // AES keeps its output in static state, so getEncryptedString has to be read
                    // right after this encrypt call.
                    AES.encrypt(str.trim());
                    postparameter = AES.getEncryptedString();

                    Log.e("post url",posturl);
                    Log.e("post param",postparameter);

                    // params[0] is the URL and params[1] the encrypted body, which is the order
                    // doInBackground unpacks them in.
                    new Createremitter().execute(posturl,postparameter);


                }
            }
        });
    }


    private class Createremitter extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected String doInBackground(String... params) {
            String posturl = params[0];
            String parameters = params[1];

            // Runs off the main thread, and the reply string goes unchanged to onPostExecute.
            return postobj.sendpost(posturl, parameters);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {

            if (dialog.isShowing()){
                dialog.dismiss();
            }

            super.onPostExecute(result);

            Log.i("response from server", result);

            // A reply containing "timefail" ends with a toast, and no XML is parsed and no screen
            // is opened.
            if (result.contains("timefail")){
                StringTokenizer st = new StringTokenizer(result, "|");
                String holdData="";
                holdData = st.nextToken();
                holdData = st.nextToken();
                Toast.makeText(RemitterVerify.this,"Failed. Please Contact Admin",Toast.LENGTH_LONG).show();
            }
            else {

                //  check response from server
                Document doc = postobj.getDomElement(result);

                NodeList nl = doc.getElementsByTagName(TITLE);
                // looping through all <root> nodes
                for (int i = 0; i < nl.getLength(); i++) {

                    // Each pass overwrites the two fields, so when several <root> elements arrive
                    // the last one's id and desc are used.
                    Element e = (Element) nl.item(i);

                    responseid = postobj.getValue(e, RESPID).trim();
                    responsedesc = postobj.getValue(e, RESPDESC).trim();

                }

                // Only ids "0" and "2" lead to an action, so any other id leaves the screen as it
                // is after the dialog closes.
                if ("0".equals(responseid)) {

                    Intent i = new Intent(RemitterVerify.this, CreateRemitter_Response.class);
                    i.putExtra("remittermobno", remittermobno);
                    i.putExtra("dmt_url", dmt_url);
                    i.putExtra("dmt_name", dmt_name);

                    startActivity(i);


                } else if ("2".equals(responseid)) {
                    new SweetAlertDialog(RemitterVerify.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Failed...")
                            .setContentText(responsedesc)
                            .show();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow, enabled in onCreate, behaves the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
