/*
 * Lets the user pay a utility or insurance bill: the "section" extra chooses which provider list
 * the operator picker shows, and the user enters an account name, account number and amount.
 * onCreate reads the stored mobile number and unique id from shared preferences, and initUI binds
 * the views and fills the three provider lists. Each picker selection runs getpidid, which stores
 * the provider code in pid and pidname, the fields validateUI later reads. validateUI checks the
 * inputs, then builds the form string, reverses it, Base64-encodes it and AES-encrypts it.
 * PaymentProcess then posts the result off the main thread, decrypts the reply and picks the
 * message to show from its text.
 */
package com.quaberix.uvapay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ElectricityRecharge extends BaseActivity {
    public static final String DESC = "desc";
    public static final String IID = "id";
    static final String TITLE = "root";
    EditText amount, acc_no, acc_name;
    Button submit_btn;
    TextView location_title;
    /**
     * Supplies the string reversal and Base64 steps used on the request body before AES
     * encryption.
     */
    SecureHttp sec = new SecureHttp();
    String from;
    SearchableSpinner operator_spinner, location_spinner;
    /**
     * Set on every picker selection by getpidid and read by validateUI when the request is built.
     */
    String pid ,pidname;
    SharedPreferences mPrefs;
    HttpCustomPost lgnobj = new HttpCustomPost();
    /**
     * usermobno, not usernamee, is the value sent as the username form field.
     */
    String username, usernamee, usermobno, uniqueid, sessionkey, sessionpostparam, postparameter;
    /**
     * Endpoint that every payment request from this screen is posted to.
     */
    final String sessionurl = "https://mobile.rechargehub.example/utility.aspx";
    /**
     * These lists are filled in initUI before onCreate builds the adapters. Each adapter shows the
     * list it is given as its items.
     */
    List<String> electricityArray = new ArrayList<String>();
    List<String> gasArray = new ArrayList<String>();
    List<String> insuranceArray = new ArrayList<String>();


    /**
     * Created and shown in validateUI just before the request starts, and dismissed in
     * PaymentProcess.onPostExecute once the reply arrives.
     */
    private ProgressDialog rechdialog;
    HttpCustomPost postobj = new HttpCustomPost();
    String respid, respdesc;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electricity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before the adapter setup below, because it assigns operator_spinner and fills
        // the lists the adapters display.
        initUI();
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usernamee = mPrefs.getString("username", "");
        usermobno = mPrefs.getString("usermobno", "");
        uniqueid = mPrefs.getString("useruniqueid", "");
        sessionkey = mPrefs.getString("usersessionkey", "");
        from = getIntent().getStringExtra("section");
        // "insurance" and "gas" pick their own lists; any other section value falls through to the
        // electricity list.
        if (from.equals("insurance")){
            ArrayAdapter<String> enospinnerArrayAdapter = new ArrayAdapter<String>(ElectricityRecharge.this, android.R.layout.simple_spinner_item, insuranceArray);
            enospinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            operator_spinner.setAdapter(enospinnerArrayAdapter);
        } else if (from.equals("gas")){
            ArrayAdapter<String> enospinnerArrayAdapter = new ArrayAdapter<String>(ElectricityRecharge.this, android.R.layout.simple_spinner_item, gasArray);
            enospinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            operator_spinner.setAdapter(enospinnerArrayAdapter);
        } else {
            ArrayAdapter<String> enospinnerArrayAdapter = new ArrayAdapter<String>(ElectricityRecharge.this, android.R.layout.simple_spinner_item, electricityArray);
            enospinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            operator_spinner.setAdapter(enospinnerArrayAdapter);
        }
        // Each selection refreshes pid and pidname first, then shows the location picker and its
        // title only when the chosen label is exactly "TORRENT", hiding them otherwise.
        operator_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg2) {
                getpidid();
                if (operator_spinner.getSelectedItem().toString().equals("TORRENT")) {
                    location_spinner.setVisibility(View.VISIBLE);
                    location_title.setVisibility(View.VISIBLE);
                } else {
                    location_spinner.setVisibility(View.GONE);
                    location_title.setVisibility(View.GONE);
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Maps the selected label text to a numeric provider code and a short provider name by exact
     * string match. For example, choosing "IGL" sets pid to "77" and pidname to "IGL". A label
     * with no match here leaves the previous pid and pidname unchanged.
     */
    private void getpidid() {
        if(operator_spinner.getSelectedItem().toString().equals("BSES-RAJDHANI")){
            pid = "67";
            pidname = "BSER";
        } else if(operator_spinner.getSelectedItem().toString().equals("BSES-YAMUNA")){
            pid = "68";
            pidname = "BSEY";
        } else if (operator_spinner.getSelectedItem().toString().equals("Tata Power Delhi Distribution Limited")) {
            pid = "69";
            pidname = "NDPL";
        } else if (operator_spinner.getSelectedItem().toString().equals("MGVCL")) {
            pid = "71";
            pidname = "MGVCL";
        } else if (operator_spinner.getSelectedItem().toString().equals("NPCL")) {
            pid = "72";
            pidname = "NPCL";
        } else if (operator_spinner.getSelectedItem().toString().equals("JVNL")) {
            pid = "73";
            pidname = "JVNL";
        } else if (operator_spinner.getSelectedItem().toString().equals("IGL")) {
            pid = "77";
            pidname = "IGL";
        } else if (operator_spinner.getSelectedItem().toString().equals("TORRENT")) {
            pid = "86";
            pidname = "TPW";
        } else if (operator_spinner.getSelectedItem().toString().equals("ADANI")) {
            pid = "89";
            pidname = "ADN";
        } else if (operator_spinner.getSelectedItem().toString().equals("ICICI")) {
            pid = "90";
            pidname = "ICICI";
        } else if (operator_spinner.getSelectedItem().toString().equals("TAIGL")) {
            pid = "91";
            pidname = "TAIGL";
        } else if (operator_spinner.getSelectedItem().toString().equals("MGL")) {
            pid = "92";
            pidname = "MGL";
        }
    }

    /**
     * Binds the views, routes the submit button to validateUI and fills the provider lists: seven
     * electricity, three gas and two insurance entries.
     */
    private void initUI() {

        location_spinner = (SearchableSpinner) findViewById(R.id.location_spinner);
        location_spinner.setTitle("Search");
        operator_spinner = (SearchableSpinner) findViewById(R.id.operator_spinner);
        operator_spinner.setTitle("Search");
        acc_name = (EditText) findViewById(R.id.acc_name);
        acc_no = (EditText) findViewById(R.id.acc_no);
        amount = (EditText) findViewById(R.id.amount);
        location_title = (TextView) findViewById(R.id.location_title);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateUI();
            }
        });

        electricityArray.add("BSES-RAJDHANI");
        electricityArray.add("BSES-YAMUNA");
        electricityArray.add("Tata Power Delhi Distribution Limited");
        electricityArray.add("MGVCL");
        electricityArray.add("NPCL");
        electricityArray.add("JVNL");
        electricityArray.add("TORRENT");

        gasArray.add("ADANI");
        gasArray.add("IGL");
        gasArray.add("MGL");


        insuranceArray.add("ICICI");
        insuranceArray.add("TAIGL");


    }

    /**
     * Checks the inputs in a fixed order and shows only the first failing message. A request is
     * sent only when all checks pass, so a blank field never reaches the network.
     */
    private void validateUI() {
        if (operator_spinner.getSelectedItem() == null) {
            new SweetAlertDialog(ElectricityRecharge.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please select valid Operator!")
                    .show();
        } else if (operator_spinner.getSelectedItem().toString().equals("TORRENT Power") && location_spinner.getSelectedItem() == null) {
            new SweetAlertDialog(ElectricityRecharge.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please select valid Location!")
                    .show();
        }else if (acc_name.getText().toString().isEmpty()) {
            new SweetAlertDialog(ElectricityRecharge.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please Enter Valid Name!")
                    .show();
        } else if (acc_no.getText().toString().isEmpty()) {
            new SweetAlertDialog(ElectricityRecharge.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please Enter Valid Number!")
                    .show();
        } else if (amount.getText().toString().isEmpty()) {
            new SweetAlertDialog(ElectricityRecharge.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please Enter Valid Amount!")
                    .show();
        } else {
            // The progress dialog cannot be cancelled, so the screen stays blocked until
            // onPostExecute dismisses it.
            rechdialog = new ProgressDialog(ElectricityRecharge.this, ProgressDialog.THEME_HOLO_LIGHT);
            rechdialog.setCancelable(false);
            rechdialog.setMessage(" Processing...");
            rechdialog.show();

            // Only the codes for ICICI, TAIGL and MGL send the typed account name as acn; every
            // other provider sends "N". For example, MGL with amount 500 gives
            // "...&amount=500&mobile=<acc_no>&pid=92&pidname=MGL&acn=<name>".
            if (pid.equals("90") || pid.equals("91") || pid.equals("92")) {
                sessionpostparam = "username=" + usermobno + "&uniqueid=" + uniqueid + "&amount=" + amount.getText().toString() + "&mobile=" + acc_no.getText().toString() + "&pid=" + pid + "&pidname=" + pidname + "&acn=" + acc_name.getText().toString();
            } else {
                sessionpostparam = "username=" + usermobno + "&uniqueid=" + uniqueid + "&amount=" + amount.getText().toString() + "&mobile=" + acc_no.getText().toString() + "&pid=" + pid + "&pidname=" + pidname + "&acn=" + "N";
            }
            Log.i("Login Session parameter", sessionpostparam);
            // Parameters are reversed, Base64-encoded and then AES-encrypted before posting
            String reversestr = sec.reversestring(sessionpostparam);
            String enc = sec.base64encryp(reversestr);
            // AES keeps the result internally, so getEncryptedString must be read after encrypt
            // and before any other AES call replaces it.
            AES.encrypt(enc.trim());
            sessionpostparam = AES.getEncryptedString();
            // The URL and the encrypted body are passed as params[0] and params[1] to
            // doInBackground, which posts them off the UI thread.
            new PaymentProcess().execute(sessionurl, sessionpostparam);

        }
    }

    /**
     * Sends the payment request on a worker thread, then reads the reply on the UI thread, where
     * it dismisses the progress dialog and shows the outcome.
     */
    class PaymentProcess extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String urll = params[0];
            String parms = params[1];
            return lgnobj.sendpost(urll, parms);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("message from server", s);
            if(rechdialog.isShowing()){
                rechdialog.dismiss();
            }
            // The reply is decrypted before any checks, and the success, amount and balance
            // markers are searched in the decrypted text. The "timefail" check below still looks
            // at the raw reply.
            AES.decrypt(s);
            String responseaes = AES.getDecryptedString();
            Log.i("AES Decrypt response",responseaes);
            int successtrans = responseaes.indexOf("Successful");
            int invalidamount = responseaes.indexOf("Enter Right Amount");
            int creditless = responseaes.indexOf("Credit Less");
            // Checks run in order: timefail, success, wrong amount, low balance. Anything else
            // counts as a pending transaction. Only the first match is shown.
            if (s.contains("timefail")) {
                // Splits the raw reply on "|" and shows the second piece. For example,
                // "timefail|Session expired" shows "Session expired".
                StringTokenizer newstring = new StringTokenizer(s,"|");
                newstring.nextToken();
                String error = newstring.nextToken();
                Toast.makeText(ElectricityRecharge.this, error, Toast.LENGTH_LONG).show();
            }
         else   if (successtrans != -1) {
                new SweetAlertDialog(ElectricityRecharge.this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("Success").setContentText("Recharge is Processed Successfully")
                        .setConfirmText("Ok")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                // After the user confirms a success, they return to the previous
                                // screen.
                                onBackPressed();
                            }
                        }).show();
            } else if (invalidamount != -1) {
                Toast.makeText(ElectricityRecharge.this, "Please Enter Right Amount", Toast.LENGTH_LONG).show();
            } else if (creditless != -1) {
                new SweetAlertDialog(ElectricityRecharge.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Dear Customer! You dont have enough Balance to recharge.\nPlease Recharge your Rechargehub Balance!")
                        .show();
            } else {
                // A reply with no known marker is treated as still processing. Confirming opens
                // Report_History with CLEAR_TOP and finishes this screen.
                new SweetAlertDialog(ElectricityRecharge.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Transaction is processing. Check the Status in Reports")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                Intent intent = new Intent(ElectricityRecharge.this, Report_History.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
            }                   }

    }
}
