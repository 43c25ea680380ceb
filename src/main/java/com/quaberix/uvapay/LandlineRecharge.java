/*
 * Sends a landline recharge request: reads the user's stored credentials, validates the number,
 * operator and amount, maps the operator name to a product id and builds a form-style body. If the
 * device is online it shows a blocking progress dialog and runs Landlineprocess, which posts the
 * body in the background and classifies the server's reply by the substrings it contains. A
 * contact-book button lets the user pick a phone contact, whose number is cleaned and put into the
 * number field.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.StringTokenizer;

public class LandlineRecharge extends BaseActivity {
    /**
     * Read once in onCreate from the "myAppPrefs" preferences, with each missing key falling back
     * to an empty string.
     */
    String usersname, usersuniqid, usermobno, sessionkey;
    SharedPreferences mPrefs;
    EditText landlineno, amount;
    SearchableSpinner operator;
    Button submitbtn;
    ImageView contact_book;
    private ProgressDialog rechdialog1;
    /**
     * Built in the constructor and used from the background thread in
     * Landlineprocess.doInBackground.
     */
    HttpCustomPost postobj;
    String posturl = "https://recharge.example/landline.aspx";
    String postparameter, prdctid;

    /**
     * Request code for the contact picker. onActivityResult does not compare it, so any RESULT_OK
     * result with data is read as a picked contact.
     */
    public final int SELECT_PHONE_NUMBER = 301;

    public LandlineRecharge() {
        postobj = new HttpCustomPost();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landline);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initUI();
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersname = mPrefs.getString("username", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");
    }

    private void initUI() {
        landlineno = (EditText) findViewById(R.id.mobno);
        amount = (EditText) findViewById(R.id.amount);
        operator = (SearchableSpinner) findViewById(R.id.operator_spinner);
        operator.setTitle("Search");

        submitbtn = (Button) findViewById(R.id.submit_btn);
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateInput();
            }
        });
        contact_book = findViewById(R.id.contact_book);
        contact_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent phoneBookIntent = new Intent(Intent.ACTION_PICK);
                // This MIME type limits the picker to phone numbers, so the returned URI points at
                // a phone row and the NUMBER projection in onActivityResult applies to it.
                phoneBookIntent.setType("vnd.android.cursor.dir/phone_v2");
                startActivityForResult(phoneBookIntent, SELECT_PHONE_NUMBER);
            }
        });


    }

    /**
     * Checks fields in order and shows only the first failure. Only emptiness is checked, so the
     * amount and number go on as typed.
     */
    private void validateInput() {
        if (landlineno.getText().toString().isEmpty()) {
            new SweetAlertDialog(LandlineRecharge.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter valid Landline Number!").show();
        } else if (operator.getSelectedItem() == null) {
            new SweetAlertDialog(LandlineRecharge.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please select valid Operator!").show();
        } else if (amount.getText().toString().isEmpty()) {
            new SweetAlertDialog(LandlineRecharge.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter valid Amount!").show();
        } else {
            String landlineoperator = operator.getSelectedItem().toString();
            int operatorindex = -1;
            // The string switch matches exact, case-sensitive labels; a label not listed leaves
            // operatorindex at -1.
            switch (landlineoperator) {
                case "AIRTEL":
                    operatorindex = 0;
                    break;
                case "BSNL":
                    operatorindex = 1;
                    break;
                case "TATA":
                    operatorindex = 2;
                    break;
                case "RELIANCE":
                    operatorindex = 3;
                    break;
                case "MTNL":
                    operatorindex = 4;
                    break;
            }

            // At -1 no case runs, so prdctid keeps the value from an earlier submit, or null on
            // the first one.
            switch (operatorindex) {
                case 0:
                    prdctid = "54";
                    break;
                case 1:
                    prdctid = "55";
                    break;
                case 2:
                    prdctid = "56";
                    break;
                case 3:
                    prdctid = "57";
                    break;
                case 4:
                    prdctid = "70";
                    break;
            }

            // The username parameter carries the stored mobile number, not the stored name, and
            // skey carries the session key read in onCreate.
            postparameter = "username=" + usermobno + "&uniqueid=" + usersuniqid + "&amount=" + amount.getText().toString() + "&landlineno=" + landlineno.getText().toString() + "&pid=" + prdctid + "&skey=" + sessionkey;
            Log.i("Url", posturl);

            // The dialog is shown before the task starts and cannot be cancelled, so the user is
            // blocked until onPostExecute dismisses it.
            if (isNetworkAvailable()) {
                rechdialog1 = new ProgressDialog(LandlineRecharge.this, ProgressDialog.THEME_HOLO_LIGHT);
                rechdialog1.setCancelable(false);
                rechdialog1.setMessage("Recharge Processing...");
                rechdialog1.show();
                // The order of the arguments must match doInBackground, which reads the URL from
                // a[0] and the body from a[1].
                new Landlineprocess().execute(posturl, postparameter);
            } else {
                new SweetAlertDialog(LandlineRecharge.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Kindly Check your Internet Connection!").show();
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no active network at all.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Contact picker was cancelled or returned nothing
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri contactData = data.getData();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor c = getContentResolver().query(contactData, projection, null, null, null);
        if (c != null && c.moveToFirst()) {
            String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Spaces are removed first, then a leading "+" drops the first three characters; e.g.
            // "+12 345 678" becomes "+12345678" and then "345678".
            number = number.replaceAll(" ", "");
            if (number.startsWith("+")) {
                number = number.substring(3);
                landlineno.setText(number);
            }else {
                landlineno.setText(number);
            }
        }
        // The cursor is closed whether or not a row was found.
        if (c != null) {
            c.close();
        }
    }

    private class Landlineprocess extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... a) {
            String url = a[0];
            String pstparameter = a[1];
            // Runs off the main thread; its return value is handed unchanged to onPostExecute.
            return postobj.sendpost(url, pstparameter);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("result from server", result);
            // All three positions are computed up front, but the branches below test them in a
            // fixed order, so a reply containing both "Successful" and "Credit Less" is shown as a
            // success.
            int successtrans = result.indexOf("Successful");
            int invalidamount = result.indexOf("Enter Right Amount");
            int creditless = result.indexOf("Credit Less");
            if (rechdialog1.isShowing()) {
                rechdialog1.dismiss();
            }


            // "timefail" is checked before the other markers. The message is the text after the
            // first "|", e.g. "timefail|Try later" shows "Try later"; a reply with no "|" after
            // the marker leaves no second token.
            if (result.contains("timefail")) {
                StringTokenizer stk = new StringTokenizer(result, "|");
                // skip the "timefail" marker; the message follows it
                stk.nextToken();
                String msgpart = stk.nextToken();

                Toast.makeText(LandlineRecharge.this, msgpart, Toast.LENGTH_LONG).show();
            } else if (successtrans != -1) {
                new SweetAlertDialog(LandlineRecharge.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Success")
                        .setContentText("Recharge is Processed Successfully")
                        .setConfirmText("Ok")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                // After a success the user leaves this screen through the normal
                                // back action.
                                onBackPressed();
                            }
                        })
                        .show();

            } else if (invalidamount != -1) {
                Toast.makeText(LandlineRecharge.this, "Please Enter Right Amount", Toast.LENGTH_LONG).show();
            } else if (creditless != -1) {
                new SweetAlertDialog(LandlineRecharge.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Dear Customer! You don't have enough Balance to recharge.\nPlease Recharge your ZETA Balance!").show();

            } else {
                new SweetAlertDialog(LandlineRecharge.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Transaction is processing. Check the Status in Reports")
                        .setConfirmText("Ok")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                Intent intent = new Intent(LandlineRecharge.this, Report_History.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .show();
            }
        }
    }
}
