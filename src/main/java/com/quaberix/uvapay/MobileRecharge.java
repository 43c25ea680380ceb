/*
 * Collects a mobile number, operator, recharge type and amount, posts a recharge request to a
 * remote endpoint, and reports the result. onCreate loads the user's identity and session key from
 * the shared "myAppPrefs" store. The submit button runs validateUI, which checks the four inputs,
 * shows a blocking progress dialog, maps the operator label to a provider code through getpid and
 * starts Rechargeprocess. That task sends the form body on a background thread through
 * HttpCustomPost. Back on the UI thread, it dismisses the dialog and picks a message by searching
 * the reply text. The contact book icon opens the system contact picker, and onActivityResult
 * fills the number field from the picked row.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.StringTokenizer;

public class MobileRecharge extends BaseActivity {

    EditText mobno, amount;
    Button submit_btn;
    SharedPreferences mPrefs;
    /**
     * getpid fills pid and validateUI reads it right after, while building the body. sessionkey
     * comes from prefs and is sent as the skey field.
     */
    String pid, sessionkey;
    String postparameter;
    private ProgressDialog rechdialog;
    /**
     * Read once in onCreate. Only usermobno and usersuniqid go into the request, as the username
     * and uniqueid fields.
     */
    String usersname, usermobno, usersuniqid, rechoprtrtype;
    String posturl = "https://api.rechargehub.example/mobilerecharge.aspx";
    /**
     * Request code passed to startActivityForResult when the contact picker is opened.
     */
    public final int SELECT_PHONE_NUMBER = 301;
    ImageView contact_book;
    /**
     * One HTTP helper shared by every Rechargeprocess run started from this screen.
     */
    HttpCustomPost postobj = new HttpCustomPost();
    SearchableSpinner operator_spinner, rechtype_spinner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobilerecharge);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initUI();

        // These values are read only here, so a change to the prefs while this screen is open is
        // not seen until the activity is created again. A missing key becomes an empty string.
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersname = mPrefs.getString("username", "");
        usermobno = mPrefs.getString("usermobno", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        sessionkey = mPrefs.getString("usersessionkey", "");

    }

    private void initUI() {
        amount = findViewById(R.id.amount);
        mobno = findViewById(R.id.mobno);
        operator_spinner = findViewById(R.id.operator_spinner);
        operator_spinner.setTitle("Search");
        rechtype_spinner = findViewById(R.id.rechtype_spinner);
        rechtype_spinner.setTitle("Search");
        contact_book = findViewById(R.id.contact_book);
        contact_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                // Limiting the picker to phone items makes the returned Uri point at one phone
                // row, which onActivityResult queries for its NUMBER column.
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, SELECT_PHONE_NUMBER);
            }
        });

        submit_btn = findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateUI();
            }
        });
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so only one error dialog
     * shows per tap. The number and amount are checked only for being non-empty, not for format.
     * The request goes out only when all four pass.
     */
    private void validateUI() {
        if (mobno.getText().toString().isEmpty()) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter valid Number!")
                    .show();
        } else if (operator_spinner.getSelectedItem() == null) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please select valid Operator!")
                    .show();
        } else if (rechtype_spinner.getSelectedItem() == null) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please select valid recharge type!")
                    .show();
        } else if (amount.getText().toString().isEmpty()) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter valid Amount!")
                    .show();
        } else {
            // Not cancelable, so Back and outside touches cannot close it. The form stays covered
            // until onPostExecute dismisses it.
            rechdialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            rechdialog.setCancelable(false);
            rechdialog.setMessage("Recharge Processing...");
            rechdialog.show();
            Log.e("type", operator_spinner.getSelectedItem().toString());

            // Must run before the body is built below, because pid is read there.
            getpid(operator_spinner.getSelectedItem().toString());

            rechoprtrtype = rechtype_spinner.getSelectedItem().toString();

            // Values are joined as typed, with no URL encoding. The spinner text for the recharge
            // type goes in as rtype.
            postparameter = "username=" + usermobno + "&uniqueid=" + usersuniqid + "&amount=" + amount.getText().toString()
                    + "&mobile=" + mobno.getText().toString() + "&rtype=" + rechoprtrtype + "&pid=" + pid + "&skey=" + sessionkey;

            // The session key is left out of the log
            Log.i("Mobile parameter", postparameter.substring(0, postparameter.indexOf("&skey=")));
            // doInBackground reads the arguments by position: the URL first, then the body.
            new Rechargeprocess().execute(posturl, postparameter);
        }

    }

    /**
     * Maps the operator label shown in the spinner to the provider code sent as pid. Most codes
     * are the label itself or its first four letters, and VIDEOCON maps to a lowercase code. A
     * label not listed leaves pid unchanged. It then keeps the previous submit's code, or null on
     * the first submit, which concatenation writes as the text null.
     */
    private void getpid(String operator) {
        switch (operator) {
            case "AIRTEL":
                pid = "AIRT";
                break;
            case "AIRCEL":
                pid = "AIRC";
                break;
            case "VODAFONE":
                pid = "VODA";
                break;
            case "IDEA":
                pid = "IDEA";
                break;
            case "BSNL":
                pid = "BSNL";
                break;
            case "MTNL":
                pid = "MTNL";
                break;
            case "INDICOM":
                pid = "INDI";
                break;
            case "DOCOMO":
                pid = "DOCO";
                break;
            case "LOOP":
                pid = "LOOP";
                break;
            case "RELIANCE CDMA":
                pid = "RELC";
                break;
            case "RELIANCE GSM":
                pid = "RELG";
                break;
            case "MTS":
                pid = "MTS";
                break;
            case "CONNECT":
                pid = "CONN";
                break;
            case "UNINOR":
                pid = "UNIN";
                break;
            case "STEL":
                pid = "STEL";
                break;
            case "ETISALAT":
                pid = "ETIS";
                break;
            case "VIRGIN":
                pid = "VIRG";
                break;
            case "VIDEOCON":
                pid = "vidgsm";
                break;
            case "SPAS":
                pid = "SPAS";
                break;
            case "SPMD":
                pid = "SPMD";
                break;
            case "SPSAG":
                pid = "SPSAG";
                break;
            case "AIRTPHONE":
                pid = "AIRTPHONE";
                break;
            case "TELENOR":
                pid = "TELENOR";
                break;
            case "JIO":
                pid = "JIO";
                break;
        }
    }

    /**
     * The action bar's up arrow behaves like the Back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Runs one recharge POST off the UI thread and turns the raw reply into a message for the
     * user.
     */
    private class Rechargeprocess extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... uri) {
            String url = uri[0];
            String parameter = uri[1];
            // The reply string is returned unchanged and handed to onPostExecute on the UI thread.
            return postobj.sendpost(url, parameter);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // All three markers are looked up first, but the branch order below sets priority:
            // timefail, then Successful, then Enter Right Amount, then Credit Less, otherwise
            // pending.
            int index = result.indexOf("Successful");
            int index_amnt = result.indexOf("Enter Right Amount");
            int index_amnt_less = result.indexOf("Credit Less");

            Log.i("recharge res", result);
            // The progress dialog opened in validateUI is closed before any message appears,
            // whatever the reply.
            if (rechdialog.isShowing()) {
                rechdialog.dismiss();
            }

            if (result.contains("timefail")) {
                // A timefail reply is split on '|' and its second piece is shown. For
                // "timefail|Session expired", the toast reads Session expired. A reply with only
                // one piece makes nextToken throw NoSuchElementException.
                StringTokenizer stringTokenizer = new StringTokenizer(result, "|");
                stringTokenizer.nextToken();
                String mes = stringTokenizer.nextToken();
                Toast.makeText(MobileRecharge.this, mes, Toast.LENGTH_LONG).show();
            } else if (index != -1) {
                // On success, confirming the dialog leaves this screen through onBackPressed.
                new SweetAlertDialog(MobileRecharge.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Success")
                        .setContentText("Recharge is Processed Successfully")
                        .setConfirmText("Ok")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                onBackPressed();
                            }
                        })
                        .show();
            } else if (index_amnt != -1) {
                // An amount rejection keeps the form open so the user can correct the value and
                // submit again.
                Toast.makeText(MobileRecharge.this, "Please Enter Right Amount", Toast.LENGTH_LONG).show();
            } else if (index_amnt_less != -1) {
                // A low-balance reply means the wallet must be topped up first. The form stays
                // open.
                new SweetAlertDialog(MobileRecharge.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Dear Customer! You dont have enough Balance to recharge.\nPlease Recharge your Wallet Balance!")
                        .show();
            } else {
                // A reply with none of the known markers is treated as still pending rather than
                // failed. Confirming opens Report_History.
                new SweetAlertDialog(MobileRecharge.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Transaction is processing. Check the Status in Reports")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                Intent i = new Intent(MobileRecharge.this, Report_History.class);
                                // CLEAR_TOP brings an existing Report_History forward. finish then
                                // removes this form from the back stack.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();

                            }
                        })
                        .show();
            }
        }

    }

    /**
     * Reads the NUMBER column of the picked phone row and writes it into the number field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Contact picker closed without a selection
        if (data == null || data.getData() == null) {
            // Leaves the number field untouched when nothing was picked.
            return;
        }
        Uri contactData = data.getData();
        String[] colsToSelect = {ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor c = getContentResolver().query(contactData, colsToSelect, null, null, null);
        // moveToFirst is false for an empty result, so the field is left as it was.
        if (c != null && c.moveToFirst()) {
            int column = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String num = c.getString(column);
            // Spaces are stripped first so the prefix check and cut work on the compact form. For
            // example, "+91 98765 43210" becomes "+919876543210".
            num = num.replaceAll(" ", "");

            // Drop the country code prefix
            if (num.startsWith("+")) {
                // Cuts exactly three characters, the plus sign and two digits, so "+919876543210"
                // becomes "9876543210".
                String num1 = num.substring(3);
                mobno.setText(num1);
            } else {
                mobno.setText(num);
            }
        }
        // The cursor is closed whether or not a row was found.
        if (c != null) {
            c.close();
        }
    }

}
