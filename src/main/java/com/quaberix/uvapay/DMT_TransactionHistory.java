/*
 * Fetches the money-transfer history as an encrypted text report and shows one row per line.
 * initUI encodes the request body in three steps and starts DMTHistoryProcess. Its onPostExecute
 * decrypts the reply, splits it on newlines into transactionList and refreshes the adapter. Every
 * row is a pipe-separated string that onItemClick and printReceipt read by field position. An
 * exception while handling the reply sends the request, URL and raw reply to a report endpoint.
 * BookTicket runs a separate GET through Ticketprocess and shows the text that comes back.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

/**
 * The user's money transfers; a row opens StatusModalsheet, which prints a receipt or raises a ticket here.
 */
public class DMT_TransactionHistory extends BaseActivity {

    /**
     * postobj sends the history POST and postobjget the ticket GET; both run only inside the
     * AsyncTasks' doInBackground.
     */
    SecureHttp sec = new SecureHttp();
    SharedPreferences mPrefs;
    /**
     * Read from the login preferences; a missing key gives an empty string, which is then sent to
     * the server as it is.
     */
    String usermobno, usersuniqid, usersname, sessionkey;
    String postparameter;
    HttpCustomPost postobj = new HttpCustomPost();
    HttpCustomGet postobjget = new HttpCustomGet();
    private ProgressDialog dialog, ticketdialog;
    /**
     * Set in doInBackground and read again in onPostExecute's catch block, so the error report
     * carries the latest history request.
     */
    String url1, parmtr1;
    RecyclerView recyclerView;
    private DMT_TransactionAdapter mAdapter;
    String posturl = "https://mobile.payportal.example/getdmtcdr.aspx";
    /**
     * Raw report lines, one per transaction. The list is shared with the adapter by reference and
     * refilled in place.
     */
    ArrayList<String> transactionList = new ArrayList<String>();
    TextView empty_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmt_refundreport);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersname = mPrefs.getString("username", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");

        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initUI() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        empty_text = (TextView) findViewById(R.id.empty_text);

        mAdapter = new DMT_TransactionAdapter(DMT_TransactionHistory.this, transactionList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListenerr(DMT_TransactionHistory.this, recyclerView, new RecyclerItemClickListenerr.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // bank|txnid|type|amount|time|status|accno
                String[] st = transactionList.get(position).split("\\|", -1);
                // split with limit -1 keeps trailing empty fields, so a line ending in an empty
                // account number still gives seven entries. A line needs at least six pipes for
                // st[6] to exist.
                String bank = st[0];
                String tid = st[1];
                String type = st[2];
                String amount = st[3];
                String time = st[4];
                String status = st[5];
                String accno = st[6];

                // The position is passed as text next to the transaction id; these are the two
                // values that printReceipt and BookTicket take.
                StatusModalsheet sheet = StatusModalsheet.newInstance(type, accno, bank, amount, time, status, tid,
                        String.valueOf(position), null);
                sheet.show(getSupportFragmentManager(), sheet.getTag());
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // Plain form body; the session key is sent together with the user ids.
        postparameter = "username=" + usermobno + "&uniqueid=" + usersuniqid + "&skey=" + sessionkey;

        // Order matters: sec.reversestring first, then sec.base64encryp with the result trimmed,
        // then AES. The reply comes back under AES alone, which is why onPostExecute decrypts it
        // only once.
        String enc = sec.reversestring(postparameter);
        String base64string = sec.base64encryp(enc).trim();
        AES.encrypt(base64string);
        // Read from the static field right after encrypt on this thread, so it holds this call's
        // result, or "" if encryption failed.
        postparameter = AES.getEncryptedString();

        dialog = new ProgressDialog(DMT_TransactionHistory.this, ProgressDialog.THEME_HOLO_LIGHT);
        // Cancelable, so the user can dismiss it while loading. onPostExecute dismisses it only if
        // it is still showing.
        dialog.setCancelable(true);
        dialog.setMessage("Loading Transactions...");
        dialog.show();

        // The POST runs off the main thread in doInBackground. Its result, which may be null, is
        // handled on the main thread in onPostExecute.
        new DMTHistoryProcess().execute(posturl, postparameter);
    }

    /** Shares the row's receipt as text, so any print or messaging app can take it. */
    public void printReceipt(int position) {
        // Same field order as the item click. The receipt also names the agent, using the name and
        // mobile number stored in preferences.
        String[] st = transactionList.get(position).split("\\|", -1);
        String receipt = "Money Transfer Receipt"
                + "\nBank: " + st[0]
                + "\nTransaction ID: " + st[1]
                + "\nType: " + st[2]
                + "\nAmount: Rs " + st[3]
                + "\nDate: " + st[4]
                + "\nStatus: " + st[5]
                + "\nAccount No: " + st[6]
                + "\nAgent: " + usersname + " (" + usermobno + ")";

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Transaction Receipt");
        share.putExtra(Intent.EXTRA_TEXT, receipt);
        startActivity(Intent.createChooser(share, "Print Receipt"));
    }

    /** Raises a complaint ticket on the transaction by the BCT SMS command and shows the answer. */
    public void BookTicket(String tid) {
        // tid and the mobile number are URL-encoded, so a space or "&" in either value cannot
        // split the query.
        String ticketurl = "https://sms.payportal.example/inbox.aspx?message=BCT*" + encodeParam(tid) + "&mobile=" + encodeParam(usermobno) + "&code=9199999999";

        ticketdialog = new ProgressDialog(DMT_TransactionHistory.this, ProgressDialog.THEME_HOLO_LIGHT);
        ticketdialog.setCancelable(true);
        ticketdialog.setMessage("Booking Your Ticket...");
        ticketdialog.show();

        new Ticketprocess().execute(ticketurl);
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch path turns an impossible
     * checked exception into an unchecked one.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private class DMTHistoryProcess extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            url1 = params[0];
            parmtr1 = params[1];
            return postobj.sendpost(url1, parmtr1);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result from sendpost is treated as no connection, and the empty text is
                // shown.
                if (result == null) {
                    new SweetAlertDialog(DMT_TransactionHistory.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Kindly Check your Internet Connection!")
                            .show();
                    recyclerView.setVisibility(View.GONE);
                    empty_text.setVisibility(View.VISIBLE);
                } else if (result.contains("timefail")) {
                    Toast.makeText(DMT_TransactionHistory.this, "Failed. Please Contact Admin", Toast.LENGTH_LONG).show();
                    recyclerView.setVisibility(View.GONE);
                    empty_text.setVisibility(View.VISIBLE);
                } else {
                    // decrypt returns "" on failure; that matches neither the fail marker nor any
                    // line, so no rows are added.
                    AES.decrypt(result);
                    String history = AES.getDecryptedString();

                    // Cleared before refilling, so loading again does not duplicate rows.
                    transactionList.clear();
                    // Only an exact match with this marker counts as no data; every other reply is
                    // split into rows.
                    if (history.equals("Transaction Fail")) {
                        new SweetAlertDialog(DMT_TransactionHistory.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Sorry...")
                                .setContentText("No Transaction Available!")
                                .show();
                        recyclerView.setVisibility(View.GONE);
                        empty_text.setVisibility(View.VISIBLE);
                    } else {
                        // StringTokenizer skips empty tokens, so blank lines and a trailing
                        // newline add no rows.
                        StringTokenizer stringTokenizer = new StringTokenizer(history, "\n");
                        while (stringTokenizer.hasMoreTokens()) {
                            transactionList.add(stringTokenizer.nextToken());
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        empty_text.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                Log.e("exception", String.valueOf(e));
                // Sends the request body, URL and raw reply that caused the exception; the
                // report's outcome is only logged.
                Call<ServerResponse> call = ApiClient.getClient().create(ApiInterface.class).ApiReport(parmtr1, url1, result);
                call.enqueue(new Callback<ServerResponse>() {
                    @Override
                    public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                        if (response.isSuccessful()) {
                            ServerResponse responser = response.body();
                            Log.e("message", responser.getMsg());
                            Log.e("status", String.valueOf(responser.getStatus()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ServerResponse> call, Throwable t) {

                    }
                });
            }

            // Placed after the try and catch, so it runs after every branch, the exception path
            // included.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private class Ticketprocess extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Whatever text the GET returns is shown as it is, inside the success dialog.
            return postobjget.callWebService(params[0]);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String ticketstatus) {
            super.onPostExecute(ticketstatus);
            ticketdialog.dismiss();
            new SweetAlertDialog(DMT_TransactionHistory.this, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Success..!")
                    .setContentText(ticketstatus)
                    .show();
        }
    }
}
