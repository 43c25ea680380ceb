/*
 * Verifies a one-time code for a mobile number and, once the server accepts it, posts the sign-up
 * data gathered on an earlier screen. onCreate copies the number, password, names, email, identity
 * numbers and zip from the launching Intent into fields. The submit button builds a GET URL from
 * the number and the typed code and runs OTPverify off the main thread. On a reply of exactly "0",
 * OTPverify starts SignupReqAsyncTask with a form body built from those fields. Each task
 * dismisses a progress dialog that the step before it created and showed, and a successful sign-up
 * opens KYC_CustomerProof and closes this screen.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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

import java.util.StringTokenizer;

public class OTPVerify extends AppCompatActivity {
    Button submit_btn;
    EditText otp;
    String mobno, password,userfname,userlname,usermail,aadhaarno,pancardno,zipp;
    /**
     * Shown while the code is being checked and dismissed by OTPverify.onPostExecute; dialog below
     * plays the same role for the sign-up post.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog dialog;

    /**
     * lgnobj does the sign-up POST in SignupReqAsyncTask, getpost does the code-check GET in
     * OTPverify.
     */
    HttpCustomPost lgnobj = new HttpCustomPost();
    HttpCustomGet getpost = new HttpCustomGet();
    final String posturl = "https://anew.payportal.example/distapi.aspx";
    /**
     * Ends with the mobileno= parameter, so the number must be appended first and the otp
     * parameter after it.
     */
    final String verifyotpurl = "https://mobile.payportal.example/smsotp.aspx?function=VerifyOtp&mobileno=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otpveriffy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initUI();

        // All eight values are read once here and kept for the sign-up body; the keys must match
        // the extras the launching activity puts.
        mobno= getIntent().getStringExtra("userno");
        password =getIntent().getStringExtra("userpwd");
        userfname =getIntent().getStringExtra("userfname");
        userlname =getIntent().getStringExtra("userlname");
        usermail =getIntent().getStringExtra("usermail");
        aadhaarno =getIntent().getStringExtra("aadhar");
        pancardno =getIntent().getStringExtra("panno");
        zipp =getIntent().getStringExtra("zip");


        // Shown on every onCreate, so it appears again if the activity is recreated.
        new SweetAlertDialog(OTPVerify.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("OTP Sent!")
                .setContentText("Please Verify your mobile number!")
                .show();

    }

    private void initUI() {
        otp=(EditText) findViewById(R.id.otp);
        submit_btn=(Button) findViewById(R.id.submit_btn);


        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; any non-empty text is sent to the server as typed.
                if(otp.getText().toString().isEmpty())
                {
                    new SweetAlertDialog(OTPVerify.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter valid OTP!")
                            .show();
                }else {
                    // Not cancelable, so it stays up until OTPverify's onPostExecute dismisses it.
                    progressDialog = new ProgressDialog(OTPVerify.this, ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Validating...");
                    progressDialog.show();
                    OTPverify otPverify = new OTPverify();
                    // Example: mobno 9876543210 and code 4321 give the verify URL ending in
                    // mobileno=9876543210&otp=4321.
                    String verifyurl =verifyotpurl + mobno + "&otp=" + otp.getText().toString();
                    Log.i("mobno",mobno);
                    otPverify.execute(verifyurl);

                }



            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    class OTPverify extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected String doInBackground(String... params) {

            String url = params[0];
            // Runs on the background thread; the returned string is handed to onPostExecute on the
            // main thread.
            String response = getpost.callWebService(url);
            return response;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Log.i("OTP SERVER RESPONSE", response);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The order of checks matters: "timefail" first, then an exact "0" after trimming,
            // then any reply containing "1", then "2". A reply of "10" therefore takes the "1"
            // branch, because the "0" branch needs equality.
            if (response.contains("timefail")) {
                // For a reply "timefail|Session expired" the first nextToken drops "timefail" and
                // the second yields the text shown. With only one token, the second call throws
                // NoSuchElementException.
                StringTokenizer stringTokenizer = new StringTokenizer(response, "|");
                stringTokenizer.nextToken();
                String msgg = stringTokenizer.nextToken();
                Toast.makeText(OTPVerify.this, msgg, Toast.LENGTH_LONG).show();
            } else if (response.trim().equals("0")) {
                Log.i("OTP", "OTP Verified");
                 dialog = new ProgressDialog(OTPVerify.this, ProgressDialog.THEME_HOLO_LIGHT);
                dialog.setCancelable(false);
                dialog.setMessage("Trying to SignUp...");
                dialog.show();
                // Every value goes through Uri.encode so spaces, & or = in names, email or
                // password keep the form body intact; for example fname "Ann Marie" is sent as
                // Ann%20Marie.
                String postparameter = "function=directretailor" + "&userid=" + Uri.encode(mobno) + "&password=" + Uri.encode(password) + "&fname=" + Uri.encode(userfname) + "&lname=" + Uri.encode(userlname) + "&email=" + Uri.encode(usermail)+"&pancard="+Uri.encode(pancardno)+"&aadhaar="+Uri.encode(aadhaarno)+"&zip="+Uri.encode(zipp);
                // posturl and the body arrive in doInBackground as params[0] and params[1].
                new SignupReqAsyncTask().execute(posturl, postparameter);
            }
            else if (response.contains("1")) {
                Log.i("OTP", "OTP ERROR");
                new SweetAlertDialog(OTPVerify.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Invalid OTP!")
                        .show();
            }else if (response.contains("2")) {
                Log.i("OTP", "OTP Error");
                new SweetAlertDialog(OTPVerify.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Invalid OTP!")
                        .show();
            }
            else{
                Log.i("OTP", "Failed");
            }
        }
    }

    /**
     * Posts the sign-up form and turns the server's text reply into an alert, a toast or
     * navigation.
     */
    class SignupReqAsyncTask extends AsyncTask<String, Void, String> {
        @Override

        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String postparameter = params[1];
            return lgnobj.sendpost(url, postparameter);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Log.i("signup", response);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // indexOf returns -1 when the word is absent. "Fail" is tested before "Successfull",
            // so a reply holding both counts as failure. The test is case-sensitive, so
            // "timefail|..." has no "Fail" and reaches its own branch.
            int signupchk = response.indexOf("Successfull");
            int failchk = response.indexOf("Fail");
            int serverchk = response.indexOf("Server Error");
            if (failchk != -1) {
                new SweetAlertDialog(OTPVerify.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Dear Customer!")
                        .setContentText("Registration Failed....!")
                        .show();
            } else if (signupchk != -1) {
                new SweetAlertDialog(OTPVerify.this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("Account Created Successfully..")
                        .setContentText("Your Password sent over SMS")
                        .setConfirmText("Ok")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                // CLEAR_TOP with NEW_TASK, together with finish(), removes this
                                // screen so Back cannot return to code entry after the account
                                // exists.
                                Intent s = new Intent(getApplicationContext(), KYC_CustomerProof.class);
                                                            s.putExtra("from", "otp");
                                                            s.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(s);
                                                            finish();
                            }
                        })
                        .show();

            } else if (response.contains("timefail")) {
                StringTokenizer stringTokenizer = new StringTokenizer(response, "|");
                stringTokenizer.nextToken();
                String msg = stringTokenizer.nextToken();
                Toast.makeText(OTPVerify.this, msg, Toast.LENGTH_LONG).show();
            } else if (serverchk != -1) {
                new SweetAlertDialog(OTPVerify.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Dear Customer!")
                        .setContentText("Server Maintainance Break. Please Try Again Later!..\n Sorry For the inconvenience....!")
                        .show();

            }
        }
    }

}
