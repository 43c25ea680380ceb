/*
 * The submit button first requires all eight fields to be non-blank, then sendOTP shows a blocking
 * progress dialog and starts SendOTP, an AsyncTask that fetches the OTP URL with an HTTP GET. The
 * reply is a bare code string: 0 passes every typed detail to OTPVerify and closes this screen, 1
 * and 2 show specific errors, and anything else is only logged.
 */
package com.quaberix.uvapay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Registration form of a new retailer: asks the server to send an OTP to the typed mobile number,
 * then hands the details on to OTPVerify, which verifies the OTP and creates the account.
 */
public class Signup extends AppCompatActivity {
    EditText fname, lname, mobno, email, password, aadhar, panno, zip;
    Button submit_btn;
    HttpCustomGet getpost = new HttpCustomGet();
    /**
     * The URL ends with the mobileno parameter, so sendOTP only appends the encoded number.
     */
    final String otpurl = "https://mobile.payportal.example/smsotp.aspx?function=GenerateOtp&mobileno=";
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initUI();
    }

    private void initUI() {
        fname = (EditText) findViewById(R.id.fname);
        lname = (EditText) findViewById(R.id.lname);
        mobno = (EditText) findViewById(R.id.mobno);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        aadhar = (EditText) findViewById(R.id.aadhar);
        panno = (EditText) findViewById(R.id.panno);
        zip = (EditText) findViewById(R.id.zip);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in screen order and the alert names the first blank one by
                // its hint; the return stops there, so only one alert shows at a time.
                for (EditText field : new EditText[]{fname, lname, mobno, email, password, aadhar, panno, zip}) {
                    if (field.getText().toString().trim().isEmpty()) {
                        new SweetAlertDialog(Signup.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Sorry...")
                                .setContentText("Please enter " + field.getHint() + "!")
                                .show();
                        return;
                    }
                }
                sendOTP();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendOTP() {
        // Not cancelable; onPostExecute dismisses it whatever the reply.
        dialog = new ProgressDialog(Signup.this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setCancelable(false);
        dialog.setMessage("Sending OTP...");
        dialog.show();
        String mobile;
        try {
            // The number is URL-encoded before joining the query; UTF-8 is a charset every Java
            // platform must support, so the catch is rethrown unchecked.
            mobile = URLEncoder.encode(mobno.getText().toString().trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        new SendOTP().execute(otpurl + mobile);
    }

    class SendOTP extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs the GET off the main thread; the reply string reaches onPostExecute unchanged.
            return getpost.callWebService(params[0]);
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            Log.i("OTP SERVER RESPONSE", output);
            // Dismissed before any branch, so it never stays up over an alert or the next screen.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Exact match: the reply must be just "0", with no spaces or newline, to count as
            // success.
            if (output.equals("0")) {
                Intent intent = new Intent(Signup.this, OTPVerify.class);
                intent.putExtra("userno", mobno.getText().toString().trim());
                // The password goes as typed, without trim, so leading or trailing spaces stay
                // part of it; every other value is trimmed.
                intent.putExtra("userpwd", password.getText().toString());
                intent.putExtra("userfname", fname.getText().toString().trim());
                intent.putExtra("userlname", lname.getText().toString().trim());
                intent.putExtra("usermail", email.getText().toString().trim());
                intent.putExtra("aadhar", aadhar.getText().toString().trim());
                intent.putExtra("panno", panno.getText().toString().trim());
                intent.putExtra("zip", zip.getText().toString().trim());
                startActivity(intent);
                // finish removes this form from the back stack, so back from OTPVerify doesn't
                // return to it.
                finish();
            } else if (output.equals("1")) {
                new SweetAlertDialog(Signup.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Some Parameters Missing for sending OTP!")
                        .show();
            } else if (output.equals("2")) {
                new SweetAlertDialog(Signup.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Error while sending OTP!")
                        .show();
            } else {
                // Any other reply, such as an empty string, gives the user no message; the dialog
                // is already closed.
                Log.i("OTP", "Failed");
            }
        }
    }
}
