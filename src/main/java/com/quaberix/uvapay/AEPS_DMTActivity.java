/*
 * Moves money out of one of two balances, passed in as string extras, by posting an amount to a
 * server endpoint. The "transfer" extra selects the endpoint: "mainbalance" or "incentive". The
 * button handler checks the amount format and that it does not exceed the chosen balance. It then
 * builds a JSON body, shows a blocking dialog and runs AepsDMTProcess. That task posts off the
 * main thread and reads the text reply on the main thread. The reply can be a plain marker string
 * or a JSON object. A reply that cannot be parsed is sent back to a reporting API.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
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

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AEPS_DMTActivity extends BaseActivity {

    EditText amount;
    Button submit_btn;
    String usermobno;
    SharedPreferences mPrefs;
    String sessionkey;
    String aepsbalance, aeps_incentive_balance;
    private ProgressDialog dialog;
    String url;
    String parmtr;
    String postparameter;
    /**
     * One HttpCustomPost instance is shared by every task this activity starts.
     */
    HttpCustomPost postobj = new HttpCustomPost();
    String msg;
    String reqid;
    String usruniqid;
    /**
     * transfer is compared ignoring case. A value matching neither branch makes the submit button
     * do nothing after the format check.
     */
    String transfer;
    /**
     * url and parmtr are written by doInBackground and read again in onPostExecute's catch block,
     * so the failed request can be reported with its endpoint and body.
     */
    String posturl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_dmt_layout);
        Context context = getApplicationContext();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPrefs = context.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");
        usruniqid = mPrefs.getString("useruniqueid", "");

        // The balances arrive as strings and are parsed with Double.parseDouble only when submit
        // is pressed.
        aepsbalance = getIntent().getStringExtra("aeps_balance");
        aeps_incentive_balance = getIntent().getStringExtra("aeps_incentive_balance");
        transfer = getIntent().getStringExtra("transfer");

        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initUI() {
        submit_btn = (Button) findViewById(R.id.submit_btn);
        amount = (EditText) findViewById(R.id.amount);

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pattern accepts digits with an optional fraction, or a leading dot: "50",
                // "50.", "50.25" and ".5" pass, while "", "-5", "1e3" and "1,000" are rejected
                // with the error dialog.
                if (!amount.getText().toString().matches("\\d+(\\.\\d*)?|\\.\\d+")) {
                    new SweetAlertDialog(AEPS_DMTActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...").setContentText("Please enter Valid Amount!").show();
                } else if (transfer.equalsIgnoreCase("mainbalance")) {
                    // The check is strictly less-than, so an amount equal to the balance is
                    // allowed. With a balance of 100, an amount of 150 is refused and 100 goes
                    // through.
                    if (Double.parseDouble(aepsbalance) < Double.parseDouble(amount.getText().toString())) {
                        new SweetAlertDialog(AEPS_DMTActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Sorry...").setContentText("Your Balance is low than the transfer amount!").show();
                    } else {
                        // The body is built by string concatenation, with usermobno sent as the
                        // userid.
                        postparameter = "{\"userid\":\"" + usermobno + "\",\"amount\":\"" + amount.getText().toString() + "\"}";
                        dialog = new ProgressDialog(AEPS_DMTActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                        // The dialog cannot be cancelled, so it stays up until onPostExecute
                        // dismisses it.
                        dialog.setCancelable(false);
                        dialog.setMessage("Loading...");
                        dialog.show();
                        // The two branches send the same body and differ only in the endpoint they
                        // post to.
                        posturl = "https://payments.example/aepsmobile/loadrequestaeps.aspx";
                        Log.i("url", posturl);
                        Log.i("Parameter", postparameter);
                        // The URL and body are passed in order. doInBackground reads them as
                        // params[0] and params[1].
                        new AepsDMTProcess().execute(posturl, postparameter);
                    }
                } else if (transfer.equalsIgnoreCase("incentive")) {
                    if (Double.parseDouble(aeps_incentive_balance) < Double.parseDouble(amount.getText().toString())) {
                        new SweetAlertDialog(AEPS_DMTActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Sorry...").setContentText("Your Balance is low than the transfer amount!").show();
                    } else {
                        postparameter = "{\"userid\":\"" + usermobno + "\",\"amount\":\"" + amount.getText().toString() + "\"}";
                        dialog = new ProgressDialog(AEPS_DMTActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                        dialog.setCancelable(false);
                        dialog.setMessage("Loading...");
                        dialog.show();
                        posturl = "https://payments.example/aepsmobile/cashbacktransfer.aspx";
                        Log.i("url", posturl);
                        Log.i("Parameter", postparameter);
                        new AepsDMTProcess().execute(posturl, postparameter);
                    }
                }
            }
        });
    }

    /**
     * Runs one post per execute call. The network call is made in doInBackground, and all UI work
     * is done in onPostExecute on the main thread.
     */
    private class AepsDMTProcess extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            url = params[0];
            parmtr = params[1];
            // The raw reply text is returned unchanged for onPostExecute to classify.
            return postobj.sendpost(url, parmtr);
        }


        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed before the reply is checked, so it closes whichever branch
            // is taken.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            Log.i("...result..", result);

            // A reply that contains "timefail" anywhere is treated as an unconfirmed transaction.
            // The user is told to check transactions and is sent back.
            if (result.contains("timefail")) {
                StringTokenizer st = new StringTokenizer(result, "|");
                st.nextToken();
                st.nextToken();

                Toast.makeText(AEPS_DMTActivity.this, "Please Check Transaction for Details", Toast.LENGTH_LONG).show();
                AEPS_DMTActivity.this.onBackPressed();

            } else if (result.equalsIgnoreCase("|N")) {
                Toast.makeText(AEPS_DMTActivity.this, "Invalid Credentials", Toast.LENGTH_LONG).show();
            } else {
                Log.e("response", result);
                if (result.equalsIgnoreCase("Invalid UserId")) {
                    new SweetAlertDialog(AEPS_DMTActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...").setContentText("Unable to Process. Please try again!").show();
                } else {


                    // Wrapping the reply in brackets turns a single JSON object into a one-element
                    // array. For example, {"Message":"Load Request Accepted","LoadRequestId":"42"}
                    // becomes [{...}] and is read back as element 0.
                    String jsonText = "[" + result + "]";


                    try {
                        JSONArray jsonArray = new JSONArray(jsonText);
                        Log.i("Json Lenngth", String.valueOf(jsonArray.length()));

                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                        // Both keys must be present. A valid object without either one gets the
                        // generic "Unable to Process" dialog.
                        if (jsonObject1.has("Message") && jsonObject1.has("LoadRequestId")) {
                            msg = jsonObject1.getString("Message");
                            reqid = jsonObject1.getString("LoadRequestId");
                            // Either accepted message counts as success, whichever endpoint was
                            // used. The request id is shown to the user.
                            if (msg.equalsIgnoreCase("Load Request Accepted") || msg.equalsIgnoreCase("CashbackLoad Request Accepted")) {
                                new SweetAlertDialog(AEPS_DMTActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Success..")
                                        .setContentText("Your request for balance transfer is accepted. Transaction I'd is: " + reqid +
                                                ". It will take upto two hours. Pls call 9000000000 for details.")
                                        .setConfirmText("Ok")
                                        .showCancelButton(false)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                // Leaving the screen only after the user confirms
                                                // keeps the success dialog visible until it is
                                                // acknowledged.
                                                AEPS_DMTActivity.this.onBackPressed();
                                            }
                                        })
                                        .show();
                            } else {
                                // Any other Message text is shown to the user as it was received.
                                new SweetAlertDialog(AEPS_DMTActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Failed...").setContentText(msg).show();
                            }
                        } else {
                            new SweetAlertDialog(AEPS_DMTActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Sorry...").setContentText("Unable to Process. Please try again!").show();
                        }

                    } catch (Exception ex) {
                        // Report the unparseable server response
                        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                        // Any exception in parsing sends the request body, endpoint and raw reply
                        // to the reporting API. The result is only logged, and a failed report is
                        // ignored.
                        apiInterface.ApiReport(parmtr, url, result).enqueue(new Callback<ServerResponse>() {
                            @Override
                            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                                if (response.isSuccessful()) {
                                    Log.e("server response", "success");
                                    ServerResponse serverResponse = response.body();
                                    Log.e("message", serverResponse.getMsg());
                                    Log.e("status", String.valueOf(serverResponse.getStatus()));
                                    // getStatus is a boolean. A true value only adds a log line
                                    // that the report was accepted.
                                    if (serverResponse.getStatus()) {
                                        Log.e("Uvapay", "success bug reported");
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Call<ServerResponse> call, Throwable t) {

                            }
                        });
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
