/*
 * Shows the signed-in user's refund transaction report and lets the user raise a ticket against
 * one of its entries. initUI encodes the user's session fields and posts them on a background
 * task. DMTReundHistoryProcess decrypts the reply, splits it into one line per transaction into
 * refundList and refreshes the list. Tapping a row starts a chain: the row's transaction id goes
 * to Transactionstatus, whose reply supplies the id for the ticket dialog, and a confirmed ticket
 * runs Ticketprocess. When decrypting or parsing a reply throws, the request URL, body and raw
 * reply are reported through ApiClient.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DMT_RefundReport extends BaseActivity {

    /**
     * Used only on the history request body, for reversing the string and then base64-encoding it
     * before the AES step.
     */
    SecureHttp sec = new SecureHttp();
    SharedPreferences mPrefs;
    /**
     * Read once in onCreate from "myAppPrefs"; any key that is absent becomes an empty string
     * rather than null.
     */
    String usermobno, usersuniqid, usersname, sessionkey;
    String postparameter, statuspostparameter;
    HttpCustomPost postobj = new HttpCustomPost();
    HttpCustomGet postobjget = new HttpCustomGet();
    private ProgressDialog dialog, statusdialog, ticketdialog;
    /**
     * The background tasks write url/url1 in doInBackground, and onPostExecute reads them later to
     * build the error report, so each field holds the most recent request of its task.
     */
    String url, url1, url2;
    RecyclerView recyclerView;
    private DMT_RefundAdapter mAdapter;
    String posturl = "https://mobile.payportal.example/getdmtcdrrefund.aspx";
    String statusposturl = "https://mobile.payportal.example/cdr_status.aspx";
    /**
     * Each entry is one raw pipe-separated report line. The list is cleared and refilled in place
     * and never reassigned, and tap positions index into it directly.
     */
    ArrayList<String> refundList = new ArrayList<String>();
    /**
     * parmtr1 and parmtr hold the request bodies that go into the error reports, paired with url1
     * and url.
     */
    String parmtr, parmtr1, parmtr2;
    TextView empty_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmt_refundreport);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPrefs = getApplicationContext().getSharedPreferences(
                "myAppPrefs", MODE_PRIVATE);
        usersname = mPrefs.getString("username", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");

        initUI();

        // With LENGTH_INDEFINITE the hint stays on screen until the user taps "Dismiss". A
        // Snackbar action closes the bar by itself, so the empty listener is enough.
        Snackbar.make(findViewById(android.R.id.content), "Click on Transaction to Generate Ticket", Snackbar.LENGTH_INDEFINITE)
                .setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The Up arrow acts like the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    private void initUI() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        empty_text = (TextView) findViewById(R.id.empty_text);

        mAdapter = new DMT_RefundAdapter(DMT_RefundReport.this, refundList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(mAdapter);

        // The click position is used as an index into refundList, so rows must stay in the same
        // order as the list.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListenerr(DMT_RefundReport.this, recyclerView, new RecyclerItemClickListenerr.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                String cdrdetails = refundList.get(position);

                // the second field of a report line is the transaction id
                String tid = cdrdetails.split("\\|", -1)[1];

                // Unlike the history request, this body is sent as plain form fields, and only tid
                // is URL-encoded.
                statuspostparameter = "username=" + usermobno + "&uniqueid=" + usersuniqid + "&tid=" + encodeParam(tid) + "&skey=" + sessionkey;

                // Not cancelable, so the user cannot start a second status lookup while one is
                // running. It is dismissed in Transactionstatus.onPostExecute.
                statusdialog = new ProgressDialog(DMT_RefundReport.this, ProgressDialog.THEME_HOLO_LIGHT);
                statusdialog.setCancelable(false);
                statusdialog.setMessage("Loading...");
                statusdialog.show();

                new Transactionstatus().execute(statusposturl, statuspostparameter);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // initUI runs once from onCreate, so the report loads one time per activity creation.
        postparameter = "username=" + usermobno + "&uniqueid=" + usersuniqid + "&skey=" + sessionkey;

        // The steps must run in this order: reverse, then base64, then trim, then AES. The
        // encrypted body can only be read through getEncryptedString after encrypt has been
        // called.
        String enc = sec.reversestring(postparameter);
        String enc1 = sec.base64encryp(enc);
        String base64string = enc1.trim();
        AES.encrypt(base64string);
        postparameter = AES.getEncryptedString();
        Log.i("parameter", postparameter);

        dialog = new ProgressDialog(DMT_RefundReport.this, ProgressDialog.THEME_HOLO_LIGHT);
        // Unlike statusdialog, this one can be cancelled. That only hides it; the request keeps
        // running, and onPostExecute checks isShowing before dismissing.
        dialog.setCancelable(true);
        dialog.setMessage("Loading Transactions...");
        dialog.show();

        new DMTReundHistoryProcess().execute(posturl, postparameter);


    }

    /**
     * URLEncoder escapes reserved characters, for example "T 1/2" becomes "T+1%2F2". UTF-8 is
     * always supported on Java, so the wrapped exception is not expected.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private class DMTReundHistoryProcess extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            // These are stored in fields so that the catch block in onPostExecute can report them.
            url1 = params[0];
            parmtr1 = params[1];
            Log.e("calling url", url1);
            Log.e("parameter", parmtr1);
            return postobj.sendpost(url1, parmtr1);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("Server Response", String.valueOf(result));
                // A null result is treated as a connection failure, and the list is swapped for
                // the empty-state text.
                if (result == null) {
                    new SweetAlertDialog(DMT_RefundReport.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Kindly Check your Internet Connection!")
                            .show();
                    recyclerView.setVisibility(View.GONE);
                    empty_text.setVisibility(View.VISIBLE);
                } else if (result.contains("timefail")) {
                    StringTokenizer stringTokenizer = new StringTokenizer(result,"|");
                    stringTokenizer.nextToken();
                    stringTokenizer.nextToken();
                    Toast.makeText(DMT_RefundReport.this, "Failed. Please Contact Admin", Toast.LENGTH_LONG).show();
                    recyclerView.setVisibility(View.GONE);
                    empty_text.setVisibility(View.VISIBLE);
                }else {

                    AES.decrypt(result);

                    String ticketresult = AES.getDecryptedString();

                    Log.i("AES Decrypt response", ticketresult);
                    // Cleared before the reply is inspected, so a "Transaction Fail" reply leaves
                    // an empty list.
                    refundList.clear();
                    if (ticketresult.equals("Transaction Fail")) {


                        new SweetAlertDialog(DMT_RefundReport.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Sorry...")
                                .setContentText("No Transaction Available!")
                                .show();

                        recyclerView.setVisibility(View.GONE);
                        empty_text.setVisibility(View.VISIBLE);
                    } else {
                        // StringTokenizer skips empty tokens, so "a\nb\n\nc" gives three entries
                        // and blank lines never become rows.
                        StringTokenizer stringTokenizer = new StringTokenizer(ticketresult, "\n");
                        while (stringTokenizer.hasMoreElements()) {

                            refundList.add(String.valueOf(stringTokenizer.nextElement()));

                        }
                        Log.i("size", String.valueOf(refundList.size()));

                        recyclerView.setVisibility(View.VISIBLE);
                        empty_text.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                Log.e("exception", String.valueOf(e));

                // Any exception from decrypting or tokenizing lands here. The body, the URL and
                // the raw reply are sent for reporting, and the outcome is only logged.
                Call<ServerResponse> call = ApiClient.getClient().create(ApiInterface.class).ApiReport(parmtr1, url1, result);
                call.enqueue(new Callback<ServerResponse>() {
                    @Override
                    public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                        if (response.isSuccessful()) {
                            Log.e("server response", "success");
                            ServerResponse responser = response.body();
                            Log.e("message", responser.getMsg());
                            Log.e("status", String.valueOf(responser.getStatus()));
                            if (responser.getStatus()) {
                                Log.e("Uvapay", "success bug reported");
                            }


                        }
                    }

                    @Override
                    public void onFailure(Call<ServerResponse> call, Throwable t) {

                    }
                });
            }

            // This runs after every branch, including the catch, so the loading dialog closes
            // whatever the reply was.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }


    private class Transactionstatus extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            // These are kept in fields so the catch in onPostExecute can send them with the error
            // report.
            url = params[0];
            parmtr = params[1];

            return postobj.sendpost(url, parmtr);
        }

        @Override

        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            Log.i("transaction status res", status);

            if (statusdialog.isShowing()) {
                statusdialog.dismiss();
            }

            // Replies are matched in order: "timefail" anywhere in the text, then exact matches,
            // ignoring case, for "Transaction Failed" and "N". Any other reply is parsed as a
            // pipe-separated record.
            if (status.contains("timefail") || status.equalsIgnoreCase("Transaction Failed")) {

                Toast.makeText(DMT_RefundReport.this, "Failed. Please Contact Admin", Toast.LENGTH_SHORT).show();
            } else if (status.equalsIgnoreCase("N")) {
                Toast.makeText(DMT_RefundReport.this, "Invalid Ticket ID", Toast.LENGTH_SHORT).show();

            } else {
                try {
                    // The seventh field is the id used for the ticket. For example,
                    // "a|b|c|d|e|f|TK9" gives "TK9". A reply with fewer than seven fields throws
                    // and goes to the report below.
                    final String tid = status.split("\\|", -1)[6];

                    new SweetAlertDialog(DMT_RefundReport.this, SweetAlertDialog.WARNING_TYPE)
                            .setContentText("Do You need to book Ticket For this Transaction...?")
                            .setCancelText("No")
                            .setConfirmText("Yes")
                            .setTitleText("Ticket Raising")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {

                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {

                                    sweetAlertDialog.dismiss();

                                    // tid and the mobile number are URL-encoded, so a value with
                                    // '&' or a space cannot break the query string.
                                    String ticketurl = "https://sms.payportal.example/inbox.aspx?message=BCT*" + encodeParam(tid) + "&mobile=" + encodeParam(usermobno) + "&code=9199999999";

                                    Log.i("ticketurl", ticketurl);
                                    ticketdialog = new ProgressDialog(DMT_RefundReport.this, ProgressDialog.THEME_HOLO_LIGHT);
                                    ticketdialog.setCancelable(true);
                                    ticketdialog.setMessage("Booking Your Ticket...");
                                    ticketdialog.show();

                                    // Ticketprocess dismisses ticketdialog and shows the server's
                                    // reply text as the success message.
                                    new Ticketprocess().execute(ticketurl);


                                }
                            })
                            .show();
                }catch (Exception e){
                    // Reached only when parsing the status record throws, for example because it
                    // has too few fields. It reports the status request body, its URL and the
                    // reply.
                    Call<ServerResponse> call = ApiClient.getClient().create(ApiInterface.class).ApiReport(parmtr, url,status);
                    call.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if (response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse responser = response.body();
                                Log.e("message", responser.getMsg());
                                Log.e("status", String.valueOf(responser.getStatus()));
                                if (responser.getStatus()) {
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


    private class Ticketprocess extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            // A GET to the ticket URL, which already carries all parameters in its query string.
            return postobjget.callWebService(params[0]);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String ticketstatus) {
            super.onPostExecute(ticketstatus);
            // Called without an isShowing check, so the dialog is dismissed even if the user
            // cancelled it earlier.
            ticketdialog.dismiss();
            Log.i("transaction status res", ticketstatus);
            new SweetAlertDialog(DMT_RefundReport.this, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Success..!")
                    .setContentText(ticketstatus)
                    .show();


        }
    }
}
