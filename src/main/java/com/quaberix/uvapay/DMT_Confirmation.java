/*
 * Confirms a money transfer from a remitter to a beneficiary. It shows the details passed in the
 * launching Intent, checks the entered I-PIN against the stored one, and posts the transfer to the
 * server. An amount above 5000 is sent as a chain of requests: 5000 each, then any remainder. Each
 * next request starts only from the previous reply's success callback, and times counts the chunks
 * still owed. Every request body goes through SecureHttp and AES before TransferDMT posts it on a
 * background thread and parses the XML reply. Per-chunk results collect in three parallel lists
 * handed to DMT_ResponseScreen, while a timeout marker or unparseable reply sends the user to
 * DMT_TransactionHistory and reports the request through Retrofit.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity state lives in package-private fields shared between the UI callbacks and the two
 * AsyncTask inner classes.
 */
public class DMT_Confirmation extends BaseActivity {
    SharedPreferences mPrefs;
    String usersname;
    String usersuniqid;
    String sessionkey;
    String usermobnumber;
    /**
     * Parallel per-chunk lists: title (Success, Processing or Failed), message, and amount posted.
     * The amount is added when a chunk is sent, while title and message are added when its reply
     * arrives.
     */
    ArrayList<String> transaction_title;
    ArrayList<String> transaction_resp;
    ArrayList<String> transaction_amount;
    String mpin;
    Button submit_btn;
    EditText ipin;

    String fromactivity, trans_type, dmt_url;
    String benef_bank, remittername, amnt, beneficiaryaccno, benefid, benefmobno, remitterno, remitterlimit, ifsc, dmt_name, benefname;
    TextView remitter_name,   beneficiary_name, remitter_mobno, beneficiary_accno, beneficiary_bank_name, beneficiary_mobno, amount, transfer_amount, charge_amount;
    private ProgressDialog dialog, dialog1;
    /**
     * Shared by both tasks for posting the request and parsing the XML reply.
     */
    HttpCustomPost postobj = new HttpCustomPost();

    /**
     * Tag names read from each root element of the XML reply: id carries the status code and desc
     * the message.
     */
    public static final String BENEFID = "id";
    public static final String BENEFDESC = "desc";
    static final String BENEFTITLE = "root";

    /**
     * Set by processTransaction as the count of full 5000 chunks and the leftover amount.
     * remainder is read again after each reply to decide whether a final partial chunk is due.
     */
    int quotient;
    int remainder;
    /**
     * url/parmtr and url1/parmtr1 keep the last request of each task so a failed parse can report
     * exactly what was sent.
     */
    String respid, respdesc, url, parmtr, parmtr1, url1, postparameter;
    /**
     * onCreate appends dmt_url once, so every chunk of this activity posts to the same combined
     * endpoint.
     */
    String posturl = "https://api.example/";
    SecureHttp sec = new SecureHttp();
    /**
     * Chunks still to send in the current chain. -1 means no chain is running, and every failure
     * path sets it back to -1 so no further chunk starts.
     */
    int times = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmt_confirmation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent dmt = getIntent();
        benefname = dmt.getStringExtra("benef_name");
        remittername = dmt.getStringExtra("remitter_name");
        amnt = dmt.getStringExtra("amount");
        beneficiaryaccno = dmt.getStringExtra("benefaccno");
        benefid = dmt.getStringExtra("benefid");
        benefmobno = dmt.getStringExtra("benefmobno");
        remitterno = dmt.getStringExtra("remitterno");
        benef_bank = dmt.getStringExtra("benef_bank");
        remitterlimit = dmt.getStringExtra("remitterlimit");
        fromactivity = dmt.getStringExtra("fromactivity");
        dmt_url = dmt.getStringExtra("dmt_url");
        dmt_name = dmt.getStringExtra("dmt_name");
        trans_type = dmt.getStringExtra("trans_type");
        ifsc = dmt.getStringExtra("ifsc");
        // Identity and session key come from the app's private preferences, and missing keys yield
        // empty strings.
        mPrefs = getApplicationContext().getSharedPreferences(
                "myAppPrefs", Context.MODE_PRIVATE);
        usersname = mPrefs.getString("username", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        usermobnumber = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");
        // Done before initUI so every later startDMT call uses the combined URL.
        posturl = posturl + dmt_url;
        initUI();
    }

    /**
     * Binds the views, fills them from the Intent extras and arms the submit button. The lists are
     * created here so processTransaction can clear them.
     */
    private void initUI() {

        transaction_resp = new ArrayList<String>();
        transaction_title = new ArrayList<String>();
        transaction_amount = new ArrayList<String>();
        amount = (TextView) findViewById(R.id.amount);
        transfer_amount = (TextView) findViewById(R.id.transfer_amount);
        charge_amount = (TextView) findViewById(R.id.charge_amount);
        remitter_name = (TextView) findViewById(R.id.remitter_name);
        beneficiary_name = (TextView) findViewById(R.id.beneficiary_name);
        remitter_mobno = (TextView) findViewById(R.id.remitter_mobno);
        beneficiary_accno = (TextView) findViewById(R.id.beneficiary_accno);
        beneficiary_bank_name = (TextView) findViewById(R.id.beneficiary_bank_name);
        beneficiary_mobno = (TextView) findViewById(R.id.beneficiary_mobno);
        ipin = (EditText) findViewById(R.id.ipin);

        remitter_mobno.setText(remitterno);
        beneficiary_accno.setText(beneficiaryaccno);
        beneficiary_bank_name.setText(benef_bank);
        beneficiary_mobno.setText(benefmobno);
        amount.setText(amnt);
        remitter_name.setText(remittername);
        beneficiary_name.setText(benefname);

        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The I-PIN must be non-empty and match the stored m_pin ignoring case. The same
                // text is later sent as the otp parameter of every chunk.
                if (!ipin.getText().toString().isEmpty() && ipin.getText().toString().
                        equalsIgnoreCase(mPrefs.getString("m_pin", ""))) {
                    processTransaction();

                } else {
                    new SweetAlertDialog(DMT_Confirmation.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter Valid I-PIN!")
                            .show();
                }
            }
        });
    }

    // The amount is sent in chunks of 5000, followed by the remainder
    private void processTransaction() {
        // Clearing first keeps results of an earlier run off the new response screen.
        transaction_title.clear();
        transaction_resp.clear();
        transaction_amount.clear();
        // Example: amnt 12000 gives quotient 2 and remainder 2000, so three requests of 5000, 5000
        // and 2000. amnt must be a plain integer string, or parseInt throws NumberFormatException
        // inside the click handler.
        quotient = (Integer.parseInt(amnt)) / 5000;
        remainder = (Integer.parseInt(amnt)) % 5000;
        Log.e("no of times loop", String.valueOf(quotient));
        Log.e("last loop value", String.valueOf(remainder));
        startTransfers(quotient, remainder);
    }


    /**
     * Shows the beneficiary details in a popup sized to 70% of the screen's width and height. For
     * example, 1080x1920 pixels gives 756x1344, and the int cast truncates any fraction.
     */
    private void showBeneficiaryInfo() {
        BeneficiaryPopup myDialog = new BeneficiaryPopup(this, getFragmentManager(), benefname, benefmobno,
                beneficiaryaccno, benef_bank);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = (int) (metrics.widthPixels * 0.7);
        int height = (int) (metrics.heightPixels * 0.7);
        myDialog.getWindow().setLayout(width, height);
        myDialog.show();
    }

    /**
     * Same 70% sizing as showBeneficiaryInfo, for the remitter's name, number, amount and limit.
     */
    private void showRemitterInfo() {
        RemitterPopup myDialog = new RemitterPopup(this, getFragmentManager(), remittername, remitterno, amnt,
                remitterlimit);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = (int) (metrics.widthPixels * 0.7);
        int height = (int) (metrics.heightPixels * 0.7);
        myDialog.getWindow().setLayout(width, height);
        myDialog.show();
    }

    /**
     * The action-bar up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With no full chunk (loop 0), times is 0 and only the remainder is sent; for example, 3000
     * sends one request. Otherwise times equals the number of 5000 chunks and the first goes out
     * now, with the rest started from TransferDMT.onPostExecute.
     */
    private void startTransfers(int loop, int left) {
        if (loop == 0) {
            times = 0;
            startDMT(left);
        } else {
            times = loop;
            startDMT(5000);
        }
    }

    /**
     * Records the chunk amount and shows a non-cancelable progress dialog, which TransferDMT
     * cancels when the reply arrives. It then builds the form-style body and hands the encoded
     * body to TransferDMT.
     */
    private void startDMT(int dmt_amount) {
        transaction_amount.add(String.valueOf(dmt_amount));
        Log.e("DMT Executing Amount", String.valueOf(dmt_amount));
        dialog1 = new ProgressDialog(DMT_Confirmation.this,
                ProgressDialog.THEME_HOLO_LIGHT);
        dialog1.setCancelable(false);
        dialog1.setMessage("Loading...");
        dialog1.show();

        // IMPS in any letter case uses function DMT2, and every other type uses DMT2NEFT and adds
        // the IFSC.
        if (trans_type.equalsIgnoreCase("IMPS")) {
            postparameter = "function=DMT2&uniqueid=" + usersuniqid + "&account=" + beneficiaryaccno + "&amount="
                    + dmt_amount + "&rmobile=" + remitterno + "&beneid=" + benefid + "&benemobile=" + benefmobno + "&otp=" +
                    ipin.getText().toString() + "&skey=" + sessionkey;
        } else {
            postparameter = "function=DMT2NEFT&uniqueid=" + usersuniqid + "&account=" + beneficiaryaccno + "&amount=" + dmt_amount +
                    "&rmobile=" + remitterno + "&beneid=" + benefid + "&benemobile=" + benefmobno + "&otp=" + ipin.getText()
                    .toString() + "&skey=" + sessionkey + "&IFSC=" + ifsc;
        }
        // The body is reversed, Base64-encoded and trimmed, then given to AES. The output is read
        // back from AES by a separate call, so encrypt must run before getEncryptedString.
        String rev_str_enc = sec.reversestring(postparameter);
        String b64_enc = sec.base64encryp(rev_str_enc).trim();
        AES.encrypt(b64_enc);

        postparameter = AES.getEncryptedString();

        // A new task is created per chunk because an AsyncTask instance can execute only once.
        new TransferDMT().execute(posturl, postparameter);
    }

    /**
     * Posts a charges query and shows the fee. With id 0, desc is taken as the charge and added to
     * amnt; for example, desc 10 and amnt 5000 show 5010.0. Any other id shows the tariff note and
     * the plain amount.
     */
    private class DMTTransferCharges extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs off the UI thread and stores the URL and body in fields for the error report.
         */
        protected String doInBackground(String... params) {
            url = params[0];
            parmtr = params[1];
            return postobj.sendpost(url, parmtr);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("result from server", result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A reply containing timefail only shows a toast; its first two pipe-separated tokens
            // are read and discarded.
            if (result.contains("timefail")) {
                StringTokenizer tokens = new StringTokenizer(result, "|");
                tokens.nextToken();
                tokens.nextToken();
                Toast.makeText(DMT_Confirmation.this, "Failed. Please Contact Admin", Toast.LENGTH_LONG).show();
            } else {
                try {

                    Document doc = postobj.getDomElement(result);
                    NodeList nl = doc.getElementsByTagName(BENEFTITLE);
                    // With several root elements the last one wins, since each pass overwrites
                    // respid and respdesc.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        respid = postobj.getValue(e, BENEFID).trim();
                        respdesc = postobj.getValue(e, BENEFDESC).trim();
                    }
                    if (respid.equals("0")) {

                        charge_amount.setText(respdesc);
                        double tot_amnt = Double.parseDouble(respdesc) + Double.parseDouble(amnt);
                        amount.setText(String.valueOf(tot_amnt));

                    } else {
                        charge_amount.setText("Charges as per Tarrif");
                        amount.setText(amnt);
                    }
                } catch (Exception e) {
                    // Any parse or number-format failure reports the request body, URL and raw
                    // reply. The report's outcome is only logged.
                    ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                    apiInterface.ApiReport(parmtr, url, result).enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if (response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse resp1 = response.body();
                                Log.e("message", resp1.getMsg());
                                Log.e("status", String.valueOf(resp1.getStatus()));
                                if (resp1.getStatus()) {
                                    Log.e("PayApp", "success bug reported");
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

    /**
     * Posts one transfer chunk and, from its reply, either starts the next chunk or opens a result
     * screen; this callback is what drives the chunk chain.
     */
    private class TransferDMT extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(String... params) {
            url1 = params[0];
            parmtr1 = params[1];
            return postobj.sendpost(url1, parmtr1);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed and the button re-enabled first, so every outcome, including
            // the exception path, leaves the screen usable. A chained chunk disables the button
            // again below.
            dialog1.cancel();
            super.onPostExecute(result);
            submit_btn.setEnabled(true);
            Log.e("response from server", result);
            // A timeout marker leaves the outcome unknown, so the chain stops with times -1 and
            // the user is sent to the transaction history.
            if (result.contains("timefail")) {
                times = -1;
                StringTokenizer tokens = new StringTokenizer(result, "|");
                tokens.nextToken();
                tokens.nextToken();
                Toast.makeText(DMT_Confirmation.this, "Transaction is under Process. Please Check Transaction for Details",
                        Toast.LENGTH_LONG).show();
                Intent transaction_page = new Intent(DMT_Confirmation.this, DMT_TransactionHistory.class);

                startActivity(transaction_page);
            } else {
                try {
                    // Reset so that a reply with no root element makes the comparison below throw
                    // into the catch block, instead of reusing an id from an earlier chunk.
                    respid = null;
                    Document doc = postobj.getDomElement(result);
                    NodeList nl = doc.getElementsByTagName(BENEFTITLE);
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        respid = postobj.getValue(e, BENEFID).trim();
                        respdesc = postobj.getValue(e, BENEFDESC).trim();
                    }
                    // Status 2 stops the chain, and messages from earlier successful chunks stay
                    // in transaction_resp and are shown with the failure. Here title goes as a
                    // single string, while the success path sends the whole list.
                    if (respid.equalsIgnoreCase("2")) {
                        times = -1;
                        transaction_title.add("Failed");
                        transaction_resp.add(respdesc);
                        Intent response_page = new Intent(DMT_Confirmation.this, DMT_ResponseScreen.class);
                        response_page.putExtra("title", "Failed");
                        response_page.putExtra("message", transaction_resp);
                        response_page.putExtra("status", "fail");
                        response_page.putExtra("benef_name", benefname);
                        response_page.putExtra("remitter_name", remittername);
                        response_page.putExtra("amount", transaction_amount);
                        response_page.putExtra("benefaccno", beneficiaryaccno);
                        response_page.putExtra("benefid", benefid);
                        response_page.putExtra("benefmobno", benefmobno);
                        response_page.putExtra("remitterno", remitterno);
                        response_page.putExtra("benef_bank", benef_bank);
                        response_page.putExtra("remitterlimit", remitterlimit);
                        response_page.putExtra("fromactivity", fromactivity);
                        response_page.putExtra("dmt_url", dmt_url);
                        response_page.putExtra("dmt_name", dmt_name);

                        startActivity(response_page);
                    } else if (respid.equalsIgnoreCase("0")) {
                        // StringTokenizer treats each character of the delimiter as a separator,
                        // so || splits like | and empty fields collapse: A||B||C gives A, B and C.
                        // Fewer than three fields throw NoSuchElementException, which the catch
                        // block handles as under process.
                        StringTokenizer desc_details = new StringTokenizer(respdesc, "||");
                        String resp_desc = desc_details.nextToken();
                        String transactionid = desc_details.nextToken();
                        String virtualaccname = desc_details.nextToken();
                        String dmt_success_message = resp_desc + "\nTransaction ID: " + transactionid + "\nName: " + virtualaccname;

                        // The chunk counts as Success only when neither the transaction id nor the
                        // name is 0; otherwise it is recorded as Processing.
                        if ((transactionid != null && !transactionid.equalsIgnoreCase("0")) && (virtualaccname != null &&
                                !virtualaccname.equalsIgnoreCase("0"))) {
                            transaction_title.add("Success");
                            transaction_resp.add(dmt_success_message);
                        } else {
                            transaction_title.add("Processing");
                            transaction_resp.add("Transaction is processing. Please check the Reports for Transaction Status");
                        }
                        // Worked chain for 12000 (times 2, remainder 2000): after the first reply
                        // times is 1, so another 5000 goes. After the second it is 0 and the 2000
                        // goes, and after the third it is -1 and the summary opens. With remainder
                        // 0, the chain ends as soon as times reaches 0.
                        times = times - 1;
                        Log.e("remaining times", String.valueOf(times));
                        if (times > 0) {
                            submit_btn.setEnabled(false);
                            startDMT(5000);
                        } else if (times == 0 && remainder > 0) {
                            submit_btn.setEnabled(false);
                            startDMT(remainder);
                        } else {
                            Log.e("DMT", "All amount executed");
                            Log.i("PAYAPP DMT", "DMT success");
                            Intent response_page = new Intent(DMT_Confirmation.this, DMT_ResponseScreen.class);
                            response_page.putStringArrayListExtra("title", transaction_title);
                            response_page.putStringArrayListExtra("message", transaction_resp);
                            response_page.putStringArrayListExtra("amount", transaction_amount);
                            // A single Processing chunk marks the whole run as processing.
                            if (transaction_title.contains("Processing")) {
                                response_page.putExtra("status", "processing");
                            } else {
                                response_page.putExtra("status", "success");
                            }

                            response_page.putExtra("benef_name", benefname);
                            response_page.putExtra("remitter_name", remittername);
                            response_page.putExtra("benefaccno", beneficiaryaccno);
                            response_page.putExtra("benefid", benefid);
                            response_page.putExtra("benefmobno", benefmobno);
                            response_page.putExtra("remitterno", remitterno);
                            response_page.putExtra("benef_bank", benef_bank);
                            response_page.putExtra("remitterlimit", remitterlimit);
                            response_page.putExtra("fromactivity", fromactivity);
                            response_page.putExtra("dmt_url", dmt_url);
                            response_page.putExtra("dmt_name", dmt_name);
                            startActivity(response_page);
                        }
                    } else {
                        // Any status other than 0 or 2 is handled exactly like status 2.
                        times = -1;
                        transaction_title.add("Failed");
                        transaction_resp.add(respdesc);
                        Intent response_page = new Intent(DMT_Confirmation.this, DMT_ResponseScreen.class);
                        response_page.putExtra("title", "Failed");
                        response_page.putExtra("message", transaction_resp);
                        response_page.putExtra("status", "fail");
                        response_page.putExtra("benef_name", benefname);
                        response_page.putExtra("remitter_name", remittername);
                        response_page.putExtra("amount", transaction_amount);
                        response_page.putExtra("benefaccno", beneficiaryaccno);
                        response_page.putExtra("benefid", benefid);
                        response_page.putExtra("benefmobno", benefmobno);
                        response_page.putExtra("remitterno", remitterno);
                        response_page.putExtra("benef_bank", benef_bank);
                        response_page.putExtra("remitterlimit", remitterlimit);
                        response_page.putExtra("fromactivity", fromactivity);
                        response_page.putExtra("dmt_url", dmt_url);
                        response_page.putExtra("dmt_name", dmt_name);
                        startActivity(response_page);
                    }
                } catch (Exception e) {
                    // An unparseable or malformed reply stops the chain, sends the user to the
                    // transaction history and reports the request body, URL and reply.
                    times = -1;
                    Toast.makeText(DMT_Confirmation.this, "Transaction is under Process. Please Check Transaction for Details",
                            Toast.LENGTH_LONG).show();
                    startActivity(new Intent(DMT_Confirmation.this, DMT_TransactionHistory.class));
                    ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                    apiInterface.ApiReport(parmtr1, url1, result).enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if (response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse resp1 = response.body();
                                Log.e("message", resp1.getMsg());
                                Log.e("status", String.valueOf(resp1.getStatus()));
                                if (resp1.getStatus()) {
                                    Log.e("PayApp", "success bug reported");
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
}
