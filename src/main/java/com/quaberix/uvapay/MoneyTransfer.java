/*
 * Hub screen for money transfer: it shows the wallet balance and opens the send, remitter,
 * beneficiary, load, history and refund screens. The transfer service's name and URL arrive as
 * intent extras. They set the toolbar title and are forwarded to each screen that needs them.
 * Balanceprocess posts the user's credentials to the credit endpoint on every onResume and on
 * pull-to-refresh, and stores the parsed balance in bal_amnt. onClick reads that stored value to
 * gate four actions behind a balance above 10. Until a fetch succeeds, the "00.00" start value
 * keeps them blocked.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class MoneyTransfer extends BaseActivity implements View.OnClickListener {
    LinearLayout add_money, create_remitter_layout, refund_report, send_money, transaction_history, create_benef_layout;
    TextView user_bal_main, last_synch_time;
    String postparameter, usermobno, usersuniqid, posturl, dmt_url, dmt_name;
    String balance_amnt = "00.00";
    /**
     * Endpoint that Balanceprocess queries for the wallet balance.
     */
    String posturl1 = "https://api.rechargehub.example/getcredit.aspx";
    HttpCustomPost postobj = new HttpCustomPost();
    private ProgressDialog dialog1;
    /**
     * Last balance parsed by Balanceprocess, kept as text. It is parsed to a double on every gated
     * click and stays unchanged when a fetch fails.
     */
    String bal_amnt = "00.00";
    SharedPreferences mPrefs;
    SwipeRefreshLayout swipe_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moneytransfer);

        initUI();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dmt_url = getIntent().getStringExtra("dmt_url");
        dmt_name = getIntent().getStringExtra("dmt_name");
        Log.e("dmt name", dmt_name);
        Log.e("dmt url", dmt_url);

        getSupportActionBar().setTitle(dmt_name);


    }

    private void initUI() {
        swipe_container = findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped at once because Balanceprocess shows its own
                // progress dialog.
                swipe_container.setRefreshing(false);
                // Credentials are read again from prefs on each pull, the same way onResume does.
                mPrefs = getSharedPreferences("myAppPrefs", MODE_PRIVATE);
                usermobno = mPrefs.getString("usermobno", "");
                usersuniqid = mPrefs.getString("useruniqueid", "");
                postparameter = "username=" + usermobno + "&uniqueid=" + usersuniqid;
                new Balanceprocess().execute(posturl1, postparameter);
            }
        });
        add_money = findViewById(R.id.add_money);
        add_money.setOnClickListener(this);

        create_remitter_layout = findViewById(R.id.create_remitter_layout);
        create_benef_layout = findViewById(R.id.create_benef_layout);
        create_benef_layout.setOnClickListener(this);
        create_remitter_layout.setOnClickListener(this);

        send_money = findViewById(R.id.send_money);
        send_money.setOnClickListener(this);
        refund_report = findViewById(R.id.refund_report);
        refund_report.setOnClickListener(this);
        transaction_history = findViewById(R.id.transaction_history);
        transaction_history.setOnClickListener(this);

        user_bal_main = findViewById(R.id.user_bal_main);
        last_synch_time = findViewById(R.id.last_synch_time);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on first show and every time the screen comes back to the front, so the balance and
        // sync time are refetched each time.
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usermobno = mPrefs.getString("usermobno", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        postparameter = "username=" + usermobno + "&uniqueid=" + usersuniqid;
        new Balanceprocess().execute(posturl1, postparameter);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dmt_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The charges screen gets the same service name and URL this screen received.
            case R.id.dmt_charges:
                Intent intent = new Intent(this, DMT_Charges.class);
                intent.putExtra("dmt_name", dmt_name);
                intent.putExtra("dmt_url", dmt_url);
                startActivity(intent);
                return true;
            case android.R.id.home:
            // Both the platform and the app home ids reopen MainActivity. CLEAR_TOP brings an
            // existing instance forward and clears the activities above it.
            case R.id.home:
                Intent intent2 = new Intent(this, MainActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_money:
                // The check is strictly greater than 10, so a balance of exactly 10.00 is refused.
                // bal_amnt is parsed on each click, and a non-numeric value throws
                // NumberFormatException.
                if (Double.parseDouble(bal_amnt) > 10) {
                    Intent intent = new Intent(this, SearchRemitter.class);
                    intent.putExtra("amount", "");
                    // from_activity marks this as the send entry. The beneficiary entry below
                    // opens the same screen with create_benef instead and passes no amount.
                    intent.putExtra("from_activity", "dmt");
                    intent.putExtra("dmt_url", dmt_url);
                    intent.putExtra("dmt_name", dmt_name);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Minimum Balance Not Available", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.create_remitter_layout:
                if (Double.parseDouble(bal_amnt) > 10) {
                    Intent intent2 = new Intent(this, CreateRemitter.class);
                    intent2.putExtra("dmt_name", dmt_name);
                    intent2.putExtra("dmt_url", dmt_url);
                    startActivity(intent2);
                } else {
                    Toast.makeText(this, "Minimum Balance Not Available", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.transaction_history:
                // The transaction history and refund report are not gated on balance.
                startActivity(new Intent(this, DMT_TransactionHistory.class));
                break;

            case R.id.refund_report:
                startActivity(new Intent(this, DMT_RefundReport.class));
                break;

            case R.id.create_benef_layout:
                if (Double.parseDouble(bal_amnt) > 10) {
                    Intent intent2 = new Intent(this, SearchRemitter.class);
                    intent2.putExtra("from_activity", "create_benef");
                    intent2.putExtra("dmt_url", dmt_url);
                    intent2.putExtra("dmt_name", dmt_name);
                    startActivity(intent2);
                } else {
                    Toast.makeText(this, "Minimum Balance Not Available", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.add_money:
                if (Double.parseDouble(bal_amnt) > 10) {
                    // The load popup is offered only under the same minimum-balance rule as the
                    // other money actions.
                    CreateLoadPopup cdd = new CreateLoadPopup(this);
                    cdd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    cdd.show();
                } else {
                    Toast.makeText(this, "Minimum Balance Not Available", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private class Balanceprocess extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Cancelable, so the user can dismiss it while the fetch runs. onPostExecute closes it
            // only if it is still showing.
            dialog1 = new ProgressDialog(MoneyTransfer.this, ProgressDialog.THEME_HOLO_LIGHT);
            dialog1.setCancelable(true);
            dialog1.setMessage("Refreshing Balance...");
            dialog1.show();
        }

        @Override
        protected String doInBackground(String... uri) {
            String url = uri[0];
            String parameter = uri[1];
            Log.i("-----balance parametr", parameter);
            // Returns the raw reply for onPostExecute to parse on the UI thread.
            return postobj.sendpost(url, parameter);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String baldetails_result) {
            super.onPostExecute(baldetails_result);
            Log.i("-----result", baldetails_result);
            if (dialog1.isShowing()) {
                dialog1.dismiss();
            }

            // A timefail reply shows a fixed contact-admin message instead of the reply text. The
            // tokenizer steps over two '|' pieces, so a reply with fewer pieces throws
            // NoSuchElementException.
            if (baldetails_result.contains("timefail")) {
                StringTokenizer stringTokenizer = new StringTokenizer(baldetails_result, "|");
                stringTokenizer.nextToken();
                stringTokenizer.nextToken();
                Toast.makeText(MoneyTransfer.this, "Failed. Please Contact Admin", Toast.LENGTH_LONG).show();
            } else if (baldetails_result == null || baldetails_result.equalsIgnoreCase("N")) {
                // A reply of N, in any letter case, means no balance was returned. bal_amnt keeps
                // its previous value.
                Toast.makeText(MoneyTransfer.this, "Unable to fetch Balance", Toast.LENGTH_LONG).show();
            } else {
                // The delimiters are '@' and space, each on its own. The first piece becomes the
                // balance, and a second piece must exist or nextToken throws. For a reply
                // "1500.00@x", the screen shows ₹ 1500.00.
                StringTokenizer stringTokenizer = new StringTokenizer(baldetails_result, "@ ");
                bal_amnt = stringTokenizer.nextToken();
                stringTokenizer.nextToken();

                user_bal_main.setText("₹ " + bal_amnt);

                Calendar c = Calendar.getInstance();
                System.out.println("Current time => " + c.getTime());

                // The timestamp uses the device's default time zone and a 24-hour clock.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String formattedDate = df.format(c.getTime());
                last_synch_time.setText("Last Sych time : " + formattedDate);

            }
        }
    }
}
