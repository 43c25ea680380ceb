/*
 * Asks for a mobile number (prefilled from the "mobileno" extra), requests a one-time password for
 * it with an HTTP GET, and moves to ForgotOTPVerify when the server replies "0". verifyOTP shows a
 * blocking progress dialog, stores it in the shared dialog field and starts SendOTP. SendOTP
 * fetches the reply off the main thread through HttpCustomGet. Back on the main thread, it
 * dismisses that same dialog and maps the reply to a toast, an alert or the next screen, so
 * verifyOTP must set the dialog before SendOTP is started.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class ForgotPassword extends AppCompatActivity {
    EditText mobno;
    Button submit_btn;
    String mobileno;
    /**
     * One HttpCustomGet is shared by every SendOTP started from this screen; its callWebService
     * returns an empty string rather than null when anything fails.
     */
    HttpCustomGet getpost = new HttpCustomGet();
    /**
     * The number is appended directly after "mobileno=", so this URL must keep ending with that
     * parameter.
     */
    final String otpurl = "https://mobile.payservice.example/smsotp.aspx?function=GenerateOtp&mobileno=";
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_mobile_no);
        // The up arrow enabled here is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mobileno=getIntent().getStringExtra("mobileno");
        initUI();
    }

    private void initUI() {
        mobno=(EditText)findViewById(R.id.mobno);
        mobno.setText(mobileno);
        submit_btn=(Button)findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOTP();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    private void verifyOTP() {
        // Non-cancelable, so the form cannot be used until onPostExecute dismisses it; each tap on
        // submit replaces the field with a new dialog.
        dialog = new ProgressDialog(ForgotPassword.this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setCancelable(false);
        dialog.setMessage("Verifying User...");
        dialog.show();
        String mobile = mobno.getText().toString().trim();
        try {
            // Encoding keeps characters such as spaces or '+' from breaking the query string, e.g.
            // "98 76" is sent as "98+76". UTF-8 is a charset every Java platform must support, so
            // the catch below is not expected to run.
            mobile = URLEncoder.encode(mobile, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        new SendOTP().execute(otpurl+mobile);
    }
    class SendOTP extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, since Android disallows network calls on the main thread;
            // params[0] is the full URL built in verifyOTP.
            String url = params[0];
            return getpost.callWebService(url);

        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            // output is never null here because callWebService falls back to an empty string.
            Log.i("OTP SERVER RESPONSE",output);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Only a reply of exactly "0" counts as sent; the other checks are substring tests
            // applied in order. A "timefail" reply must contain at least two '|'-separated tokens,
            // or nextToken throws NoSuchElementException. An empty reply matches no branch and
            // only logs "Failed".
            if (output.contains("timefail")) {
                StringTokenizer stringTokenizer = new StringTokenizer(output, "|");
                // skip the "timefail" marker, the next token is the message
                stringTokenizer.nextToken();
                String alertMsg = stringTokenizer.nextToken();
                Toast.makeText(ForgotPassword.this, alertMsg, Toast.LENGTH_LONG).show();
            } else if (output.trim().equals("0")) {
                Log.i("OTP","OTP Sent");
                Intent intent=new Intent(ForgotPassword.this,ForgotOTPVerify.class);
                // The raw field text is passed on, not the URL-encoded form that was sent to the
                // server.
                intent.putExtra("mobile_no",mobno.getText().toString());
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from the
                // verification screen skips it.
                ForgotPassword.this.finish();

            } else if (output.contains("1")) {
                Log.i("OTP","Parameter missing");
                new SweetAlertDialog(ForgotPassword.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Some Parameters Missing for sending OTP!")
                        .show();
            } else if (output.contains("2")) {
                Log.i("OTP","OTP Send Error");
                new SweetAlertDialog(ForgotPassword.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Error while sending OTP!")
                        .show();
            }
            else{
                Log.i("OTP","Failed");
            }
        }
    }
}
