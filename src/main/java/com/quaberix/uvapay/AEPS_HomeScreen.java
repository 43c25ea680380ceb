/*
 * Shows the AEPS home menu. Each time the screen resumes, it fetches the user's AEPS and cashback
 * balances in a background task and shows them. Its tiles open history, KYC or DMT directly, or
 * open the withdrawal, balance enquiry, AEPS-to-DMT and payout screens after a server status
 * check. The three status checks share one pattern: show a progress dialog, enqueue a Retrofit
 * call, wrap the reply in brackets so it parses as a JSON array, copy the last "data" entry into
 * shared fields, then open the next screen or show a dialog. The balances from the last fetch are
 * forwarded as extras, and the "from" extra picks which tile rows show and which home screen the
 * menu returns to.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Activity whose state lives in fields filled by onCreate, onResume and the network callbacks.
 * Retrofit's enqueue callbacks and AsyncTask's onPostExecute run on the main thread on Android, so
 * they update views and fields directly.
 */
public class AEPS_HomeScreen extends BaseActivity {

    TextView user_bal_main,cash_back;

    SharedPreferences mPrefs;
    /**
     * balance and cashbackbalance start at "0.00" and are replaced only by a successful balance
     * fetch. A tile tapped before the fetch completes forwards the defaults. from_activity holds
     * the "from" extra and is compared case-insensitively with "Dist".
     */
    String usermobno,balance="0.00",sessionkey,cashbackbalance="0.00", usruniqid,from_activity;

    LinearLayout first_layout, user_kyc,aeps_history, aeps_cw, aeps,aeps_dmt,dmt,aeps_payout,second_layout,third_layout;
    /**
     * dialog covers the balance fetch and dialog1 covers the status checks. Every tap builds a new
     * dialog1 and replaces the reference, so a callback dismisses whichever dialog1 is current
     * when the reply arrives.
     */
    public ProgressDialog dialog, dialog1;
    String postparameter;
    HttpCustomPost postobj = new HttpCustomPost();
    SecureHttp sec = new SecureHttp();
    HttpCustomGet postobjget = new HttpCustomGet();

    boolean isRunning = true;

    //Api Parameters
    String range_start,range_end,charges;
    /**
     * Shared by all three status checks. Each reply overwrites these values, and values from an
     * earlier reply stay in place when a later reply's "data" array is empty.
     */
    String service_status,disable_message,service_name;
    /**
     * Boxed Boolean assigned from getBoolean; it is unboxed in each "if (status)" test.
     */
    Boolean status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_homescreen);

        Context mContext = getApplicationContext();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Login values are read once here. A change saved to these preferences later is not seen
        // until the activity is created again.
        mPrefs = mContext.getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");
        usruniqid = mPrefs.getString("useruniqueid", "");
        Intent intent=getIntent();
        // The extra is compared with "Dist" both in initUI and in the menu handler.
        from_activity=intent.getStringExtra("from");
        // Must run after from_activity is set, because initUI reads it to choose which layouts to
        // show.
        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up arrow acts like the back button instead of starting a new
                // screen.
                onBackPressed();
                return true;
            case R.id.home_page:

                // Example: "Dist" or "dist" goes to Distributor_home; any other value goes to
                // MainActivity.
                if(from_activity.equalsIgnoreCase("Dist")) {
                    Intent new_intent = new Intent(AEPS_HomeScreen.this, Distributor_home.class);
                    // With CLEAR_TOP, if the target is already in the task, every activity above
                    // it, this one included, is finished instead of stacking a second copy.
                    new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(new_intent);
                    return true;
                }
                else {
                    Intent new_intent = new Intent(AEPS_HomeScreen.this, MainActivity.class);
                    new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(new_intent);
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }

    private void initUI() {

        cash_back=(TextView)findViewById(R.id.cash_back);
        user_bal_main = (TextView) findViewById(R.id.user_bal_main);

        first_layout=(LinearLayout)findViewById(R.id.first_layout);
        second_layout=(LinearLayout)findViewById(R.id.second_layout);
        third_layout=(LinearLayout)findViewById(R.id.third_layout);

        // Distributor users see only the second row of tiles; all other users see all three rows.
        if(from_activity.equalsIgnoreCase("Dist")) {
            first_layout.setVisibility(View.GONE);
            second_layout.setVisibility(View.VISIBLE);
            third_layout.setVisibility(View.GONE);
        }
        else{
            first_layout.setVisibility(View.VISIBLE);
            second_layout.setVisibility(View.VISIBLE);
            third_layout.setVisibility(View.VISIBLE);
        }

        aeps_history=(LinearLayout)findViewById(R.id.aeps_history);
        aeps_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AEPS_HomeScreen.this,AEPS_History.class);
                startActivity(intent);
            }
        });

        user_kyc=(LinearLayout)findViewById(R.id.user_kyc);
        user_kyc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AEPS_HomeScreen.this,KYC_CustomerProof.class);
                // Tells the KYC screen that it was opened from the AEPS menu.
                intent.putExtra("from","aeps");
                startActivity(intent);
            }
        });

        aeps_cw=(LinearLayout)findViewById(R.id.aeps_cw);
        aeps_cw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cash withdrawal tile; "CW" is passed on to ScannerList only after the AEPS
                // service check allows it.
                checkService("CW");
            }
        });

        aeps=(LinearLayout)findViewById(R.id.aeps);
        aeps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Balance enquiry tile; it uses the same AEPS check as withdrawal but forwards
                // "BE".
                checkService("BE");
            }
        });

        aeps_dmt=(LinearLayout)findViewById(R.id.aeps_dmt);
        dmt=(LinearLayout)findViewById(R.id.dmt);

        aeps_dmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog can be cancelled, but cancelling it does not cancel the call. The
                // callback still runs and can still open the next screen.
                dialog1 = new ProgressDialog(AEPS_HomeScreen.this, ProgressDialog.THEME_HOLO_LIGHT);
                dialog1.setCancelable(true);
                dialog1.setMessage("Loading...");
                dialog1.show();


                Retrofit retrofit = ApiClient.getLoadNodeUrl();

                ApiInterface api = retrofit.create(ApiInterface.class);
                // Asks the status endpoint about the "AEPS to DMT" service. The reply uses the
                // keys service_name, status and disable_message.
                Call<ResponseBody> call = api.ServiceStatus("AEPS to DMT");

                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                        // Dismissed before any parsing, so the dialog closes on every reply,
                        // including unsuccessful HTTP codes. Those codes then show nothing else.
                        if (dialog1.isShowing()) {
                            dialog1.dismiss();
                        }

                        if (response.isSuccessful()) {

                            Log.e("server response", "success");

                            ResponseBody responseBody = response.body();

                            String result = null;
                            try {
                                // Bracket wrapping turns a single object reply such as
                                // {"status":true,"data":[...]} into a one-element array, so the
                                // loop below runs once.
                                result = "[" + responseBody.string() + "]";
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                JSONArray jsonarray = new JSONArray(result);

                                Log.i("Json Lenngth", String.valueOf(jsonarray.length()));

                                for (int i = 0; i < jsonarray.length(); i++) {

                                    JSONObject jsonObject = jsonarray.getJSONObject(i);

                                    // A missing or non-boolean "status" throws JSONException. The
                                    // catch below then logs it and the user sees no dialog.
                                    status = jsonObject.getBoolean("status");

                                    if (status) {

                                        // Check if "data" key exists in the JSON object
                                        if (jsonObject.has("data")) {

                                            // getString on an array value returns its JSON text,
                                            // which is parsed again as an array on the next line.
                                            // A "data" value that is not array text throws
                                            // JSONException.
                                            String inner_data = jsonObject.getString("data");

                                            JSONArray jArrayinnerdata = new JSONArray(inner_data);
                                            Log.i("inner blog length", String.valueOf(jArrayinnerdata.length()));

                                            // Each entry overwrites the same fields, so only the
                                            // last entry counts. Example: for two entries with
                                            // status "0" then "1", the screen acts on "1".
                                            for (int k = 0; k < jArrayinnerdata.length(); k++) {

                                                JSONObject jsonObject1 = jArrayinnerdata.getJSONObject(k);

                                                service_name = jsonObject1.getString("service_name");
                                                service_status = jsonObject1.getString("status");
                                                disable_message = jsonObject1.getString("disable_message");

                                            }
                                            //
                                            //Option Selection
                                            //
                                            // An empty "data" array in the first reply leaves no status to act on.
                                            if (service_status == null) return;
                                            // Three outcomes. "1" opens AepsDmtOptions at once.
                                            // "0" shows an error and stays here. Any other value,
                                            // such as "2", shows disable_message as a notice and
                                            // opens AepsDmtOptions only when OK is tapped.
                                            if(service_status.equalsIgnoreCase("1")) {
                                                //Go to next Activity
                                                Intent intent = new Intent(AEPS_HomeScreen.this, AepsDmtOptions.class);
                                                // These balances come from the most recent onResume
                                                // fetch, not from this reply.
                                                intent.putExtra("aeps_balance", balance);
                                                intent.putExtra("aeps_incentive_balance", cashbackbalance);
                                                startActivity(intent);
                                            }
                                            else if (service_status.equalsIgnoreCase("0")){

                                                SweetAlertDialog pDialog = new SweetAlertDialog(AEPS_HomeScreen.this, SweetAlertDialog. ERROR_TYPE);
                                                pDialog.setTitleText("AEPS to Wallet")
                                                        .setContentText(disable_message).show();
                                            }
                                            else {
                                                //Show Error Message and proceed to next Activity
                                                SweetAlertDialog pDialog = new SweetAlertDialog(AEPS_HomeScreen.this, SweetAlertDialog. NORMAL_TYPE);
                                                pDialog.setTitleText("AEPS to Wallet")
                                                        .setContentText(disable_message)
                                                        .setConfirmText("Ok")
                                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                sweetAlertDialog.dismissWithAnimation();
                                                                // The extras are read when OK is tapped, so a
                                                                // balance fetch that finished while the notice was
                                                                // open is the one forwarded.
                                                                Intent intent=new Intent(AEPS_HomeScreen.this,AepsDmtOptions.class);
                                                                intent.putExtra("aeps_balance",balance);
                                                                intent.putExtra("aeps_incentive_balance",cashbackbalance);
                                                                startActivity(intent);
                                                            }
                                                        }).show();
                                            }
                                        }

                                    } else {

                                        // Service reported a failed status
                                        SweetAlertDialog pDialog = new SweetAlertDialog(AEPS_HomeScreen.this, SweetAlertDialog. ERROR_TYPE);
                                        // Reached when the top-level "status" is false. In that
                                        // case disable_message is not read and a fixed text is
                                        // shown.
                                        pDialog.setTitleText("Server Maintenance")
                                                .setContentText("Please Try Again Later").show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // API call failed
                        Log.e("failure", "api call failed");

                        // A network failure only closes the dialog; no message is shown to the
                        // user.
                        if (dialog1.isShowing()) {
                            dialog1.dismiss();
                        }
                    }
                });

            }
        });
        dmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AEPS_HomeScreen.this,DMT_Options.class);
                // Static value on ApiClient, set before the start so it is already in place when
                // DMT_Options runs.
                ApiClient.DMT_MENU="2";
                startActivity(intent);
            }
        });

        aeps_payout=(LinearLayout)findViewById(R.id.aeps_payout);
        aeps_payout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the AEPS-to-DMT tile, but it uses the payout endpoint and a
                // different set of reply keys.
                dialog1 = new ProgressDialog(AEPS_HomeScreen.this, ProgressDialog.THEME_HOLO_LIGHT);
                dialog1.setCancelable(true);
                dialog1.setMessage("Loading...");
                dialog1.show();


                Retrofit retrofit = ApiClient.getLoadNodeUrl();

                ApiInterface api = retrofit.create(ApiInterface.class);
                // The payout reply uses name and message instead of service_name and
                // disable_message, and also carries range_start, range_end and charges.
                Call<ResponseBody> call = api.payoutService("AEPS Payout");

                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                        if (dialog1.isShowing()) {
                            dialog1.dismiss();
                        }

                        if (response.isSuccessful()) {

                            Log.e("server response", "success");

                            ResponseBody responseBody = response.body();

                            String result = null;
                            try {
                                // A failed body read leaves result null and only prints the stack
                                // trace.
                                result = "[" + responseBody.string() + "]";
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                JSONArray jsonarray = new JSONArray(result);

                                Log.i("Json Lenngth", String.valueOf(jsonarray.length()));

                                for (int i = 0; i < jsonarray.length(); i++) {

                                    JSONObject jsonObject = jsonarray.getJSONObject(i);

                                    status = jsonObject.getBoolean("status");

                                    if (status) {

                                        // Check if "data" key exists in the JSON object
                                        if (jsonObject.has("data")) {

                                            String inner_data = jsonObject.getString("data");

                                            JSONArray jArrayinnerdata = new JSONArray(inner_data);
                                            Log.i("inner blog length", String.valueOf(jArrayinnerdata.length()));

                                            for (int k = 0; k < jArrayinnerdata.length(); k++) {

                                                JSONObject jsonObject1 = jArrayinnerdata.getJSONObject(k);

                                                // All six getString calls must succeed. A missing
                                                // key throws JSONException, and the fields set
                                                // before that key keep their new values.
                                                service_name = jsonObject1.getString("name");
                                                service_status = jsonObject1.getString("status");
                                                disable_message = jsonObject1.getString("message");

                                                range_start = jsonObject1.getString("range_start");
                                                range_end = jsonObject1.getString("range_end");
                                                charges = jsonObject1.getString("charges");

                                            }
                                            //
                                            //Option Selection
                                            //
                                            // An empty "data" array in the first reply leaves no status to act on.
                                            if (service_status == null) return;
                                            // Only "1" opens AEPS_BankTransfer. Any other status,
                                            // such as "0" or "2", shows the message with an OK
                                            // button that only closes it.
                                            if(service_status.equalsIgnoreCase("1")) {
                                                Intent intent=new Intent(AEPS_HomeScreen.this,AEPS_BankTransfer.class);
                                                intent.putExtra("aeps_balance",balance);
                                                // The range and charge values are passed on as the
                                                // strings received, without being parsed as numbers
                                                // here.
                                                intent.putExtra("range_start",range_start);
                                                intent.putExtra("range_end",range_end);
                                                intent.putExtra("charges",charges);
                                                startActivity(intent);
                                            }
                                            else {
                                                //Show Error Message and do not proceed to next Activity
                                                SweetAlertDialog pDialog = new SweetAlertDialog(AEPS_HomeScreen.this, SweetAlertDialog. NORMAL_TYPE);
                                                // Titled "AEPS Payout" for every non-"1" status;
                                                // there is no separate error style here as in the
                                                // other two checks.
                                                pDialog.setTitleText("AEPS Payout")
                                                        .setContentText(disable_message)
                                                        .setConfirmText("Ok")
                                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                sweetAlertDialog.dismissWithAnimation();
                                                            }
                                                        }).show();
                                            }
                                        }

                                    } else {

                                        // Service reported a failed status
                                        SweetAlertDialog pDialog = new SweetAlertDialog(AEPS_HomeScreen.this, SweetAlertDialog. ERROR_TYPE);
                                        // Reached when the top-level "status" is false.
                                        pDialog.setTitleText("Server Maintenance")
                                                .setContentText("Please Try Again Later").show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // API call failed
                        Log.e("failure", "api call failed");

                        if (dialog1.isShowing()) {
                            dialog1.dismiss();
                        }
                    }
                });
            }
        });

    }

    /**
     * Checks the "AEPS" service and, if allowed, opens ScannerList with aeps_service ("CW" or
     * "BE") as its "from" extra. The argument does not change the request; it is only forwarded.
     */
    private void checkService(final String aeps_service) {

        // Replaces any earlier dialog1, so the tile callbacks and this check all dismiss the
        // newest one.
        dialog1 = new ProgressDialog(AEPS_HomeScreen.this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog1.setCancelable(true);
        dialog1.setMessage("Loading...");
        dialog1.show();


        Retrofit retrofit = ApiClient.getLoadNodeUrl();

        ApiInterface api = retrofit.create(ApiInterface.class);
        // Both the withdrawal and balance enquiry tiles query the same "AEPS" status.
        Call<ResponseBody> call = api.ServiceStatus("AEPS");

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }

                if (response.isSuccessful()) {

                    Log.e("server response", "success");

                    ResponseBody responseBody = response.body();

                    String result = null;
                    try {
                        // Same bracket wrapping as in the tile handlers: one JSON object becomes a
                        // one-element array.
                        result = "[" + responseBody.string() + "]";
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONArray jsonarray = new JSONArray(result);

                        Log.i("Json Lenngth", String.valueOf(jsonarray.length()));

                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject jsonObject = jsonarray.getJSONObject(i);

                            // A missing or non-boolean "status" ends in the JSONException catch
                            // without any dialog.
                            status = jsonObject.getBoolean("status");

                            if (status) {

                                // Check if "data" key exists in the JSON object
                                if (jsonObject.has("data")) {

                                    String inner_data = jsonObject.getString("data");

                                    JSONArray jArrayinnerdata = new JSONArray(inner_data);
                                    Log.i("inner blog length", String.valueOf(jArrayinnerdata.length()));

                                    // Only the last "data" entry's values are left in the shared
                                    // fields after this loop.
                                    for (int k = 0; k < jArrayinnerdata.length(); k++) {

                                        JSONObject jsonObject1 = jArrayinnerdata.getJSONObject(k);

                                        service_name = jsonObject1.getString("service_name");
                                        service_status = jsonObject1.getString("status");
                                        disable_message = jsonObject1.getString("disable_message");

                                    }
                                    //
                                    //Option Selection
                                    //
                                    // An empty "data" array in the first reply leaves no status to act on.
                                    if (service_status == null) return;
                                    // Example: "1" opens ScannerList at once. "0" shows
                                    // disable_message under "Server Maintenance" and stays here.
                                    // "2" shows it as a notice and opens ScannerList on OK.
                                    if(service_status.equalsIgnoreCase("1")) {
                                        Intent intent=new Intent(AEPS_HomeScreen.this,ScannerList.class);
                                        intent.putExtra("from",aeps_service);
                                        startActivity(intent);
                                    }
                                    else if (service_status.equalsIgnoreCase("0")){
                                        //Show Error Message and do not proceed to next Activity
                                        SweetAlertDialog pDialog = new SweetAlertDialog(AEPS_HomeScreen.this, SweetAlertDialog. ERROR_TYPE);
                                        pDialog.setTitleText("Server Maintenance")
                                                .setContentText(disable_message).show();

                                    }
                                    else {
                                        //Show Error Message and proceed to next Activity
                                        SweetAlertDialog pDialog = new SweetAlertDialog(AEPS_HomeScreen.this, SweetAlertDialog. NORMAL_TYPE);
                                        pDialog.setTitleText("AEPS")
                                                .setContentText(disable_message)
                                                .setConfirmText("Ok")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.dismissWithAnimation();
                                                        // aeps_service is final so this inner listener can
                                                        // read it after checkService has returned.
                                                        Intent intent=new Intent(AEPS_HomeScreen.this,ScannerList.class);
                                                        intent.putExtra("from",aeps_service);
                                                        startActivity(intent);
                                                    }
                                                }).show();

                                    }
                                }

                            } else {

                                // Service reported a failed status
                                SweetAlertDialog pDialog = new SweetAlertDialog(AEPS_HomeScreen.this, SweetAlertDialog. ERROR_TYPE);
                                // Top-level status false: a fixed maintenance message is shown.
                                pDialog.setTitleText("Server Maintenance")
                                        .setContentText("Please Try Again Later").show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // API call failed
                Log.e("failure", "api call failed");

                // Failure closes the dialog only; no error is shown.
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Runs after onCreate and on every return to this screen, so the balance is fetched again
        // each time.
        super.onResume();

        // Checks for an active, connected network before building the request. With no network,
        // nothing is fetched and the fields keep their last values.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // A null session value or no connection skips the fetch, and only a log line records it.
        if (usermobno != null && sessionkey != null && activeNetwork != null && activeNetwork.isConnected()) {

            // The request carries the login mobile number and session key read in onCreate.
            String aeps_balanceurl = "https://portal.example/aepsmobile/chkaepsmobcredit.aspx?function=ChecAepsCredit&loginid=" + usermobno + "&skey=" + sessionkey;

            // Log the URL without the session key
            Log.i("aeps_balanceurl", aeps_balanceurl.substring(0, aeps_balanceurl.indexOf("&skey=")));

            // A new dialog is created on each resume; onPostExecute dismisses whichever one is
            // current.
            dialog = new ProgressDialog(AEPS_HomeScreen.this, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setCancelable(true);
            dialog.setMessage("Loading...");
            dialog.show();

            // A fresh task is created each time, because an AsyncTask instance can run only once.
            new AEPSBalanceprocess().execute(aeps_balanceurl);
        } else {
            Log.e("uvapay", "not executing on resume");
        }
    }

    /**
     * Fetches the balance off the main thread and applies the result to the views in
     * onPostExecute.
     */
    private class AEPSBalanceprocess extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... urls) {

            String url = urls[0];
            // The call runs on the background thread. Its string, or null, goes to onPostExecute.
            return postobjget.callWebService(url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog closes before any result check, so it closes in every outcome.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // A null result means the fetch produced nothing, and it gets its own message below.
            if (result != null) {

                // Any reply containing "Invalid" or an uppercase "N" anywhere goes to the
                // invalid-user branch. Example: a reply with the substring "N" fails this test
                // even if it holds an amount.
                if (!result.contains("Invalid") && !result.contains("N")) {
                    // Bracket wrapping lets a single object reply parse as a one-element array.
                    String new_series = "[" + result + "]";
                    try {
                        JSONArray jsonarray = new JSONArray(new_series);
                        Log.i("Json Lenngth", String.valueOf(jsonarray.length()));

                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonObject = jsonarray.getJSONObject(i);

                            // Check if "AepsAmount" key exists in the JSON object
                            if (jsonObject.has("AepsAmount")) {

                                // If AepsAmount exists but CashBack is missing, balance is already
                                // updated when getString throws. The exception is caught, and the
                                // views below still show the new balance.
                                balance = jsonObject.getString("AepsAmount");
                                cashbackbalance=jsonObject.getString("CashBack");
                                isRunning = true;

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //
                    //Show response
                    //
                    user_bal_main.setText(balance);
                    // Runs even after a JSONException, so the views show whatever values were set
                    // before the failure, or the "0.00" defaults.
                    cash_back.setText("Cashback : "+cashbackbalance);

                } else {
                    // Shown when the reply contains "Invalid" or "N". The shown balances are left
                    // unchanged.
                    Toast.makeText(AEPS_HomeScreen.this,"Invalid User ID",Toast.LENGTH_LONG).show();
                }
            } else {
                // A null result from the web call leaves the last balances in place and only shows
                // this message.
                Toast.makeText(AEPS_HomeScreen.this,"Unable to Fetch Balance. Please restart the app or contact Admin",Toast.LENGTH_LONG).show();
            }
        }
    }

}
