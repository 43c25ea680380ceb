/*
 * Lists the user's AEPS transactions and can turn any one of them into a shareable text receipt.
 * initUI binds the adapter to aepsList, the one list shared with the adapter, and then getHistory
 * fetches rows from the load-node server. Both callbacks end in showList, so the empty text
 * replaces the list whenever nothing loads, whatever the cause. printReceipt is public so the
 * adapter can call it with a row position.
 */
package com.quaberix.uvapay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AEPS_History extends BaseActivity {
    RecyclerView recyclerView;
    TextView empty_text;
    SharedPreferences mPrefs;
    String usersuniqid;
    /**
     * Handed to the adapter by reference and only cleared and refilled in place, never replaced,
     * so notifyDataSetChanged shows the new rows.
     */
    private ArrayList<AEPS> aepsList = new ArrayList<>();
    private AEPS_HistoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersuniqid = mPrefs.getString("useruniqueid", "");
        initUI();
    }

    private void initUI() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        empty_text = (TextView) findViewById(R.id.empty_text);
        // The adapter receives this activity as well as the list, which lets a row call back into
        // printReceipt.
        mAdapter = new AEPS_HistoryAdapter(this, aepsList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        getHistory();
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

    private void getHistory() {
        final ProgressDialog mProgressDialog = new ProgressDialog(AEPS_History.this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();
        ApiInterface apiService = ApiClient.getLoadNodeUrl().create(ApiInterface.class);
        apiService.getAepsHistory(usersuniqid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Cleared before parsing, so a failed, false-status or malformed reply leaves no
                // stale rows from an earlier load.
                aepsList.clear();
                try {
                    if (response.isSuccessful()) {
                        // Expects a JSON object with a boolean "status" and a "data" field holding
                        // a JSON array of AEPS rows. A parse error lands in the catch, which
                        // leaves the list empty.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getBoolean("status")) {
                            // The TypeToken carries the generic list type that Gson needs to build
                            // AEPS objects from the array; a "data" of "[]" adds nothing.
                            ArrayList<AEPS> rows = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<ArrayList<AEPS>>() { }.getType());
                            aepsList.addAll(rows);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showList();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("failure", "api call failed");
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                showList();
            }
        });
    }

    private void showList() {
        recyclerView.setVisibility(aepsList.size() > 0 ? View.VISIBLE : View.GONE);
        empty_text.setVisibility(aepsList.size() > 0 ? View.GONE : View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * position must be a valid index into aepsList. Type codes are mapped: "BE" becomes Balance
     * Enquiry, "CW" becomes Cash Withdrawal, and any other code is printed as it is.
     */
    public void printReceipt(int position) {
        AEPS m = aepsList.get(position);
        String type = m.getTrans_type().equalsIgnoreCase("BE") ? "Balance Enquiry" : m.getTrans_type().equalsIgnoreCase("CW") ? "Cash Withdrawal" : m.getTrans_type();
        // Status reads Success for "SU" or "successful" in any letter case, and Fail for every
        // other value. The transaction amount line is left out for balance enquiries.
        String receipt = "AEPS Receipt\nTransaction Type : " + type
                + "\nStatus : " + (m.getTrans_status().equalsIgnoreCase("SU") || m.getTrans_status().equalsIgnoreCase("successful") ? "Success" : "Fail")
                + "\nTransaction Id : " + m.getTrans_id()
                + "\nBank RRN : " + m.getBank_rnid()
                + (m.getTrans_type().equalsIgnoreCase("BE") ? "" : "\nTransaction Amount : Rs " + m.getTrans_amount())
                + "\nAccount Balance : Rs " + m.getResp_amount()
                + "\nAgent Id : " + m.getAgentid()
                + "\nDate : " + m.getTimestamp();
        // Sent as plain text through ACTION_SEND with a chooser, so the user picks the app that
        // prints or forwards the receipt.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "AEPS Receipt " + m.getTrans_id());
        intent.putExtra(Intent.EXTRA_TEXT, receipt);
        startActivity(Intent.createChooser(intent, "Print Receipt"));
    }
}
