/*
 * Both date buttons start at today, and picking either date fetches the report again at once. The
 * report is posted on a background task, and its XML records are copied into reportList, the same
 * list the adapter was given, before notifyDataSetChanged. Each row is a map keyed by the
 * adapter's tag constants, which also name the XML tags read from each record. printReceipt and
 * riseTicket take a position into reportList. Tickets are booked by a GET to a separate inbox
 * service, and its reply text is shown as is.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Recharge and bill transactions of the agent between two dates. A row's print icon shares its
 * receipt; tapping the row books a complaint ticket for its transaction id.
 */
public class Report_History extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    private Report_HistoryAdapter mAdapter;
    RecyclerView recyclerView;
    TextView empty_text;
    Button to_date, from_date;
    String usermobno, sessionkey, usersuniqid;
    SharedPreferences mPrefs;
    HttpCustomPost postobj = new HttpCustomPost();
    HttpCustomGet postobjget = new HttpCustomGet();
    String posturl = "https://anew.rechargehub.example/rechargereport.aspx";
    /**
     * The adapter holds this exact list, so it must be changed in place with clear and add, never
     * reassigned, or the view keeps showing the old rows.
     */
    private ArrayList<HashMap<String, String>> reportList = new ArrayList<>();
    private ProgressDialog dialog, ticketdialog;
    private DatePickerDialog dpd;
    /**
     * Set by whichever date button opened the picker. onDateSet reads it to decide which button
     * gets the new date.
     */
    Boolean is_fromdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        initUI();
    }

    private void initUI() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        empty_text = (TextView) findViewById(R.id.empty_text);
        to_date = (Button) findViewById(R.id.to_date);
        from_date = (Button) findViewById(R.id.from_date);
        mAdapter = new Report_HistoryAdapter(this, reportList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_fromdate = true;
                showCalendar();
            }
        });
        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_fromdate = false;
                showCalendar();
            }
        });
        // Same yyyy-MM-dd form that onDateSet writes, so the server always gets one date format.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        from_date.setText(today);
        to_date.setText(today);
        getReportData();
    }

    private void showCalendar() {
        Calendar now = Calendar.getInstance();
        // One dialog is reused. initialize resets its callback and date, so the picker always
        // opens on today rather than on the date shown on the button.
        if (dpd == null) {
            dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        } else {
            dpd.initialize(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        }
        dpd.dismissOnPause(true);
        // Future dates can't be picked.
        dpd.setMaxDate(now);
        dpd.setAccentColor(Color.parseColor("#a97e49"));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker's month is zero-based, so month 0, day 5 is written as -01-05 after the year.
        String date = String.format(Locale.ROOT, "%d-%02d-%02d", year, month + 1, day);
        if (is_fromdate) {
            from_date.setText(date);
        } else {
            to_date.setText(date);
        }
        // Every date change fetches again, so changing both dates sends two requests.
        getReportData();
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

    private void getReportData() {
        dialog = new ProgressDialog(Report_History.this, ProgressDialog.THEME_HOLO_LIGHT);
        // Cancelable, so the user can dismiss it while the request still runs. onPostExecute
        // checks isShowing for that reason.
        dialog.setCancelable(true);
        dialog.setMessage("Loading Transactions...");
        dialog.show();
        // The dates are read from the button labels, so whatever the labels show is what gets
        // sent.
        String postparameter = "username=" + usermobno + "&uniqueid=" + usersuniqid + "&fromdate=" + from_date.getText().toString()
                + "&todate=" + to_date.getText().toString() + "&skey=" + sessionkey;
        new ReportProcess().execute(posturl, postparameter);
    }

    /** Shares the row's receipt as text, e.g. with a printing or messaging app. */
    public void printReceipt(int position) {
        // position must be a valid index into reportList, or get throws.
        HashMap<String, String> txn = reportList.get(position);
        // Tags missing from a record were stored as "", so those receipt lines print empty rather
        // than "null".
        String receipt = "Transaction Receipt"
                + "\nTransaction ID: " + txn.get(Report_HistoryAdapter.TRNSID)
                + "\nService: " + txn.get(Report_HistoryAdapter.RGN)
                + "\nNumber: " + txn.get(Report_HistoryAdapter.MBLE)
                + "\nAmount: Rs " + txn.get(Report_HistoryAdapter.AMNT)
                + "\nDate: " + txn.get(Report_HistoryAdapter.DTE_TIME)
                + "\nStatus: " + txn.get(Report_HistoryAdapter.RSLT);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Receipt " + txn.get(Report_HistoryAdapter.TRNSID));
        share.putExtra(Intent.EXTRA_TEXT, receipt);
        startActivity(Intent.createChooser(share, "Print Receipt"));
    }

    public void riseTicket(int position) {
        // Read now and held as final, so the confirm listener uses this row's id even if the list
        // changes before the user answers.
        final String tid = reportList.get(position).get(Report_HistoryAdapter.TRNSID);
        new SweetAlertDialog(Report_History.this, SweetAlertDialog.WARNING_TYPE)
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
                        // The transaction id and mobile number are URL-encoded because they go
                        // into a query string. The prefix and code are sent unchanged.
                        String ticketurl = "https://sms.payportal.example/inbox.aspx?message=BCT*" + encodeParam(tid) + "&mobile=" + encodeParam(usermobno) + "&code=9199999999";
                        ticketdialog = new ProgressDialog(Report_History.this, ProgressDialog.THEME_HOLO_LIGHT);
                        ticketdialog.setCancelable(true);
                        ticketdialog.setMessage("Booking Your Ticket...");
                        ticketdialog.show();
                        new Ticketprocess().execute(ticketurl);
                    }
                })
                .show();
    }

    private static String encodeParam(String value) {
        try {
            // Every Java platform must support UTF-8, so the checked exception can't occur in
            // practice and is wrapped as unchecked.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private class ReportProcess extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return postobj.sendpost(params[0], params[1]);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Log.i("report response", String.valueOf(result));
            // Cleared before either branch, so a failed fetch shows the empty state instead of
            // rows from an earlier date range.
            reportList.clear();
            if (result != null && result.contains("timefail")) {
                StringTokenizer stringTokenizer = new StringTokenizer(result, "|");
                stringTokenizer.nextToken();
                Toast.makeText(Report_History.this, stringTokenizer.nextToken(), Toast.LENGTH_LONG).show();
            } else if (result != null && result.contains("<" + Report_HistoryAdapter.TITLE + ">")) {
                Document doc = postobj.getDomElement(result);
                NodeList nl = doc.getElementsByTagName(Report_HistoryAdapter.TITLE);
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    HashMap<String, String> txn = new HashMap<>();
                    // Every row map gets all eight keys. An absent tag gives "".
                    for (String key : new String[]{Report_HistoryAdapter.RGN, Report_HistoryAdapter.MBLE, Report_HistoryAdapter.AMNT,
                            Report_HistoryAdapter.TRNSID, Report_HistoryAdapter.DTE_TIME, Report_HistoryAdapter.RSLT,
                            Report_HistoryAdapter.BANKNAME, Report_HistoryAdapter.BENENAME}) {
                        txn.put(key, postobj.getValue(e, key));
                    }
                    reportList.add(txn);
                }
            }
            // The list and the empty text are shown in turn, never both.
            recyclerView.setVisibility(reportList.isEmpty() ? View.GONE : View.VISIBLE);
            empty_text.setVisibility(reportList.isEmpty() ? View.VISIBLE : View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    private class Ticketprocess extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // HttpCustomGet's reply is returned unchanged for display.
            return postobjget.callWebService(params[0]);
        }

        @Override
        protected void onPostExecute(String ticketstatus) {
            super.onPostExecute(ticketstatus);
            ticketdialog.dismiss();
            // The success dialog appears for every reply. Only the service's text tells the user
            // the real outcome.
            new SweetAlertDialog(Report_History.this, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Success..!")
                    .setContentText(ticketstatus)
                    .show();
        }
    }
}
