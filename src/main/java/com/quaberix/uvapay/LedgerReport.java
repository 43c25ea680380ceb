/*
 * Shows the user's ledger entries between two dates picked on two buttons, loading them from the
 * server into a RecyclerView. Setup writes today's date into both buttons and fetches at once.
 * Each later pick writes into whichever button opened the shared picker and fetches again. The
 * button texts themselves are the request's date range. Fetched rows are copied into the one list
 * the adapter was built with, so that list must be refilled in place. A blank message replaces the
 * list when the server returns no rows, an error status or an unreadable body.
 */
package com.quaberix.uvapay;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LedgerReport extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    private LedgerAdapter mAdapter;
    RecyclerView recyclerView;
    TextView empty_text;
    Button to_date, from_date;
    String usermobno;
    String sessionkey, usersuniqid;
    SharedPreferences mPrefs;
    /**
     * Backing list handed to the adapter in initUI; getLedgerData clears and refills this same
     * object, so assigning a new list here would leave the adapter showing stale rows.
     */
    private ArrayList<LedgerResponse.DataBlock> ledgerList = new ArrayList<>();
    /**
     * Created on first use in showCalendar and re-initialized on later opens, so one picker
     * instance serves both date buttons.
     */
    private DatePickerDialog dpd;
    /**
     * Set by the button click just before the picker opens; onDateSet reads it to decide which
     * button gets the chosen date.
     */
    Boolean is_fromdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing key yields an empty string; of these three values, only the unique id is sent
        // with the ledger request.
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        initUI();
    }

    private void initUI() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        empty_text = (TextView) findViewById(R.id.empty_text);
        to_date=(Button)findViewById(R.id.to_date);
        from_date=(Button)findViewById(R.id.from_date);
        mAdapter = new LedgerAdapter(this, ledgerList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(mAdapter);
        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_fromdate=true;
                showCalendar();
            }
        });
        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_fromdate=false;
                showCalendar();
            }
        });
        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);

        // Same yyyy-MM-dd shape that onDateSet builds, so the server always receives the range in
        // one format.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String today = df.format(c);
        from_date.setText(today);
        to_date.setText(today);
        getLedgerData();
    }
    private void showCalendar() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // The picker always opens on today's date, not on the date already shown on the button.
        if (dpd == null) {
            dpd = DatePickerDialog.newInstance(
                    this,
                    year,
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );
        }
        else {
            dpd.initialize(
                    this,
                    year,
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );
        }
        // dismissOnPause closes the dialog when the activity pauses, and setMaxDate(now) keeps any
        // day after today from being picked.
        dpd.dismissOnPause(true);
        dpd.setMaxDate(now);
        dpd.setAccentColor(Color.parseColor("#a97e49"));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker's month is zero-based and the output needs two digits for month and day, e.g.
        // month index 2 and day 7 become "03" and "07", while month index 10 and day 25 become
        // "11" and "25".
        String monthString, dayString;
        // month is zero-based
        if (month + 1 < 10)

            monthString = "0" + (month + 1);
        else
            monthString = String.valueOf(month + 1);

        if (day < 10)
            dayString = "0" + day;
        else
            dayString = String.valueOf(day);
        if (is_fromdate) {
            from_date.setText(year + "-" + monthString + "-" + dayString);
        }
        else {
            to_date.setText(year + "-" + monthString + "-" + dayString);
        }
        // Refetches only when neither button still shows the FROM DATE or TO DATE label, compared
        // ignoring case; since initUI writes today's date into both, every pick after setup passes
        // and reloads the list.
        if(!from_date.getText().toString().equalsIgnoreCase("FROM DATE") && !to_date.getText().toString().equalsIgnoreCase("TO DATE")){
            getLedgerData();
        }


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow behaves like the back key.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getLedgerData() {
        // A new dialog per call, captured by the callbacks below, so each request dismisses only
        // its own spinner.
        final ProgressDialog mProgressDialog = new ProgressDialog(LedgerReport.this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();

        ApiInterface apiService = ApiClient.getLoadNodeUrl().create(ApiInterface.class);
        // The range comes straight from the button texts, so whatever they show at this moment, in
        // yyyy-MM-dd form, is what the server receives alongside the user's unique id.
        Call<LedgerResponse> call = apiService.getUserLedger(usersuniqid,from_date.getText().toString(),to_date.getText().toString());
        // Runs asynchronously; on Android, Retrofit delivers both callbacks on the main thread,
        // which is why they can touch views directly.
        call.enqueue(new Callback<LedgerResponse>() {
            @Override
            public void onResponse(Call<LedgerResponse> call, Response<LedgerResponse> response) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Log.e("response", String.valueOf(response));
                try {
                    Log.e("Response body",String.valueOf(response.body()));
                    if(response.isSuccessful()) {
                        LedgerResponse ledger = response.body();
                        Log.e("message", ledger.getMsg());
                        Log.e("status", String.valueOf(ledger.getStatus()));
                        // Refill in place so the adapter, which holds this same list, sees the new
                        // rows.
                        ledgerList.clear();
                        ledgerList.addAll(ledger.getData_block());
                        // An empty data array swaps the RecyclerView for the empty message.
                        if(ledgerList.size()>0){
                            recyclerView.setVisibility(View.VISIBLE);
                            empty_text.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                        }
                        else {
                            recyclerView.setVisibility(View.GONE);
                            empty_text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        // A non-2xx HTTP status shows the empty message plus a server error
                        // dialog.
                        recyclerView.setVisibility(View.GONE);
                        empty_text.setVisibility(View.VISIBLE);
                        new SweetAlertDialog(LedgerReport.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.failed))
                                .setContentText(getResources().getString(R.string.server_error))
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
                catch (Exception e) {
                    // Any exception while reading the body lands here, e.g. a missing data array
                    // makes addAll(null) throw, and the screen falls back to the empty message
                    // without a dialog.
                    e.printStackTrace();
                    recyclerView.setVisibility(View.GONE);
                    empty_text.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(Call<LedgerResponse> call, Throwable t) {
                // Network or conversion failure: the spinner closes and an error dialog appears,
                // but list visibility is left as it was after the last fetch.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Log.e("uvapay",t.getMessage());
                new SweetAlertDialog(LedgerReport.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getResources().getString(R.string.failed))
                        .setContentText(getResources().getString(R.string.server_error))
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
        });
    }
}
