/*
 * Distributor home screen: it reads the signed-in mobile number, display name and unique id from
 * the shared preferences file, wires tiles that open the retailer, payment history, retailer
 * top-up and AEPS screens, and fetches the wallet balance whenever the screen resumes or is pulled
 * to refresh. The fetch runs in Balanceprocess, which posts the stored credentials on a background
 * thread, shows a progress dialog, then parses the reply into bal_amnt and the header views.
 * bal_amnt is shared state: the add-balance button reads it to decide whether the load popup may
 * open, so it reflects only the last successfully parsed reply. Logout clears the whole
 * preferences file and finishes the activity.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Distributor_home extends BaseActivity{
    TextView last_synch_time;
    String postparameter;
    /**
     * Shared HTTP helper; sendpost is only called from Balanceprocess.doInBackground, off the UI
     * thread.
     */
    HttpCustomPost postobj = new HttpCustomPost();
    /**
     * Written by each balance task so the catch block in onPostExecute can send the same url and
     * body to the report call.
     */
    String url, parmtr;
    /**
     * Balance endpoint; it receives the form body "username=<mobile>&uniqueid=<id>".
     */
    String posturl1 = "https://api.wallet.example/getcredit.aspx";
    ImageView add_balance;
    String idd,timestmp;
    private ProgressDialog dialog1;
    /**
     * Starts as "00.00", which parses to 0.0, so the add-balance button refuses to open the popup
     * until a balance reply has been parsed.
     */
    String bal_amnt = "00.00",username;
    TextView user_name;
    LinearLayout view_retailer,retailer_bal_history,payment_history_layout,add_retailer_bal,aeps;
    String usrnme,usruniqid,mesg;
    SharedPreferences mPrefs;
    SwipeRefreshLayout swipe_container;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dist_home);

        // Read once at creation; a key that is absent yields an empty string, so the later null
        // checks pass and the request is still sent with empty values.
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usrnme = mPrefs.getString("usermobno", "");
        username = mPrefs.getString("username", "");
        usruniqid = mPrefs.getString("useruniqueid", "");

        // Must follow setContentView, because initUI looks up views in the inflated dist_home
        // layout.
        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // The logout item comes from R.menu.logout, inflated in onCreateOptionsMenu.
            case R.id.logout:
                logout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void logout()
    {
        new SweetAlertDialog(Distributor_home.this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("Logout App?")
                .setContentText("Are you sure want to Logout")
                .setConfirmText(getResources().getString(R.string.yes))
                .setCancelText(getResources().getString(R.string.no))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                        // clear removes every key in myAppPrefs, not just the login ones, and
                        // commit writes synchronously so the data is gone before the activity
                        // finishes.
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.clear();
                        editor.commit();

                        // Only this activity is finished; whatever is below it in the back stack
                        // comes to the front.
                        finish();
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.logout, menu);
        return true;
    }

    private void initUI()
    {

        swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; the task's progress dialog shows the fetch
                // instead.
                swipe_container.setRefreshing(false);

                //balance refresh
                postparameter ="username="+usrnme+"&uniqueid="+usruniqid;
                // The body is rebuilt on each refresh from the fields loaded in onCreate, the same
                // way onResume does it.
                if(usrnme!=null && usruniqid!=null)
                {
                    new Balanceprocess().execute(posturl1,postparameter);
                }
                else
                {
                    Log.e("payapp", "usrname is null");
                }
            }
        });
        user_name = (TextView) findViewById(R.id.user_name);
        last_synch_time = (TextView) findViewById(R.id.last_synch_time);
        add_balance = (ImageView) findViewById(R.id.add_balance);
        view_retailer = (LinearLayout) findViewById(R.id.view_retailer);
        payment_history_layout= (LinearLayout) findViewById(R.id.payment_history_layout);
        retailer_bal_history = (LinearLayout) findViewById(R.id.retailer_bal_history);

        view_retailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Distributor_home.this,ViewRetailer.class);
                // Both tiles open the same ViewRetailer screen and differ only in this "from"
                // extra: "retailer" here, "add_retailer_bal" below.
                it.putExtra("from","retailer");
                startActivity(it);
            }
        });
        add_retailer_bal  =(LinearLayout) findViewById(R.id.add_retailer_bal);
        add_retailer_bal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Distributor_home.this,ViewRetailer.class);
                it.putExtra("from","add_retailer_bal");
                startActivity(it);
            }
        });

        add_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is strict: a balance of "10.00" shows the toast, while "10.01" opens
                // the load popup.
                if(Double.parseDouble(bal_amnt)>10.00)
                {
                    CreateLoadPopup cd = new CreateLoadPopup(Distributor_home.this);
                    cd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    cd.show();
                }
                else
                {
                    Toast.makeText(Distributor_home.this,"Minimum Balance Not Available",Toast.LENGTH_LONG).show();
                }
            }
        });

        payment_history_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Distributor_home.this,DistPaymentHistory.class);
                startActivity(it);
            }
        });

        retailer_bal_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Distributor_home.this,DistRetailerPaymentHistory.class);
                startActivity(it);
            }
        });

        aeps=(LinearLayout) findViewById(R.id.aeps);
        aeps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Distributor_home.this,AEPS_HomeScreen.class);
                // The AEPS screen is told it was opened from the distributor home through the
                // "from" extra "Dist".
                it.putExtra("from","Dist");
                startActivity(it);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onResume runs after onCreate and again on every return to this screen, so the balance is
        // refetched after a child screen such as a top-up closes.
        postparameter ="username="+usrnme+"&uniqueid="+usruniqid;
        if(usrnme!=null && usruniqid!=null)
        {
            new Balanceprocess().execute(posturl1,postparameter);
        }
        else
        {
            Log.e("payapp", "usrname is null");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the activity stays open unless the user confirms
        // in the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new SweetAlertDialog(Distributor_home.this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("Quit App?")
                    .setContentText("Are you sure want to Exit Application")
                    .setConfirmText(getResources().getString(R.string.yes))
                    .setCancelText(getResources().getString(R.string.no))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            finish();
                        }
                    })
                    .show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Takes two arguments, the URL and the form body, and hands the raw reply string to
     * onPostExecute; each fetch creates a new instance because an AsyncTask can execute only once.
     */
    private class Balanceprocess extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urll) {

            url = urll[0];
            parmtr = urll[1];
            return postobj.sendpost(url, parmtr);
        }
        @Override
        protected void onPreExecute() {

            // A new dialog is created on each run and kept in dialog1; because it is cancelable,
            // the user can dismiss it while the request keeps running.
            dialog1 = new ProgressDialog(Distributor_home.this, ProgressDialog.THEME_HOLO_LIGHT);
            dialog1.setCancelable(true);
            dialog1.setMessage("Refreshing Balance...");
            dialog1.show();

        }
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            Log.i("-----result", result);
            // The check covers the case where the user already cancelled the dialog.
            if(dialog1.isShowing())
            {
                dialog1.dismiss();
            }
            // The error reply is checked before the success parse, so a "timefail" reply never
            // reaches the balance parsing.
            if(result.contains("timefail"))
            {
                // error reply: "timefail|<message>"
                StringTokenizer st = new StringTokenizer(result,"|");
                // The first token is the "timefail" marker and is dropped; for "timefail|Session
                // expired" the toast shows "Session expired".
                st.nextToken();
                String message = st.nextToken();
                Toast.makeText(Distributor_home.this,message, Toast.LENGTH_LONG).show();
            }

            else
            {

                // A reply of "N" in any case counts as no balance and shows the toast.
                if (result != null && !result.equalsIgnoreCase("N"))
                {
                    try
                    {
                        // reply: "<balance>@<id>"
                        StringTokenizer st = new StringTokenizer(result, "@ ");
                        // Both "@" and space split tokens, so "1250.50@789" gives bal_amnt
                        // "1250.50"; if the second token is missing, nextToken throws and the
                        // catch path runs.
                        bal_amnt = st.nextToken();
                        st.nextToken();

                        RelativeLayout user_det = (RelativeLayout) findViewById(R.id.user_det_display);
                        user_det.setVisibility(View.VISIBLE);
                        TextView user_id_main = (TextView) findViewById(R.id.user_id_main),
                                user_bal_main = (TextView) findViewById(R.id.user_bal_main);
                        // The balance is shown after the rupee sign exactly as received, with no
                        // number formatting.
                        user_bal_main.setText("\u20B9 " + bal_amnt);
                        user_name.setText("Welcome " + username);
                        Calendar c = Calendar.getInstance();
                        System.out.println("Current time => " + c.getTime());
                        // The sync time uses the device clock and default time zone at the moment
                        // the reply is parsed, not a server time.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String formattedDate = df.format(c.getTime());
                        last_synch_time.setText("Last Sych time : " + formattedDate);
                        user_id_main.setText(usrnme);
                    }
                    catch (Exception e)
                    {
                        //start bug reporting
                        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                        // Any exception while parsing or showing the reply sends the request body,
                        // URL and raw reply to the reporting API; the outcome is only logged and
                        // never shown to the user.
                        Call<ServerResponse> call = apiInterface.ApiReport(
                                parmtr, url, result);
                        call.enqueue(new Callback<ServerResponse>() {
                            @Override
                            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                                if (response.isSuccessful()) {
                                    Log.e("server response", "success");
                                    ServerResponse resp = response.body();
                                    Log.e("message",resp.getMsg());
                                    Log.e("status",String.valueOf(resp.getStatus()));
                                    // Only a true status logs the report as received; a false
                                    // status or a failed call leaves no trace beyond the logs
                                    // above.
                                    if(resp.getStatus())
                                    {
                                        Log.e("Payapp","success bug reported");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ServerResponse> call, Throwable t) {
                            }
                        });
                        //ended bug reporting
                    }

                }
                else
                {
                    Toast.makeText(Distributor_home.this, "Unable to fetch Balance", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

}
