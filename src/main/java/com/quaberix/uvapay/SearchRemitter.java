/*
 * Searches the chosen DMT provider's server for a remitter by mobile number and routes the user by
 * the reply. A tap on submit checks the number, builds a form-style parameter string, scrambles it
 * through SecureHttp and AES, and posts it on an AsyncTask to the base URL joined with the
 * provider path. The reply is XML whose root elements carry an id and desc, and the id picks the
 * remitter sheet, an offer to register, or an error dialog. A reply that can't be handled is
 * reported through the Retrofit ApiReport call.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Looks up a remitter of the chosen DMT provider by mobile number and shows it in the remitter sheet.
 */
public class SearchRemitter extends BaseActivity {

    SharedPreferences mPrefs;
    String usersuniqid, sessionkey;
    EditText mobno;
    Button submit_btn;
    /**
     * Set from the starting Intent, except remittermobno, which is set on each submit; amount and
     * from_activity only pass on to the remitter sheet, while dmt_url and dmt_name also go to
     * CreateRemitter.
     */
    String remittermobno, amount, from_activity, dmt_url, dmt_name;
    private ProgressDialog dialog1;
    HttpCustomPost postobj = new HttpCustomPost();
    SecureHttp sec = new SecureHttp();
    String responseid, responsedesc;
    /**
     * The task sets these before posting so that, if handling the reply fails, the same URL and
     * encrypted parameters can be sent with the raw reply to ApiReport.
     */
    String postparameter, url, parmtr;
    static final String TITLE = "root";
    public static final String RESPID = "id";
    public static final String RESPDESC = "desc";
    /**
     * Base address; onCreate appends the dmt_url extra once, so every search on this screen posts
     * to the same full URL.
     */
    String posturl = "https://mobile.quaberix.com/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_remitter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amount = getIntent().getStringExtra("amount");
        from_activity = getIntent().getStringExtra("from_activity");
        dmt_url = getIntent().getStringExtra("dmt_url");
        dmt_name = getIntent().getStringExtra("dmt_name");

        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        // Missing keys give empty strings, which are then sent as they are.
        usersuniqid = mPrefs.getString("useruniqueid", "");
        sessionkey = mPrefs.getString("usersessionkey", "");

        posturl = posturl + dmt_url;

        mobno = (EditText) findViewById(R.id.mobno);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; any non-blank text, trimmed, is sent as the
                // remitter's mobile number.
                if (mobno.getText().toString().trim().isEmpty()) {
                    new SweetAlertDialog(SearchRemitter.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter Mobile Number!")
                            .show();
                } else {
                    remittermobno = mobno.getText().toString().trim();

                    // Not cancelable, so the user waits until onPostExecute closes it.
                    dialog1 = new ProgressDialog(SearchRemitter.this, ProgressDialog.THEME_HOLO_LIGHT);
                    dialog1.setCancelable(false);
                    dialog1.setMessage("Loading...");
                    dialog1.show();

                    // Names and values are joined without URL encoding, so the number and stored
                    // values go in as they are.
                    postparameter = "function=" + "searchremitter"
                            + "&uniqueid=" + usersuniqid + "&rmobile=" + remittermobno
                            + "&skey=" + sessionkey;

                    // Order matters: the plain string is reversed, the result Base64-encoded, then
                    // AES-encrypted, and AES hands back the cipher text through a separate static
                    // getter after encrypt. For example "abc" becomes "cba", then "Y2Jh" before
                    // encryption.
                    String reversestring = sec.reversestring(postparameter);
                    String basestring = sec.base64encryp(reversestring).trim();
                    AES.encrypt(basestring);
                    postparameter = AES.getEncryptedString();

                    new Searchremitter().execute(posturl, postparameter);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class Searchremitter extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg) {
            // Kept in outer fields, not locals, for the failure report in onPostExecute.
            url = arg[0];
            parmtr = arg[1];
            return postobj.sendpost(url, parmtr);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            // Closed first, so the dialog goes away on every outcome, the error report included.
            dialog1.cancel();
            super.onPostExecute(result);

            Log.i("response from server", result);
            // A reply containing timefail is not parsed as XML; the user only sees the
            // contact-admin message.
            if (result.contains("timefail")) {
                StringTokenizer st = new StringTokenizer(result, "|");
                st.nextToken();
                st.nextToken();
                Toast.makeText(SearchRemitter.this, "Failed. Please Contact Admin", Toast.LENGTH_LONG).show();
            } else {
                try {
                    Document doc = postobj.getDomElement(result);
                    NodeList nl = doc.getElementsByTagName(TITLE);
                    // If several root elements come back, the last one's id and desc win.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        responseid = postobj.getValue(e, RESPID).trim();
                        responsedesc = postobj.getValue(e, RESPDESC).trim();
                    }

                    // id 0: desc is "name||limit"; 1: not registered; 2: error text
                    if (responseid.equals("0")) {
                        // StringTokenizer treats each character of the delimiter string as a
                        // delimiter and skips empty tokens, so "Name||5000" gives "Name" then
                        // "5000"; fewer than two tokens throws, which lands in the catch and is
                        // reported.
                        StringTokenizer st = new StringTokenizer(responsedesc, "||");
                        String remittername = st.nextToken();
                        String remitterlimit = st.nextToken();

                        // The sheet gets the searched number, the parsed name and limit, and the
                        // Intent extras unchanged.
                        Remitter_Modalsheet_Fragment sheet = Remitter_Modalsheet_Fragment.newInstance(remittermobno,
                                remittername, remitterlimit, amount, from_activity, dmt_name, dmt_url);
                        sheet.show(getSupportFragmentManager(), sheet.getTag());

                    } else if (responseid.equals("1")) {
                        new SweetAlertDialog(SearchRemitter.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Remitter not found")
                                .setContentText(responsedesc + ". Do you want to register this remitter?")
                                .setCancelText("No")
                                .setConfirmText("Register")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // Register closes the dialog and opens CreateRemitter with
                                        // the provider path and name; this screen is not finished,
                                        // so back returns here.
                                        sweetAlertDialog.dismiss();
                                        Intent i = new Intent(SearchRemitter.this, CreateRemitter.class);
                                        i.putExtra("dmt_url", dmt_url);
                                        i.putExtra("dmt_name", dmt_name);
                                        startActivity(i);
                                    }
                                })
                                .show();

                    } else if (responseid.equals("2")) {
                        // The server's text is shown as is; an id other than 0, 1 or 2 leaves the
                        // screen with no message.
                        new SweetAlertDialog(SearchRemitter.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Failed...")
                                .setContentText(responsedesc)
                                .show();
                    }
                } catch (Exception e) {
                    // Any exception while parsing or routing the reply, such as malformed XML or a
                    // missing token, sends the request URL, parameters and raw reply to the report
                    // endpoint; its reply is only logged and a failed call is ignored.
                    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> call = apiService.ApiReport(parmtr, url, result);
                    call.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if (response.isSuccessful()) {
                                ServerResponse server = response.body();
                                Log.e("message", server.getMsg());
                                Log.e("status", String.valueOf(server.getStatus()));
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
