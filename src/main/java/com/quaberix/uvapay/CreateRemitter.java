/*
 * Collects a remitter's mobile number and first and last name, sends a createremitter request to
 * the money-transfer endpoint chosen by the dmt_url extra, and routes the user according to the
 * reply. The click handler validates the fields, builds and encodes the form string, shows a
 * blocking progress dialog and starts the Createremitter task. The task posts in the background,
 * then on the UI thread parses the XML reply and opens the next screen. Exceptions during parsing
 * or routing are sent to a reporting API together with the request and the raw reply.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateRemitter extends BaseActivity {

    SharedPreferences mPrefs;
    String usersname;
    String usersuniqid;
    String usermobno;

    EditText mobno,first_name,last_name;

    Button submit_btn;
    String remittermobno,remitterfname,remitterlname;
    private ProgressDialog dialog;
    private ProgressDialog dialog1;
    /**
     * Shared by the task for the POST and for parsing the reply with getDomElement and getValue.
     */
    HttpCustomPost postobj = new HttpCustomPost();
    SecureHttp sec = new SecureHttp();
    /**
     * Filled from the root elements of the reply and read right after the parse loop to pick the
     * next screen.
     */
    String responseid,responsedesc;
    /**
     * url and parmtr are set by the task in doInBackground and kept so the error report can
     * include the request.
     */
    String postparameter, url, sessionkey,parmtr;
    static final String TITLE = "root"; //response XML tag
    String remitteremail;
    String benefcreationfunc1;
    EditText rememail, remfname, remlname, remmob;
    public static final String RESPID = "id";
    public static final String RESPDESC = "desc";
    Button createrem;
    /**
     * Base address; onCreate appends the dmt_url extra to it once, so requests go to the base plus
     * that path.
     */
    String posturl = "https://mobile.quaberix.com/";
    String dmt_url,dmt_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createremitter);
        Context context = getApplicationContext();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both extras are carried on to whichever screen follows a reply, so the same endpoint and
        // provider name are kept through the flow.
        dmt_url = getIntent().getStringExtra("dmt_url");
        dmt_name = getIntent().getStringExtra("dmt_name");

        // Each value falls back to an empty string when its key is absent; useruniqueid and
        // usersessionkey go into the request as uniqueid and skey.
        mPrefs = context.getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersname = mPrefs.getString("username", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");

        posturl = posturl + dmt_url;

        initialize();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow behaves like Back and returns to the previous activity in the stack.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void initialize() {

        mobno = (EditText) findViewById(R.id.mobno);
        first_name = (EditText) findViewById(R.id.first_name);
        last_name = (EditText) findViewById(R.id.last_name);
        submit_btn = (Button) findViewById(R.id.submit_btn);

        submit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first empty field, showing one error dialog;
                // no request is sent until all three fields are non-empty.
                if (mobno.getText().toString().isEmpty()) {
                    new SweetAlertDialog(CreateRemitter.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter Mobile Number!")
                            .show();

                } else if (first_name.getText().toString().isEmpty()) {

                    new SweetAlertDialog(CreateRemitter.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter First Name!")
                            .show();
                } else if (last_name.getText().toString().isEmpty()) {

                    new SweetAlertDialog(CreateRemitter.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter Last Name!")
                            .show();
                } else {

                    remittermobno = mobno.getText().toString();
                    // The names are trimmed before sending, while the mobile number is sent as
                    // typed.
                    remitterfname = first_name.getText().toString().trim();
                    remitterlname = last_name.getText().toString().trim();

                    // Non-cancelable, so the user cannot act again until onPostExecute closes it.
                    dialog1 = new ProgressDialog(CreateRemitter.this, ProgressDialog.THEME_HOLO_LIGHT);
                    dialog1.setCancelable(false);
                    dialog1.setMessage("Loading...");
                    dialog1.show();


                    // The names are URL-encoded, so an '&' or '=' in a name does not break the
                    // fields that follow.
                    postparameter = "function=" + "createremitter"
                            + "&uniqueid="+usersuniqid+"&rmobile=" + remittermobno
                            + "&rfname=" + Uri.encode(remitterfname)
                            + "&rlname=" + Uri.encode(remitterlname)
                            + "&skey=" + sessionkey;

                    // The form string goes through sec.reversestring, then sec.base64encryp and a
                    // trim, then AES.encrypt.
                    String reversestring = sec.reversestring(postparameter);
                    String basestring = sec.base64encryp(reversestring);
                    basestring = basestring.trim();
                    // AES.encrypt returns nothing that is used here; its output is read back with
                    // AES.getEncryptedString, so the two calls must stay together and in this
                    // order.
                    AES.encrypt(basestring);
                    postparameter = AES.getEncryptedString();

                    // posturl and the encoded body arrive in doInBackground as arg[0] and arg[1].
                    new Createremitter().execute(posturl,postparameter);


                }
            }
        });

    }



    /**
     * Posts the encoded form off the UI thread and handles the reply on it. onPostExecute closes
     * the progress dialog first, so it is closed whatever the reply holds, and then branches on a
     * timefail marker, on the reply's id value, or on a parse exception.
     */
    private class Createremitter extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... arg) {
            // Stored in fields rather than locals so that onPostExecute can pass them to the error
            // report.
            url = arg[0];
            parmtr = arg[1];
            return postobj.sendpost(url, parmtr);
        }
        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            dialog1.cancel();
            super.onPostExecute(result);

            Log.i("response from server", result);
            // A reply containing timefail skips XML parsing; its first two |-separated tokens are
            // read past and a generic failure toast is shown.
            if(result.contains("timefail")) {
                StringTokenizer st = new StringTokenizer(result, "|");
                st.nextToken();
                st.nextToken();
                Toast.makeText(CreateRemitter.this, "Failed. Please Contact Admin", Toast.LENGTH_LONG).show();
            } else  {
                try {
                    Document doc = postobj.getDomElement(result);
                    NodeList nl = doc.getElementsByTagName(CreateRemitter.TITLE);
                    // Each root element overwrites responseid and responsedesc, so when there are
                    // several roots the last one decides the route.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        responseid = postobj.getValue(e, RESPID).trim();
                        responsedesc = postobj.getValue(e, RESPDESC).trim();
                    }

                    // id 0 opens CreateRemitter_Response with the mobile number; id 1 opens
                    // RemitterVerify with the mobile number and both names; id 2 shows the
                    // server's desc in an error dialog; any other id produces no visible result.
                    if (responseid.equals("0")) {

                        Intent i = new Intent(CreateRemitter.this, CreateRemitter_Response.class);
                        i.putExtra("remittermobno", remittermobno);
                        i.putExtra("dmt_url", dmt_url);
                        i.putExtra("dmt_name", dmt_name);
                        startActivity(i);

                    } else if (responseid.equals("1")) {

                        Intent i = new Intent(CreateRemitter.this, RemitterVerify.class);
                        i.putExtra("remittermobno", remittermobno);
                        i.putExtra("remitterfname", remitterfname);
                        i.putExtra("remitterlname", remitterlname);
                        i.putExtra("dmt_url", dmt_url);
                        i.putExtra("dmt_name", dmt_name);
                        startActivity(i);

                    } else if (responseid.equals("2")) {
                        new SweetAlertDialog(CreateRemitter.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Failed...")
                                .setContentText(responsedesc)
                                .show();

                    }
                }catch(Exception e) {
                    // Any exception from parsing or routing is reported asynchronously through
                    // Retrofit with the request parameters, endpoint and raw reply; nothing is
                    // shown on screen along this path.
                    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> call = apiService. ApiReport(parmtr,url,result);
                    call.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call <ServerResponse> call, Response <ServerResponse> response) {
                            // Only a successful HTTP reply is logged; onFailure takes no action.
                            if(response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse server = response.body();
                                Log.e("message", server.getMsg());
                                Log.e("status", String.valueOf(server.getStatus()));
                                if(server.getStatus()) {
                                    Log.e("Uvapay", "success bug reported");
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<ServerResponse> call, Throwable t) {

                        }
                    });
                }
            }

        }

    }
}
