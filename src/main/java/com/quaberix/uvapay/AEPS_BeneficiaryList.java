/*
 * Lets the user pick a saved payout beneficiary and hands the choice back to the caller. onCreate
 * reads the user id from preferences. initUI binds a RecyclerView to the shared beneflist and
 * starts an asynchronous fetch. The Retrofit callback refills that list and switches between the
 * list and the empty-text view. Tapping a row returns the row's name, email, contact, IFSC code
 * and account number with RESULT_OK, then finishes.
 */
package com.quaberix.uvapay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AEPS_BeneficiaryList extends AppCompatActivity {

    String usersuniqid;
    public ProgressDialog dialog;
    SharedPreferences mPrefs;
    TextView empty_text;
    /**
     * The adapter is given this same list object. The callback changes it in place with
     * clear/addAll, so notifyDataSetChanged can show the new rows without building a new adapter.
     */
    private ArrayList<PayoutBenefResponse.DataBlock> beneflist = new ArrayList<PayoutBenefResponse.DataBlock>();
    BeneficiaryAdapter mAdapter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_benef_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Context context = getApplicationContext();
        mPrefs = context.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        // If the preference is absent, the request is sent with an empty id.
        usersuniqid = mPrefs.getString("useruniqueid", "");
        initUI();
    }

    private void initUI() {
        empty_text = (TextView) findViewById(R.id.empty_text);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new BeneficiaryAdapter(AEPS_BeneficiaryList.this, beneflist);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(AEPS_BeneficiaryList.this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The request is only queued here. The touch listener below is attached at once, while the
        // list may still be empty until the callback fills it.
        beneficiaryList();

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListenerr(AEPS_BeneficiaryList.this, recyclerView, new RecyclerItemClickListenerr.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The extra keys cust_name, email, mob_no, ifsc_code and account_number are what
                // the calling activity must read from the result intent.
                Intent intent = new Intent();
                intent.putExtra("cust_name",beneflist.get(position).getName());
                intent.putExtra("email",beneflist.get(position).getEmail());
                intent.putExtra("mob_no",beneflist.get(position).getContact());
                intent.putExtra("ifsc_code",beneflist.get(position).getIfsc_code());
                intent.putExtra("account_number",beneflist.get(position).getAccount_number());
                // RESULT_OK is delivered only when a row is tapped. Back or up returns the default
                // canceled result with no data.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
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

    private void beneficiaryList() {
        // The dialog can be cancelled, so the user can dismiss it while the request is still
        // running. The callbacks check isShowing before dismissing.
        dialog = new ProgressDialog(AEPS_BeneficiaryList.this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setCancelable(true);
        dialog.setMessage("Processing...");
        dialog.show();
        ApiInterface apiInterface = ApiClient.getLoadNodeUrl().create(ApiInterface.class);
        apiInterface.getPayoutBeneficiaryList(usersuniqid).enqueue(new Callback<PayoutBenefResponse>() {
            @Override
            public void onResponse(Call<PayoutBenefResponse> call, Response<PayoutBenefResponse> response) {
                // The dialog is dismissed first on every response path, success or not.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                PayoutBenefResponse payoutBenefResponse = response.body();
                if (response.isSuccessful()) {

                    // Clearing first means a repeat fetch replaces the rows instead of adding them
                    // after the old ones.
                    beneflist.clear();
                    beneflist.addAll(payoutBenefResponse.getData_block());
                    // An empty list hides the RecyclerView and shows the empty text. The adapter
                    // is notified only when there are rows to show.
                    if (beneflist.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        empty_text.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        empty_text.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An unsuccessful HTTP status is handled like an empty list.
                    recyclerView.setVisibility(View.GONE);
                    empty_text.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<PayoutBenefResponse> call, Throwable t) {
                // On a network or conversion failure only a log line is written. The user sees the
                // empty text.
                Log.e("failure", "api call failed");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                recyclerView.setVisibility(View.GONE);
                empty_text.setVisibility(View.VISIBLE);
            }
        });
    }
}
