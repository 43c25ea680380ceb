/*
 * Entry screen of the app. It sends users with a saved MPIN to MpinLogin, asks for nine runtime
 * permissions, and otherwise takes a mobile number for a first login step. Submitting needs a
 * non-empty number, the terms box ticked and every permission granted; the number is then posted
 * on a background AsyncTask through HttpCustomPost. The pipe-separated reply decides the outcome:
 * a timefail message, invalid credentials, an account type that may continue to LoginSecond, or a
 * parse error that is reported back through the API client. Each resume also runs an update check.
 */
package com.quaberix.uvapay;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.github.javiersantos.appupdater.AppUpdater;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends AppCompatActivity {
    EditText mobileno;
    Button submit_btn, signup_btn;
    SharedPreferences mPrefs;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    CheckBox checkBox;
    /**
     * url and parmtr are set by the background task and reused by its error report; posturl and
     * postparameter carry the submit click's values into that task.
     */
    String url, postparameter, mesg, parmtr, posturl;
    Boolean idd;
    HttpCustomPost postobj = new HttpCustomPost();
    ProgressDialog progress;//for progress bar
    /**
     * The login spinner: created on submit and dismissed in onPostExecute.
     */
    private ProgressDialog dialog = null;//for progress bar
    long totalSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.login);
        // Runs before checklogin, so the permission prompt is requested even when the activity is
        // about to forward to MpinLogin.
        checkAndRequestPermissions();
        // Same myAppPrefs file that LedgerReport reads the session values from.
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        checklogin();
        initUI();
    }

    private void checklogin() {
        // Any saved m_pin value, even an empty one, counts as a finished first login.
        String m_pin = mPrefs.getString("m_pin", null);
        if (m_pin != null) {
            Intent intent = new Intent(this, MpinLogin.class);
            // CLEAR_TOP with NEW_TASK plus finish() keeps this screen off the back stack; finish()
            // does not end onCreate, so initUI still runs on this finishing activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

        } else {
            Log.e("uvapay", "user need to login");
        }
    }

    /**
     * Returns true only when all nine permissions are already held; otherwise it requests just the
     * missing ones and returns false, and the grant result arrives later in
     * onRequestPermissionsResult. INTERNET and ACCESS_NETWORK_STATE are install-time permissions,
     * so they normally never appear in the list.
     */
    private boolean checkAndRequestPermissions() {
        int permissionACF = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionLCF = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int internet = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int accesstate = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int write_external = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraScan = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int read_contacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int write_contacts = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionLCF != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissionACF != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (internet != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }
        if (accesstate != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (write_external != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (cameraScan != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (read_contacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (write_contacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Fires after the system permission dialog opened by checkAndRequestPermissions closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:

                // Pre-filled as granted so that permissions left out of this request because they
                // were already held still pass the check below; the results then overwrite the
                // requested ones.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                if (grantResults.length > 0) {
                    // Reached only when grantResults is non-empty, which the platform returns
                    // empty when the request was cancelled; each requested permission's result
                    // replaces its default.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check whether any required permission is still denied
                    if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {

                        // If the system still allows asking for any denied permission, explain and
                        // offer to request again; otherwise the user must grant them from system
                        // settings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_NETWORK_STATE)) {
                            // Both buttons share this listener, so only BUTTON_POSITIVE requests
                            // again; Cancel just closes the dialog.
                            showDialogOK("Permissions required for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            checkAndRequestPermissions();
                                            break;
                                    }
                                }
                            });
                        }
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else {
                            // No denied permission may be asked for again, so only a toast
                            // pointing to settings remains.
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }

    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    private void initUI() {
        mobileno = (EditText) findViewById(R.id.mobno);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        signup_btn = (Button) findViewById(R.id.signup_btn);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        // Sign-up opens on top of this screen, which stays on the back stack.
        signup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Login.this, Signup.class);
                startActivity(i);
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty number, unticked terms, then permissions; the first
                // failure stops the submit.
                if (mobileno.getText().toString().isEmpty()) {
                    new SweetAlertDialog(Login.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter Mobile Number!")
                            .show();
                } else if (!checkBox.isChecked()) {
                    new SweetAlertDialog(Login.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please Agree Terms & Conditions!")
                            .show();
                } else if (checkAndRequestPermissions()) {
                    // Reached only when all permissions are held, since a missing one triggers the
                    // system request instead and submit must be pressed again; the body is the
                    // form pair username=<number>.
                    postparameter = "username=" + mobileno.getText().toString();
                    dialog = new ProgressDialog(Login.this, ProgressDialog.THEME_HOLO_LIGHT);
                    // Not cancellable, so the screen stays blocked until onPostExecute dismisses
                    // it.
                    dialog.setCancelable(false);
                    dialog.setMessage("Verifying User...");
                    dialog.show();
                    posturl = "https://login.payportal.example/logincheck.aspx";
                    Log.i("url", posturl);
                    Log.i("Parameter", postparameter);
                    // URL and body reach the task as varargs 0 and 1.
                    new Loginfirstprocess().execute(posturl, postparameter);
                }
            }
        });
    }


    private class Loginfirstprocess extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {
            // Stored in the activity fields so that the error report in onPostExecute can send the
            // same URL and body.
            url = arg0[0];
            parmtr = arg0[1];
            // Runs off the main thread; the returned reply string is handed to onPostExecute on
            // the main thread.
            return postobj.sendpost(url, parmtr);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result1) {
            super.onPostExecute(result1);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Log.i("...result..", result1);

            // Any reply containing timefail shows its second pipe-separated token as a toast, e.g.
            // "timefail|Try later" shows "Try later".
            if (result1.contains("timefail")) {
                StringTokenizer st = new StringTokenizer(result1, "|");
                st.nextToken();
                String mesage = st.nextToken();
                Toast toast = Toast.makeText(Login.this, mesage, Toast.LENGTH_LONG);
                toast.show();
            } else if (result1.equalsIgnoreCase("|N") || result1.equalsIgnoreCase("N|N")) {
                // A reply of exactly |N or N|N, ignoring case, means the number was rejected.
                Toast toast = Toast.makeText(Login.this, "Invalid Credentials", Toast.LENGTH_LONG);
                toast.show();
            } else {
                Log.i("new login screen", result1);
                try {
                    // StringTokenizer skips empty tokens, so "A|R" yields A then R and proceeds,
                    // while "|R" yields only R and the second nextToken throws, landing in the
                    // catch below.
                    StringTokenizer st = new StringTokenizer(result1, "|");
                    st.nextToken();
                    String secval = st.nextToken();
                    // A second token of R (case-sensitive) or D (any case) continues to
                    // LoginSecond; any other value is refused with a toast.
                    if (("R".equals(secval)) || "D".equalsIgnoreCase(secval)) {

                        Intent i = new Intent(Login.this, LoginSecond.class);
                        // LoginSecond receives the entered number under the mobilenumber extra.
                        i.putExtra("mobilenumber", mobileno.getText().toString());
                        startActivity(i);
                        finish();
                    } else {
                        Toast toast = Toast.makeText(Login.this, "You are not a Retailer", Toast.LENGTH_LONG);
                        toast.show();
                    }

                } catch (Exception e) {
                    // A parse failure shows a generic toast and sends the request body, URL and
                    // raw reply to the report endpoint; a failed report is not retried.
                    Toast toast = Toast.makeText(Login.this, "Application has encountered some error, we are checking and solving.", Toast.LENGTH_LONG);
                    toast.show();
                    // Uses getClient, a different Retrofit base from the getLoadNodeUrl one that
                    // LedgerReport uses.
                    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> call = apiService.ApiReport(parmtr, url, result1);
                    call.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if (response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse server = response.body();
                                Log.e("message", server.getMsg());
                                Log.e("status", String.valueOf(server.getStatus()));
                                if (server.getStatus()) {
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

    public void onResume() {

        super.onResume();
        // Runs on every resume, including returns from other screens, and builds a fresh
        // AppUpdater each time; only the update-available texts and the Update button get values,
        // and the rest are set to null.
        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater.setTitleOnUpdateAvailable("Update available")
                .setContentOnUpdateAvailable("Update available. Update and get the new Features!")
                .setTitleOnUpdateNotAvailable(null)
                .setContentOnUpdateNotAvailable(null)
                .setButtonUpdate("Update")
                .setButtonDismiss(null)
                .setButtonDoNotShowAgain(null)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(true).
                start();
    }
}
