/*
 * Home screen shown after login. It reads the user's mobile number, display name and unique id
 * from the "myAppPrefs" preferences, wires tiles that open other screens, and loads the wallet
 * balance and a ticker message through two AsyncTasks that post the same
 * "username=...&uniqueid=..." body through the shared HttpCustomPost. On create it subscribes to a
 * Firebase topic and, when a registration id is stored in "uvapay_fcm", sends that id with the
 * device id and location to the server through Retrofit. onResume refreshes balance and ticker and
 * registers a local broadcast receiver, which onPause unregisters. The parsed balance gates four
 * of the tiles, and a response that fails to parse is sent back to the server through ApiReport.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.javiersantos.appupdater.AppUpdater;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selbetix.fingpay.ScannerScreen;
import com.quaberix.uvapay.services.NotificationUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields are shared between lifecycle callbacks and the inner AsyncTasks; their onPostExecute runs
 * on the main thread, so the tasks write views and fields directly.
 */
public class MainActivity extends BaseActivity {
    /**
     * Set in onCreate before anything reads it; logout() clears every key in this file.
     */
    SharedPreferences mPrefs;
    //MPOS- fingpay
    public static final String SUPER_MERCHANT_ID = "2";
    /**
     * Passed with SUPER_MERCHANT_ID as extras to ScannerScreen in uvapay().
     */
    public static final String TXN_ID = "47865A3542";
    /**
     * Request code given to startActivityForResult in uvapay().
     */
    private static final int CODE = 1;

    /**
     * Set to false by displayData() once a connected network is found.
     */
    boolean isRunning = true;

    /**
     * Created in onCreate, registered for two actions in onResume and unregistered in onPause, so
     * it only receives while the activity is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    Button apply_loan;

    TextView ticker_msg, last_synch_time, user_name;

    LinearLayout mpos, aeps, mobile_recharge, tv_layout, bbps_layout;

    LinearLayout wallet_layout, dmt;


    /**
     * Written by Balanceprocess (url) and TickerProcess (url1) in doInBackground and read again in
     * their catch blocks to report the failing request; separate fields keep the two concurrent
     * tasks from overwriting each other.
     */
    String url, url1;
    String parmtr, postparameter;
    String parmtr1;

    ImageView add_balance;


    /**
     * One instance serves every task started here, including the balance and ticker requests that
     * onResume starts together.
     */
    HttpCustomPost postobj = new HttpCustomPost();

    /**
     * Balance endpoint used with tickerurl by onResume, the swipe refresh and displayData().
     */
    String posturl1 = "https://app.example/getcredit.aspx";
    String tickerurl = "https://203.0.113.10/app/ticker_api.php";
    String fcm_register = "https://203.0.113.10/app/fcm_register.php";
    /**
     * Replaced by every Balanceprocess.onPreExecute and dismissed in the same task's
     * onPostExecute.
     */
    private ProgressDialog dialog1;
    /**
     * Empty until displayFirebaseRegId() fills it from ANDROID_ID; it is sent to the server and
     * passed to the scanner screen.
     */
    public String imei = "";

    /**
     * usrnme holds the "usermobno" preference, username the display name shown after a balance
     * load, usruniqid the "useruniqueid" preference.
     */
    String username, usrnme, usruniqid;

    private static final String TAG = "MainActivity";
    public String log_response = "";

    SwipeRefreshLayout swipe_container;

    /**
     * Success flag and message of the last ticker entry parsed by TickerProcess.
     */
    String idd;
    String mesg;

    /**
     * Starts at "00.00", which parses to 0.0, so the balance-gated tiles refuse to open until a
     * balance has been loaded.
     */
    String bal_amnt = "00.00";
    GPSTracker gps;
    /**
     * Stay 0.0 when no location is available and are then sent to the server as "0.0".
     */
    double latitude;
    double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Missing keys yield "", so the null checks before each balance request pass for a fresh
        // install.
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);

        usrnme = mPrefs.getString("usermobno", "");
        username = mPrefs.getString("username", "");
        usruniqid = mPrefs.getString("useruniqueid", "");

        // Must run before any task starts, because the tasks' onPostExecute writes the views bound
        // here.
        initUI();


        // Topic subscription result is only logged; nothing else waits on it.
        FirebaseMessaging.getInstance().subscribeToTopic("uvapay_notification")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "FCM Subscribed";
                        if (!task.isSuccessful()) {
                            msg = "FCM Registration Failed";
                        }
                        Log.e(TAG, msg);
                    }
                });

        // Handles both actions registered in onResume: on "registrationComplete" it subscribes
        // again and pushes the new id to the server, on "pushNotification" it only logs the
        // message extra.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("uvapay_notification")
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    String msg = "FCM Subscribed";
                                    if (!task.isSuccessful()) {
                                        msg = "FCM Registration Failed";
                                    }
                                    Log.d(TAG, msg);
                                }
                            });


                    // Reads the id saved under "regId" and sends it to the server.
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    Log.e("push message received", message);
                }
            }
        };
        // Runs once per creation; it only sends something if a registration id is already stored.
        displayFirebaseRegId();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only these two values are saved; the other fields are refilled from preferences in
        // onCreate.
        savedInstanceState.putString("user_name", usrnme);
        savedInstanceState.putString("user_unique_id", usruniqid);

    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate and before onResume, so these values override
        // the ones just read from preferences and are the ones onResume sends.
        usrnme = savedInstanceState.getString("user_name");
        usruniqid = savedInstanceState.getString("user_unique_id");
    }


    /**
     * With no stored id it only logs. Otherwise it collects the device id and location and
     * enqueues an FcmRegister call whose outcome is only logged.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("uvapay_fcm", MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        Log.e(TAG, "Firebase reg id: " + regId);

        if (!TextUtils.isEmpty(regId)) {
            Log.e("firebase ID", regId);
            try {
                // Any exception is caught and leaves imei at its previous value, which is "" the
                // first time.
                imei = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // If location cannot be read, the settings alert is shown but the request below still
            // goes out with the current latitude and longitude.
            gps = new GPSTracker(MainActivity.this);

            // check if GPS enabled
            if (gps.canGetLocation()) {

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

            } else {
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
            }


            ///registering Firebase id to server
            ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
            // Arguments in order: unique id, latitude, longitude, registration id, device id. The
            // call runs asynchronously through Retrofit's enqueue.
            Call<ServerResponse> call = api.FcmRegister(usruniqid, String.valueOf(latitude), String.valueOf(longitude), regId, imei);
            call.enqueue(new Callback<ServerResponse>() {
                @Override
                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                    if (response.isSuccessful()) {
                        Log.e("server response", "success");
                        ServerResponse serverResponse = response.body();


                        Log.e("message", serverResponse.getMsg());
                        Log.e("status", String.valueOf(serverResponse.getStatus()));
                        if (serverResponse.getStatus()) {
                            Log.e("walletapp", "fcm update success");


                        } else {
                            Log.e("walletapp", "fcm update failed");

                        }
                    } else {
                        Log.e("walletapp", "fcm update failed");

                    }
                }

                @Override
                public void onFailure(Call<ServerResponse> call, Throwable t) {

                    Log.e("fcm failure", "fcm register throws error");


                }
            });



        } else {
            Log.e("firebase ID", "Not received");

        }
    }


    /**
     * Posts urls[1] as the body to urls[0] and handles the reply the same way Balanceprocess
     * handles "timefail".
     */
    private class SavetoourServer extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {

        }


        @Override
        protected String doInBackground(String... urls) {

            String url = urls[0];

            String parmtr = urls[1];

            // Runs off the main thread and returns the raw response text.
            return postobj.sendpost(url, parmtr);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.i("...result..", result);

            if (result.contains("timefail")) {


                // For "timefail|Session ended" the first token is skipped and "Session ended" is
                // shown in the toast.
                StringTokenizer setr = new StringTokenizer(result, "|");
                setr.nextToken();
                String user_log_response = setr.nextToken();

                Toast.makeText(MainActivity.this, user_log_response, Toast.LENGTH_LONG).show();

            } else if (result != null) {
                Log.i("new login screen", result);


                result.equalsIgnoreCase("Success");
            }

        }
    }


    /**
     * Binds views and click listeners. Four tiles (money transfer, mobile, TV and BBPS) check
     * bal_amnt before opening; the others open directly.
     */
    private void initUI() {

        apply_loan = (Button) findViewById(R.id.apply_loan);
        apply_loan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, AepsLoanDocuments.class);
                startActivity(intent);
            }
        });


        swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);


        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // The swipe spinner is stopped at once; Balanceprocess shows its own progress
                // dialog instead.
                swipe_container.setRefreshing(false);

                // The body is built from the current fields at refresh time, so values restored in
                // onRestoreInstanceState are used.
                postparameter = "username=" + usrnme + "&uniqueid=" + usruniqid;
                // Guards against null values from onRestoreInstanceState; empty strings pass.
                if (usrnme != null && usruniqid != null) {
                    new Balanceprocess().execute(posturl1, postparameter);

                }


            }
        });

        user_name = (TextView) findViewById(R.id.user_name);
        ticker_msg = (TextView) findViewById(R.id.ticker_msg);
        last_synch_time = (TextView) findViewById(R.id.last_synch_time);

        // Marquee animation keeps scrolling the ticker text that TickerProcess sets later.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.marquee);
        ticker_msg.startAnimation(animation);


        mpos = (LinearLayout) findViewById(R.id.mpos);

        add_balance = (ImageView) findViewById(R.id.add_balance);

        add_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Popup built with this activity as its context; the dismiss listener does
                // nothing.
                CreateLoadPopup pop = new CreateLoadPopup(MainActivity.this);

                pop.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {

                    }
                });

                pop.show();
            }
        });

        mpos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // mpos tile opens the history popup rather than a new screen.
                HistoryPopup pop = new HistoryPopup(MainActivity.this);

                pop.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {

                    }
                });

                pop.show();

            }
        });

        aeps = (LinearLayout) findViewById(R.id.aeps);

        aeps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AEPS_HomeScreen.class);
                // Tells AEPS_HomeScreen through the "from" extra which user type opened it.
                intent.putExtra("from", "retailer");
                startActivity(intent);
            }
        });


        dmt = (LinearLayout) findViewById(R.id.money_transfer);

        dmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Strictly greater than 10.0: a balance of "10.00" is refused with a toast, while
                // "10.01" opens the screen.
                if (Double.parseDouble(bal_amnt) > 10.0) {

                    Intent intent = new Intent(MainActivity.this, DMT_Options.class);
                    // Static flag on ApiClient set to "1" just before DMT_Options starts.
                    ApiClient.DMT_MENU = "1";
                    startActivity(intent);
                } else {

                    Toast.makeText(MainActivity.this, "Minimum Balance Not Available", Toast.LENGTH_LONG).show();
                }

            }
        });

        mobile_recharge = (LinearLayout) findViewById(R.id.mobile_recharge);

        mobile_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Same balance gate as the money-transfer tile.
                if (Double.parseDouble(bal_amnt) > 10.0) {
                    Intent intent = new Intent(MainActivity.this, MobileRecharge.class);

                    startActivity(intent);
                } else {

                    Toast.makeText(MainActivity.this, "Minimum Balance Not Available", Toast.LENGTH_LONG).show();
                }

            }
        });




        tv_layout = (LinearLayout) findViewById(R.id.tv_layout);

        tv_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Same balance gate as the money-transfer tile.
                if (Double.parseDouble(bal_amnt) > 10.0) {
                    Intent intent = new Intent(MainActivity.this, TvRecharge.class);
                    startActivity(intent);
                } else {

                    Toast.makeText(MainActivity.this, "Minimum Balance Not Available", Toast.LENGTH_LONG).show();
                }

            }
        });


        bbps_layout = (LinearLayout) findViewById(R.id.bbps_layout);


        bbps_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same balance gate as the money-transfer tile.
                if (Double.parseDouble(bal_amnt) > 10.0) {
                    Intent intent = new Intent(MainActivity.this, BBPS_MainActivity.class);
                    startActivity(intent);
                } else {

                    Toast.makeText(MainActivity.this, "Minimum Balance Not Available", Toast.LENGTH_LONG).show();


                }

            }
        });

    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so the update check and both requests repeat each
        // time.
        super.onResume();


        // Update check with null texts for the no-update case and null dismiss and do-not-show
        // buttons; the dialog can be cancelled.
        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater.setTitleOnUpdateAvailable("Update available")
                .setContentOnUpdateAvailable("Update available. Update and get the new Features!")
                .setTitleOnUpdateNotAvailable(null)
                .setContentOnUpdateNotAvailable(null)
                .setButtonUpdate("Update")
                .setButtonDismiss(null)
                .setButtonDoNotShowAgain(null)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(true)
                .start();


        // Body shared by both requests, built before the null check just as in the swipe refresh.
        postparameter = "username=" + usrnme + "&uniqueid=" + usruniqid;
        if (usrnme != null && usruniqid != null) {


            // Both tasks run at the same time; each parses its own reply, and they share only
            // postobj.
            new Balanceprocess().execute(posturl1, postparameter);
            new TickerProcess().execute(tickerurl, postparameter);

        } else {
            Log.e("walletapp", "usrname is null");
        }
        // registering the receiver for new notification
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // Same receiver registered a second time with its own filter so it gets both actions; the
        // single unregisterReceiver in onPause removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));


        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());

    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause(), matching the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Starts ScannerScreen with merchant user id and password, TXN_ID, SUPER_MERCHANTID and the
     * device id as extras, with CODE as the request code.
     */
    private void uvapay() {

        Intent intent = new Intent(this, ScannerScreen.class);
        intent.putExtra("MERCHANT_USERID", "YOUR_MERCHANT_USERID");
        intent.putExtra("MERCHANT_PASSWORD", "YOUR_MERCHANT_PASSWORD");
        intent.putExtra("TXN_ID", TXN_ID);
        intent.putExtra("SUPER_MERCHANTID", SUPER_MERCHANT_ID);
        // imei is "" unless displayFirebaseRegId() has already filled it.
        intent.putExtra("IMEI", imei);
        startActivityForResult(intent, CODE);
    }


    /**
     * Starts the balance and ticker requests only when an active network reports connected;
     * otherwise it does nothing.
     */
    private void displayData() {


        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo() can return null, which the check below treats as offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {

            isRunning = false;


            postparameter = "username=" + usrnme + "&uniqueid=" + usruniqid;
            new Balanceprocess().execute(posturl1, postparameter);
            new TickerProcess().execute(tickerurl, postparameter);


        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // R.id.logout comes from the menu inflated in onCreateOptionsMenu.
            case R.id.logout:
                logout();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for confirmation; cancel only closes the dialog, confirm wipes the login preferences
     * and closes this activity.
     */
    private void logout() {
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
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


                        SharedPreferences.Editor ed = mPrefs.edit();
                        ed.clear();
                        // commit() writes synchronously, so the preferences are cleared before
                        // finish() runs; the "uvapay_fcm" file is not touched.
                        ed.commit();

                        finish();


                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        // Provides the R.id.logout item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.logout, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over: returning true stops the default handling, so the activity only
        // finishes when the dialog is confirmed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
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
        // Keys other than Back keep their default behaviour.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Fetches the ticker text and writes the message of the last entry in the response's "data"
     * array into ticker_msg.
     */
    private class TickerProcess extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {

        }


        @Override
        protected String doInBackground(String... urls) {

            // Stored in fields rather than locals so the catch block in onPostExecute can report
            // the request.
            url1 = urls[0];

            parmtr1 = urls[1];

            Log.i("-----balance parametr", parmtr1);

            return postobj.sendpost(url1, parmtr1);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.i("-----result", result);

            // A reply containing "timefail" is only logged here, unlike Balanceprocess, which
            // shows a toast.
            if (result.contains("timefail")) {
                Log.e("walletapp", "unable to fetch ticker");


            } else if (result != null && !result.equalsIgnoreCase("N")) {

                // Wraps the reply so a single JSON object parses as a one-element array:
                // {"success":"1",...} becomes [{"success":"1",...}].
                result = "[" + result + "]";

                JSONArray ja = null;
                try {
                    ja = new JSONArray(result);


                    Log.i("Json Lenngth", String.valueOf(ja.length()));

                    for (int i = 0; i < ja.length(); i++) {

                        JSONObject jo = ja.getJSONObject(i);

                        // getString throws JSONException when a key is missing, which sends
                        // control to the report call in the catch block.
                        idd = jo.getString("success");
                        mesg = jo.getString("message");


                        // Ticker text changes only when "success" is "1"; otherwise the previous
                        // text stays.
                        if (idd.equalsIgnoreCase("1")) {

                            if (jo.has("data")) {

                                String ss = jo.getString("data");


                                // "data" is read as text and parsed again as an array of message
                                // objects.
                                JSONArray ja1 = new JSONArray(ss);


                                Log.i("inner blog length", String.valueOf(ja1.length()));

                                for (int j = 0; j < ja1.length(); j++) {

                                    JSONObject jo1 = ja1.getJSONObject(j);

                                    // Each entry overwrites the text, so with two entries only the
                                    // second message stays visible.
                                    ticker_msg.setText(jo1.getString("message"));

                                }

                            }


                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                    // Reports the request body, the URL and the already bracketed reply; the
                    // report result is only logged.
                    ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> call = api.ApiReport(parmtr1, url1, result);
                    call.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if (response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse serverResponse = response.body();
                                Log.e("message", serverResponse.getMsg());
                                Log.e("status", String.valueOf(serverResponse.getStatus()));
                                if (serverResponse.getStatus()) {
                                    Log.e("Walletapp", "success bug reported");

                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ServerResponse> call, Throwable t) {
                        }
                    });


                }
            } else {
                Log.e("walletapp", "unable to fetch ticker");
            }

        }
    }

    /**
     * Shows a progress dialog, posts the balance request and parses a reply of the form
     * balance@second-field into bal_amnt and the user details block.
     */
    private class Balanceprocess extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            // Cancelable, so the user may close it before the reply arrives.
            dialog1 = new ProgressDialog(MainActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            dialog1.setCancelable(true);
            dialog1.setMessage("Refreshing Balance...");
            dialog1.show();
        }


        @Override
        protected String doInBackground(String... urls) {

            url = urls[0];

            parmtr = urls[1];

            Log.i("-----balance parametr", parmtr);

            return postobj.sendpost(url, parmtr);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.i("-----result", result);
            try {
                // Dismissal is wrapped so an exception here is logged and the reply is still
                // handled.
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e));
            }

            // "timefail|text" puts the text after the first '|' into a toast; a bare "N" reply
            // leads to the "Unable to fetch Balance" toast below.
            if (result.contains("timefail")) {


                StringTokenizer setr = new StringTokenizer(result, "|");
                setr.nextToken();
                String user_log_response = setr.nextToken();

                Toast.makeText(MainActivity.this, user_log_response, Toast.LENGTH_LONG).show();

            } else if (result != null && !result.equalsIgnoreCase("N")) {

                try {

                    // response is "<balance>@<second field>"
                    StringTokenizer fs = new StringTokenizer(result, "@ ");

                    // Both '@' and space are delimiters: "1250.50@abc" gives bal_amnt "1250.50".
                    // bal_amnt is set before the second token is read, so the tile gate uses the
                    // new value even if the next step throws.
                    bal_amnt = fs.nextToken();

                    // A second token is required; without it nextToken throws
                    // NoSuchElementException and the catch block reports the reply.
                    fs.nextToken();
                    // The user details block is shown only after both tokens have been read.
                    RelativeLayout user_det_display = (RelativeLayout) findViewById(R.id.user_det_display);//set layout visible
                    user_det_display.setVisibility(RelativeLayout.VISIBLE);

                    TextView user_id_main = (TextView) findViewById(R.id.user_id_main);
                    TextView user_bal_main = (TextView) findViewById(R.id.user_bal_main);


                    // Shown with a currency symbol in front; the same string is what the tiles
                    // later parse.
                    user_bal_main.setText("\u20B9 " + bal_amnt);
                    Calendar c = Calendar.getInstance();
                    System.out.println("Current time => " + c.getTime());

                    // Device time in the default time zone with the pattern year-month-day
                    // hour:minute:second; it records when this reply arrived, not the server's
                    // time.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String formattedDate = df.format(c.getTime());

                    last_synch_time.setText("Last Sych time : " + formattedDate);

                    user_name.setText("Welcome " + username);


                    user_id_main.setText(usrnme);

                } catch (Exception ee) {
                    // Any exception during parsing or display reports the body, URL and raw reply
                    // through ApiReport; the screen keeps whatever it showed before.
                    ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> call = api.ApiReport(parmtr, url, result);
                    call.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if (response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse serverResponse = response.body();
                                Log.e("message", serverResponse.getMsg());
                                Log.e("status", String.valueOf(serverResponse.getStatus()));
                                if (serverResponse.getStatus()) {
                                    Log.e("Walletapp", "success bug reported");

                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ServerResponse> call, Throwable t) {
                        }
                    });


                }


            } else {

                // Also reached for an "N" reply.
                Toast.makeText(MainActivity.this, "Unable to fetch Balance", Toast.LENGTH_LONG).show();
            }

        }
    }


}
