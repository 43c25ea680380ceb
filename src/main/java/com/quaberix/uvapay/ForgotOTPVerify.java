/*
 * Checks a one-time password for a mobile number, then asks the server to run the password
 * function for that number. The mobile number comes from the "mobile_no" intent extra, and the
 * submit button sends it with the typed OTP as a GET request through OTPverify. Only a reply that
 * is exactly "0" after trimming calls verifyMobileNo. That method posts "function=pwd" through
 * Forgotprocess, and its XML reply decides between a success dialog that leads to Login and a
 * failure dialog. If that reply cannot be parsed, the request and response are reported to the
 * server through Retrofit.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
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
import retrofit2.Retrofit;

public class ForgotOTPVerify extends BaseActivity {
    /**
     * These are the XML tag names read from the password reply: each "root" element carries id,
     * desc and otpstatus children.
     */
    public static final String DESC = "desc";
    public static final String IID = "id";
    static final String TITLE = "root";
    public static final String OTPSTATUS = "otpstatus";
    /**
     * url and parmtr are assigned in Forgotprocess.doInBackground and read again in its error
     * report, so they hold the last request sent.
     */
    String mobile_no, posturl, parmtr, respid, respdesc, respotpstatus, url, postparameter;
    /**
     * The base GET URL for OTP checks. The mobile number and OTP are appended as query values.
     */
    final String verifyotpurl = "https://mobile.rechargehub.example/smsotp.aspx?function=VerifyOtp&mobileno=";
    Button submit_btn;
    /**
     * getpost carries out the OTP GET request, while postobj sends the password POST and parses
     * its XML reply.
     */
    HttpCustomGet getpost = new HttpCustomGet();
    HttpCustomPost postobj = new HttpCustomPost();
    EditText otp;
    /**
     * progressDialog covers the OTP check and dialog covers the later account request, and each
     * one is dismissed by its own task.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog dialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otpveriffy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mobile_no = getIntent().getStringExtra("mobile_no");
        initUI();
    }

    private void initUI() {
        otp = (EditText) findViewById(R.id.otp);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(otp.getText().toString().isEmpty()){
                    new SweetAlertDialog(ForgotOTPVerify.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter valid OTP!")
                            .show();
                }else{
                    progressDialog = new ProgressDialog(ForgotOTPVerify.this, ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Validating...");
                    progressDialog.show();
                    OTPverify verify = new OTPverify();
                    // For example, mobile 9876543210 and OTP 1234 end the URL with
                    // "mobileno=9876543210&otp=1234".
                    String verifyurl = verifyotpurl+mobile_no+"&otp="+otp.getText().toString();
                    Log.i("mobno",verifyurl);
                    verify.execute(verifyurl);
                }
            }
        });
    }

    class OTPverify extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            String parm = params[0];
            String response = getpost.callWebService(parm);
            return response;
        }
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("OTP SERVER RESPONSE",result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // "0" must match the whole trimmed reply, but "1" and "2" only need to appear
            // somewhere in it. Because the exact check runs first, "0" succeeds, while a reply
            // like "10" falls into the "1" branch and shows Invalid OTP.
            String success = "0";
            String failled = "1";
            String error = "2";
            // Takes the second "|"-separated piece of the reply and shows it as a toast.
            if (result.contains("timefail")) {
                StringTokenizer newstring = new StringTokenizer(result,"|");
                newstring.nextToken();
                String err = newstring.nextToken();
                Toast.makeText(ForgotOTPVerify.this, err, Toast.LENGTH_LONG).show();
            } else if (result.trim().equals(success)) {
                Log.i("OTP", "OTP Verified");
                // The password request starts only after a successful OTP check.
                verifyMobileNo();

            } else if (result.contains(failled)) {
                Log.i("OTP", "OTP ERROR");
                new SweetAlertDialog(ForgotOTPVerify.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Invalid OTP!")
                        .show();
            } else if (result.contains(error)) {
                Log.i("OTP", "OTP Error");
                new SweetAlertDialog(ForgotOTPVerify.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Invalid OTP!")
                        .show();
            } else {
                // A reply that matches none of the codes is only logged, so the user sees no
                // message.
                Log.i("OTP", "Failed");
            }
        }
    }

    /**
     * The action bar's up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the form body "function=pwd&mobile=<number>" and shows a non-cancelable dialog until
     * Forgotprocess finishes.
     */
    private void verifyMobileNo() {
        postparameter = "function=" + "pwd" + "&" + "mobile=" + mobile_no;
        dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setCancelable(false);
        dialog.setMessage("Accessing Account...");
        dialog.show();

        posturl = "https://mobile.rechargehub.example/pass.aspx";

        Log.i("url", posturl);
        Log.i("Parameter", postparameter);
        new Forgotprocess().execute(posturl, postparameter);
    }

    private class Forgotprocess extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            url = params[0];
            parmtr = params[1];
            String responses = postobj.sendpost(url, parmtr);
            return responses;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Log.i("...result..", result);
            if (result.contains("timefail")) {
                StringTokenizer newstring = new StringTokenizer(result,"|");
                newstring.nextToken();
                String err = newstring.nextToken();
                Toast.makeText(ForgotOTPVerify.this, err, Toast.LENGTH_LONG).show();
            }else if (result.equalsIgnoreCase("|N") || result.equalsIgnoreCase("N|N")) {
                Toast.makeText(ForgotOTPVerify.this, "Invalid Credentials", Toast.LENGTH_LONG).show();
            } else {
                Log.e("forgot password", result);
                try {
                    // The loop keeps overwriting the three fields, so when there are several root
                    // elements the last one's values win.
                    Document doc = postobj.getDomElement(result);
                    NodeList nl = doc.getElementsByTagName(TITLE);
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        respid = postobj.getValue(e, IID).trim();
                        respdesc = postobj.getValue(e, DESC).trim();
                        respotpstatus = postobj.getValue(e,OTPSTATUS).trim();
                    }
                    // Success needs both id "0" and otpstatus "1". The server's desc text is shown
                    // in either dialog.
                    if (respid.equalsIgnoreCase("0") && respotpstatus.equalsIgnoreCase("1")) {
                        new SweetAlertDialog(ForgotOTPVerify.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success")
                                .setContentText(respdesc)
                                .setConfirmText("ok")
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        // Opens Login with NEW_TASK and CLEAR_TOP, and finish
                                        // removes this screen from the stack.
                                        Intent intent = new Intent(getApplicationContext(),Login.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        new SweetAlertDialog(ForgotOTPVerify.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Failed")
                                .setContentText(respdesc)
                                .setConfirmText("ok")
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    }
                } catch (Exception e) {
                    // Any exception from parsing or reading the XML ends up here. The user gets a
                    // generic toast, and the failing request and raw reply are reported.
                    Toast.makeText(ForgotOTPVerify.this, "Application has encountered some error, we are checking and solving.", Toast.LENGTH_LONG).show();
                    // Report the failing request and response to the server
                    Retrofit retrofit = ApiClient.getClient();
                    ApiInterface apiInterface = retrofit.create(ApiInterface.class);
                    // Sends the form body, the endpoint and the raw reply that could not be
                    // parsed.
                    Call<ServerResponse> call = apiInterface.ApiReport(parmtr, url, result);
                    // enqueue runs the report without blocking the UI. A failed report is neither
                    // retried nor shown to the user.
                    call.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if (response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse server = response.body();
                                Log.e("message", server.getMsg());
                                Log.e("status", String.valueOf(server.getStatus()));
                                if (server.getStatus()) {
                                    Log.e("Rechargehub", "success bug reported");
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
