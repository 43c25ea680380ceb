/*
 * Runs a payment flow: it checks an agent's mobile number with a server, records a pending
 * transaction, hands off to an external scanner activity and then reports the outcome back. On
 * submit, validateInput starts VerifyUser, which fetches the check URL. Its onPostExecute stores
 * LoginId, UniqueId, AgentId and the mobile number in shared preferences, and, unless AgentId is
 * "N", builds a transaction id and calls initProcess. initProcess posts the initial record through
 * Retrofit, and a true status leads to uvapay, which starts the scanner for a result.
 * onActivityResult turns the returned extras into the transaction fields, shows the outcome, and
 * saveProcess posts them. The "myAppPrefs" preferences and instance fields carry ids between these
 * asynchronous steps, so each step depends on values written by the step before it.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclass of BaseActivity whose instance fields hold state across the asynchronous steps, so
 * values set in one callback are read by later ones.
 */
public class AEPS_MainActivity extends BaseActivity {
    Button submit_btn;
    String usermobno, sessionkey, agentid;
    /**
     * The transaction fields are filled by onActivityResult, in either its result branch or its
     * cancel branch, and read by saveProcess; url is set by VerifyUser so that the error report
     * can include the requested address.
     */
    String transstatus, transid, transamount, transdesc,url, transType,bankrnid;
    SharedPreferences mPrefs;
    HttpCustomPost postobj = new HttpCustomPost();
    HttpCustomGet getpost = new HttpCustomGet();
    SecureHttp sec = new SecureHttp();
    EditText mobno, amount;
    public ProgressDialog dialog1;
    String usruniqid, loginid, uniqid, random_uniqid, aadharuniqid;
    long totalSize = 0;
    /**
     * Base of the user check request; validateInput appends the stored user mobile number as
     * loginid, then the amount, entered mobile and session key parameters.
     */
    String posturl = "https://203.0.113.10/appserver/aepsmobile/checkuser.aspx?function=CheckUser&loginid=";
    String postparameter, posturl1;
    public String imei = "";
    String imei_no = null;
    /**
     * responseamount starts as "0", which saveProcess rewrites to "zero" before sending; the aeps_
     * fields hold the ids taken from the check reply.
     */
    String responseamount = "0", aeps_loginid, aeps_uniqid, aeps_agentid;
    /**
     * Request code given to startActivityForResult; onActivityResult handles a successful result
     * only when requestCode equals it.
     */
    private static final int CODE = 1;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_mainactivity);
        Context con = getApplicationContext();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Private preferences file read here for the user mobile number, session key and unique
        // id; any key not present defaults to an empty string, which is then sent as is.
        mPrefs = con.getSharedPreferences("myAppPrefs", con.MODE_PRIVATE);
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");
        usruniqid = mPrefs.getString("useruniqueid", "");
        initUI();

        try {
            // The ANDROID_ID value is forwarded as the IMEI extra to the scanner; if the lookup
            // throws, imei keeps its initial empty string.
            imei = Settings.System.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        mobno = (EditText) findViewById(R.id.mobno);
        amount = (EditText) findViewById(R.id.amount);
        submit_btn = (Button) findViewById(R.id.submit_btn);

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });

    }

    /**
     * Only an empty mobile field is rejected; any other text, including spaces, is sent. A
     * blocking progress dialog is shown before the task starts, and VerifyUser's onPostExecute
     * dismisses it.
     */
    private void validateInput() {
        if (mobno.getText().toString().isEmpty()) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter Mobile Number!")
                    .show();
        } else {
            dialog1 = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
            // Not cancelable, so the user cannot press submit again while the check is running.
            dialog1.setCancelable(false);
            dialog1.setMessage("Loading...");
            dialog1.show();
            try {
                VerifyUser vuser = new VerifyUser();
                // The amount is always sent as 0 at this step. Example: stored number A, entered
                // number B and session key K give posturl + "A&amount=0&mobile=B&skey=K".
                String query = "&amount=" + 0 + "&mobile=" + mobno.getText().toString() + "&skey=" + sessionkey;
                vuser.execute(posturl + usermobno + query);
            } catch (Exception e) {
                // If creating or starting the task throws, the dialog is dismissed here so the
                // screen does not stay blocked.
                dialog1.dismiss();
                Log.e("exception", String.valueOf(e));
            }
        }
    }

    /*
        Main function to verify user
         */
    class VerifyUser extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Keeps the URL in the activity field so the catch block in onPostExecute can include
            // it in the error report.
            url = params[0];
            // Runs off the main thread; a null result is treated in onPostExecute as an
            // unreachable server.
            return getpost.callWebService(url);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Checked before dismissing because onDestroy may already have closed the dialog.
            if (dialog1.isShowing()) {
                dialog1.dismiss();
            }

            // Wrapping the reply in brackets lets a single JSON object parse as a one-element
            // array, so the loop runs once per object. Example:
            // {"LoginId":"L","UniqueId":"U","AgentId":"A"} becomes an array of length 1. The
            // wrapped text is parsed only when result is non-null.
            String newresult = "[" + result + "]";
            if (result != null) {
                // A reply containing "timefail" anywhere is treated as a failure before any
                // parsing.
                if (result.contains("timefail")) {
                    Toast.makeText(AEPS_MainActivity.this, "Failed. Please Contact Admin", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        Log.i("SERVER RESPONSE", result);
                        JSONArray jsonArray = new JSONArray(newresult);
                        Log.i("Json Lenngth", String.valueOf(jsonArray.length()));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray
                                    .getJSONObject(i);
                            // All three keys must be present; an object that lacks any of them is
                            // only logged, and nothing is stored or started.
                            if (jsonObject.has("LoginId")
                                    && jsonObject.has("UniqueId")
                                    && jsonObject.has("AgentId")) {
                                aeps_loginid = jsonObject.getString("LoginId");
                                aeps_uniqid = jsonObject.getString("UniqueId");
                                aeps_agentid = jsonObject.getString("AgentId");

                                SharedPreferences.Editor editor = mPrefs.edit();
                                editor.putString("aeps_loginid", aeps_loginid);
                                editor.putString("aeps_uniqid", aeps_uniqid);
                                editor.putString("aeps_agentid", aeps_agentid);
                                editor.putString("aeps_usermobno", mobno.getText().toString());
                                // commit writes synchronously, so the values are in preferences
                                // before initProcess reads them back.
                                editor.commit();
                                // An AgentId of "N", in any case, stops the flow with an error
                                // dialog; no transaction id is made and initProcess is not called.
                                if (aeps_agentid.equalsIgnoreCase("N")) {
                                    new SweetAlertDialog(AEPS_MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Sorry...")
                                            .setContentText("Your AEPS account is not yet activated, kindly fill in the KYC details and your account would be activated in 3 days. Please login to www.payportal.example and complete Aadhaar registration.")
                                            .show();

                                } else {
                                    // The transaction id is "USR" plus the stored user unique id
                                    // plus the current Unix time in seconds. Example: unique id 42
                                    // at second 1000 gives "USR421000". Two runs in the same
                                    // second for the same user give the same id.
                                    String uniqid = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                                    random_uniqid = "USR" + usruniqid + uniqid;

                                    SharedPreferences.Editor editor5 = mPrefs.edit();
                                    editor5.putString("aeps_random_uniqid", random_uniqid);
                                    editor5.commit();

                                    // initProcess reads the ids back from preferences, so it must
                                    // run after both commits above.
                                    initProcess();
                                }
                            } else {
                                Log.d("server response", "not json");

                            }
                        }
                    } catch (Exception e) {
                        // Any parse or key error ends up here; the user sees no message, and the
                        // raw reply together with the requested URL is sent to a report endpoint.
                        Log.e("Exception", String.valueOf(e));

                        //To report API errors
                        ApiInterface apiService =
                                ApiClient.getClient().create(ApiInterface.class);
                        Call<ServerResponse> call1 = apiService.ApiReport("no param", url, result);

                        // The report is sent without waiting: a response is only logged and a
                        // failure is ignored.
                        call1.enqueue(new Callback<ServerResponse>() {
                            @Override
                            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                                if (response.isSuccessful() && response.body() != null) {
                                    Log.e("server response", "success");
                                    ServerResponse resource = response.body();
                                    Log.e("message", String.valueOf(resource.getMsg()));
                                    Log.e("status", String.valueOf(resource.getStatus()));
                                    if (resource.getStatus()) {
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
            } else {
                // Reached when callWebService returned null.
                Toast.makeText(AEPS_MainActivity.this, "Unable to reach server. Please report to Admin", Toast.LENGTH_LONG).show();

            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow enabled in onCreate behaves like the back button.
                AEPS_MainActivity.this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the start of the transaction on the server with amount "0", and only on a true
     * status moves on to the scanner through uvapay; both callbacks close the progress dialog
     * first.
     */
    private void initProcess() {
        Log.e("uvapay","inside init");
        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        // Every id comes from preferences written in VerifyUser's onPostExecute, so a missing key
        // is sent as an empty string; the argument order must match the declared parameters of
        // InitialSavetoourServer.
        Call<ServerResponse> call = apiService.InitialSavetoourServer(mPrefs.getString("aeps_loginid",""),
                usruniqid,
                mPrefs.getString("aeps_random_uniqid", ""),
                "0",
                mPrefs.getString("aeps_usermobno",""),
                mPrefs.getString("aeps_uniqid",""),
                mPrefs.getString("aeps_agentid",""));

                Log.e("login id", mPrefs.getString("aeps_loginid",""));
                Log.e("aeps_random_uniqid id", mPrefs.getString("aeps_random_uniqid", ""));
                Log.e("aeps_usermobno id", mPrefs.getString("aeps_usermobno",""));
                Log.e("aeps_uniqid id", mPrefs.getString("aeps_uniqid","") );
                Log.e("aeps_agentid id", mPrefs.getString("aeps_agentid", "") );
                Log.e("usruniqid id", usruniqid);

        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (response.isSuccessful() && response.body() != null) {
                    Log.e("server response", "success");
                    ServerResponse resource = response.body();
                    Log.e("message", String.valueOf(resource.getMsg()));
                    Log.e("status", String.valueOf(resource.getStatus()));
                    // On a false status the server's message is shown, and confirming it leaves
                    // the screen through onBackPressed.
                    if(resource.getStatus()){
                            uvapay();
                    }else{
                        new SweetAlertDialog(AEPS_MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.failed))
                                .setContentText(resource.getMsg())
                                .setConfirmText(getResources().getString(R.string.ok))
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        onBackPressed();
                                    }
                                })
                                .show();
                    }
                }else{
                    // An HTTP error or an empty body shows a generic retry message but keeps the
                    // user on this screen.
                    new SweetAlertDialog(AEPS_MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.failed))
                            .setContentText(getResources().getString(R.string.try_again))
                            .setConfirmText(getResources().getString(R.string.ok))
                            .showCancelButton(false)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                }

            }
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

            }
        });
    }

    /**
     * Sends the final transaction record. It calls equalsIgnoreCase on transamount, so transamount
     * must already be set; both callers in onActivityResult set it first.
     */
    private void saveProcess() {
        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Updating...");
        mProgressDialog.show();

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        // A null or empty bank reference is replaced by the placeholder "zero" before sending; for
        // example, a missing RRN becomes "zero".
        if(bankrnid == null || bankrnid.length()<1) {
            bankrnid = "zero";
        }
        // responseamount stays "0" unless a success branch in onActivityResult replaced it, and
        // that "0" is sent as "zero".
        if(responseamount.equalsIgnoreCase("0")){
            responseamount = "zero";
        }

        // transamount comes from String.valueOf(double), which writes zero as "0.0", so both
        // spellings are checked. Example: 0 gives "0.0" and is sent as "zero", while 100 gives
        // "100.0" and is sent unchanged.
        if(transamount.equalsIgnoreCase("0") || transamount.equalsIgnoreCase("0.0")){
            transamount = "zero";
        }

        // Unlike the initial save, this call also sends the session key and the transaction
        // fields; the argument order must match the declared parameters of SavetoourServer.
        Call<ServerResponse> call = apiService.SavetoourServer(
                mPrefs.getString("aeps_loginid", ""),
                usruniqid,
                transType,
                transstatus,
                transdesc,
                mPrefs.getString("aeps_random_uniqid", ""),
                responseamount,
                bankrnid,
                transamount,
                sessionkey,
                mPrefs.getString("aeps_usermobno",""),
                mPrefs.getString("aeps_uniqid",""),
                mPrefs.getString("aeps_agentid",""));

        Log.e("aeps_loginid", mPrefs.getString("aeps_loginid",""));
        Log.e("aeps_random_uniqid", mPrefs.getString("aeps_random_uniqid", ""));
        Log.e("aeps_usermobno", mPrefs.getString("aeps_usermobno",""));
        Log.e("aeps_uniqid", mPrefs.getString("aeps_uniqid","") );
        Log.e("aeps_agentid", mPrefs.getString("aeps_agentid", "") );
        Log.e("usruniqid", usruniqid);
        Log.e("transType", transType);
        Log.e("transstatus", transstatus);
        Log.e("transdesc", transdesc);
        Log.e("responseamount", responseamount);
        Log.e("bankrnid", bankrnid);
        Log.e("transamount", transamount);



        // The server's answer is only logged; the user sees an alert only when the request fails
        // at the network level.
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (response.isSuccessful() && response.body() != null) {
                    Log.e("server response", "success");
                    ServerResponse resource = response.body();
                    Log.e("message", String.valueOf(resource.getMsg()));
                    Log.e("status", String.valueOf(resource.getStatus()));
                    if(resource.getStatus()){
                        Log.e("Uvapay", "updated to server success");
                    }else{
                        Log.e("Uvapay", "updated to server failed");

                    }
                }else{
                    Log.e("Uvapay", "update to server failed");

                }

            }
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                new SweetAlertDialog(AEPS_MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getResources().getString(R.string.failed))
                        .setContentText("Transaction record not saved. Please report to Admin")
                        .show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the check dialog if the activity is destroyed while VerifyUser is still running,
        // so its window does not outlive the activity.
        if (dialog1 != null && dialog1.isShowing()) {
            dialog1.dismiss();
        }
    }

    GPSTracker gps;
    /**
     * Passed unchanged as the SUPER_MERCHANTID extra to the scanner.
     */
    public static final String SUPER_MERCHANT_ID = "22";

    /**
     * Starts the scanner activity only when the GPSTracker reports that a location is available;
     * otherwise it shows the tracker's settings prompt, and the user has to submit again.
     */
    private void uvapay() {
        gps = new GPSTracker(AEPS_MainActivity.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            Log.e("Latitude", String.valueOf(gps.getLatitude()));
            Log.e("Latitude", String.valueOf(gps.getLongitude()));
            // The extras carry the agent id, the transaction id, the entered mobile number, the
            // device id and the coordinates; the outcome comes back to onActivityResult with
            // request code CODE.
            Intent intent = new Intent(this, com.selbetix.fingpay.ScannerScreen.class);
            intent.putExtra("MERCHANT_USERID", aeps_agentid);
            intent.putExtra("MERCHANT_PASSWORD", "PASSWORD_PLACEHOLDER");
            // The same preference value that initProcess sent, and that saveProcess sends again
            // later.
            intent.putExtra("TXN_ID", mPrefs.getString("aeps_random_uniqid", ""));
            intent.putExtra("SUPER_MERCHANTID", SUPER_MERCHANT_ID);
            intent.putExtra("MOBILE_NUMBER", mobno.getText().toString());
            intent.putExtra("IMEI", imei);
            intent.putExtra("LATITUDE", gps.getLatitude());
            intent.putExtra("LONGITUDE", gps.getLongitude());
            startActivityForResult(intent, CODE);

        } else {
            gps.showSettingsAlert();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A successful result is processed only for request code CODE; RESULT_CANCELED goes to the
        // cancel branch whatever the request code.
        if (resultCode == RESULT_OK && requestCode == CODE) {
            String msg = intent.getStringExtra("MESSAGE");
            String RRN = intent.getStringExtra("RRN");
            // When an extra is absent, the defaults are type 1, amounts 0 and status false.
            int transType_bio = intent.getIntExtra("TRANS_TYPE", 1);
            double transAmount = intent.getDoubleExtra("TRANS_AMOUNT", 0);
            double balanceAmount = intent.getDoubleExtra("BALANCE_AMOUNT", 0);
            boolean transStatus = intent.getBooleanExtra("TRANS_STATUS", false);
            Log.e("balance amount", String.valueOf(balanceAmount));
            // A true status is sent as "SU" and anything else as "FL".
            if (transStatus) {
                transstatus = "SU";
            } else {
                transstatus = "FL";
            }

            transdesc = msg;
            Log.e("trans desc", String.valueOf(transdesc));
            Log.e("trans desc", String.valueOf(intent.getExtras()));
            bankrnid = RRN;
            // String.valueOf(double) gives "250.0" for 250; this is the format that saveProcess
            // compares with "0.0".
            transamount = String.valueOf(transAmount);
            // Reset on every result so that a balance from an earlier run is not sent again; the
            // success branches overwrite it.
            responseamount = "0";
            // Each listed code sets the short type sent to the server and a label in preferences;
            // an unlisted code such as 5 leaves transType as an earlier result or cancel set it,
            // or null on the first run.
            switch (transType_bio) {
                case 1:
                    transType = "AadhaarPay";
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("aeps_transaction_type","Aadhaar Pay");
                    editor.commit();
                    break;
                case 2:
                    transType = "CW";
                    SharedPreferences.Editor editor2 = mPrefs.edit();
                    editor2.putString("aeps_transaction_type","Cash Withdrawal");
                    editor2.commit();
                    break;
                case 3:
                    transType = "CD";
                    SharedPreferences.Editor editor3 = mPrefs.edit();
                    editor3.putString("aeps_transaction_type","Cash Deposit");
                    editor3.commit();
                    break;
                case 4:
                    transType = "BE";
                    SharedPreferences.Editor editor4 = mPrefs.edit();
                    editor4.putString("aeps_transaction_type","UPI QR");
                    editor4.commit();
                    break;
                case 8:
                    transType = "UI";
                    SharedPreferences.Editor editor5 = mPrefs.edit();
                    editor5.putString("aeps_transaction_type","UPI");
                    editor5.commit();
                    break;
                case 9:
                    transType = "UPIQR";
                    SharedPreferences.Editor editor6 = mPrefs.edit();
                    editor6.putString("aeps_transaction_type","UPI QR");
                    editor6.commit();
                    break;
            }

            // Everything below, including saveProcess, runs only when MESSAGE is non-blank; a
            // result with a blank or missing message is neither shown nor saved.
            if (AEPS_MainActivity.isValidString(msg)) {

                // For type 4 the balance, not the transaction amount, is shown and saved as
                // responseamount.
                if (transType_bio == 4) {
                    // Success requires both a true status and a non-blank RRN; if either fails,
                    // the message is shown as a failure, though saveProcess still sends the
                    // record.
                    if (!transStatus || !AEPS_MainActivity.isValidString(RRN)) {
                        Log.e("uvapay", "be");
                        new SweetAlertDialog(AEPS_MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Failed")
                                .setContentText(msg)
                                .show();
                    } else {
                        String res = "\nTransaction Type : " + transType + "\nTransaction Id : " + RRN + "\nBalance Amount : " + balanceAmount;
                        // Example: a balance of 1500 is sent as "1500.0" instead of the "0" set
                        // above.
                        responseamount = String.valueOf(balanceAmount);

                        SharedPreferences.Editor editor6 = mPrefs.edit();
                        editor6.putString("aeps_transaction_id",RRN);
                        editor6.putString("aeps_transaction_amount", String.valueOf(balanceAmount));
                        editor6.commit();

                        new SweetAlertDialog(AEPS_MainActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success")
                                .setContentText(res)
                                .show();

                    }
                } else if (transType_bio == 8 || transType_bio == 9) {
                    // For types 8 and 9, a failure message gets an extra note appended before it
                    // is shown.
                    if (!transStatus || !AEPS_MainActivity.isValidString(RRN)) {
                        Log.e("uvapay", "no stat & invalid bankrn");
                        String Message = msg + "\n" + "please do not complete UPI request as UPI not yet active integrated";
                        new SweetAlertDialog(AEPS_MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Failed")
                                .setContentText(Message)
                                .show();
                    } else {
                        String res = "\nTransaction Type : " + transType + "\nTransaction Id : " + RRN + "\nTransaction Amount : " + transAmount;

                        responseamount = String.valueOf(transAmount);

                        SharedPreferences.Editor editor6 = mPrefs.edit();
                        editor6.putString("aeps_transaction_id",RRN);
                        editor6.putString("aeps_transaction_amount", String.valueOf(transAmount));
                        editor6.commit();

                        new SweetAlertDialog(AEPS_MainActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success")
                                .setContentText(res)
                                .show();
                    }

                } else {
                    // Covers types 1, 2 and 3 and any unlisted code, using the transaction amount.
                    if (!transStatus || !AEPS_MainActivity.isValidString(RRN)) {
                        new SweetAlertDialog(AEPS_MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Failed")
                                .setContentText(msg)
                                .show();
                    } else {
                        String res = "\nTransaction Type : " + transType + "\nTransaction Id : " + RRN + "\nTransaction Amount : " + transAmount;

                        responseamount = String.valueOf(transAmount);

                        SharedPreferences.Editor editor6 = mPrefs.edit();
                        editor6.putString("aeps_transaction_id",RRN);
                        editor6.putString("aeps_transaction_amount", String.valueOf(transAmount));
                        editor6.commit();

                        new SweetAlertDialog(AEPS_MainActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success")
                                .setContentText(res)
                                .show();
                    }
                }
                // Runs after every branch above, success or failure, once the message check has
                // passed.
                saveProcess();
            }


        } else if (resultCode == RESULT_CANCELED) {
            Log.e("Uvapay", "Request Cancelled");
            String uniqid = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            // A cancellation is still saved, with "zero" placeholders and a fixed description;
            // saveProcess leaves these "zero" values unchanged.
            transType = "zero";
            transstatus = "FL";
            bankrnid = "zero";
            transamount = "zero";
            responseamount = "zero";
            transdesc = "TransactionCancelled";
            saveProcess();
        }
    }

    /**
     * True only for a non-null string with at least one non-whitespace character; for example, "
     * " gives false and " a " gives true.
     */
    public static boolean isValidString(String val) {
        return val != null && val.trim().length() > 0;
    }

}
