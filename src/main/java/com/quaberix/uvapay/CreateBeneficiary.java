/*
 * Adds a beneficiary for a remitter. It loads a bank list into a searchable spinner, then either
 * verifies the account or sends a creation request, each as an encrypted POST to a base URL joined
 * with the dmt_url extra. onCreate reads session values from shared preferences and the intent,
 * builds posturl and starts the bank-list task. Both buttons set verify_benef and call
 * validateInput, which starts VerifyBenef or CreateBenef. A successful verification stores the
 * server's name in verified_benef_name, and a later submit sends that name instead of the typed
 * one.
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the form views, session values from preferences and the parallel bank name and code lists.
 * Each AsyncTask copies its URL and parameter into fields so that its error-report path can send
 * them again.
 */
public class CreateBeneficiary extends BaseActivity {
    EditText rmobno, benef_mobno, first_name, acc_no, bank_ifsc;
    Button submit_btn, verify_btn;
    SearchableSpinner bank_spinner;
    HttpCustomPost postobj = new HttpCustomPost();
    SecureHttp sec = new SecureHttp();
    static final String RESPROOT = "root";
    public static final String RESPDESC = "desc";
    public static final String RESPID = "id";

    SharedPreferences mPrefs;
    String usersname, usersuniqid, usermobno, sessionkey;
    String url, parmtr;
    String url1, parmtr1, benef_verify_function;
    String benefcreationfunc1, benefcreationfunc, postparameter;
    String posturl = "https://mobile.paygateway.example/";
    String url3, parmtr3;
    /**
     * The value "0" means no verified name. VerifyBenef replaces it with the name from a
     * successful reply, and the submit branch of validateInput tests it to choose which first name
     * to send.
     */
    String verified_benef_name = "0";
    String from, remitter_no, dmt_url, dmt_name;
    private ProgressDialog dialog;
    private ProgressDialog dialog1;
    static final String TITLE = "banklist";
    public static final String BANKNAME = "bank_name";
    public static final String BANKCODE = "bank_code";

    /**
     * bankname and bankcode are filled together in BankListretrival, so one spinner position
     * indexes both. Entry 0 is a placeholder pair.
     */
    ArrayList<String> bankname = new ArrayList<String>();
    ArrayList<String> bankcode = new ArrayList<String>();

    /**
     * True when the last press was Verify. validateInput reads it to choose between verification
     * and creation.
     */
    Boolean verify_benef = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createbeneficiary);
        final Context context = getApplicationContext();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Views must be bound before rmobno.setText below and before loadbankname, whose task
        // later sets the spinner adapter.
        initialize();
        mPrefs = context.getSharedPreferences("myAppPrefs", context.MODE_PRIVATE);
        usersname = mPrefs.getString("username", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");
        from = getIntent().getStringExtra("from");
        dmt_url = getIntent().getStringExtra("dmt_url");
        dmt_name = getIntent().getStringExtra("dmt_name");
        // The endpoint must be built before loadbankname posts to it, and every later request in
        // this screen reuses it.
        posturl = posturl + dmt_url;
       // Every request uses the remitter number from this extra, not the text of rmobno, which
       // only displays it.
       remitter_no = getIntent().getStringExtra("remitter_number");
       loadbankname();
       rmobno.setText(remitter_no);
    }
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
     * Binds the form views and wires the listeners. Both buttons call validateInput and differ
     * only in the value of verify_benef they set first.
     */
    private void initialize() {
        rmobno = (EditText) findViewById(R.id.mobno);
        benef_mobno = (EditText) findViewById(R.id.benef_mobno);
        first_name = (EditText) findViewById(R.id.first_name);
        acc_no = (EditText) findViewById(R.id.acc_no);
        bank_ifsc = (EditText) findViewById(R.id.bank_ifsc);
        bank_spinner = (SearchableSpinner) findViewById(R.id.bank_spinner);
        bank_spinner.setTitle("Search");
        bank_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the code at the chosen position into the IFSC field, so bankcode must
                // stay indexed like the adapter's bankname list. Picking the placeholder at 0
                // writes "INVLID".
                String bank_ifsc_code = bankcode.get(position);
                bank_ifsc.setText(bank_ifsc_code);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        submit_btn = (Button) findViewById(R.id.submit_btn);
        verify_btn = (Button) findViewById(R.id.verify_btn);

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify_benef = false;
                validateInput();
            }
        });
        verify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify_benef = true;
                validateInput();
            }
        });
    }

    /**
     * Shows a loading dialog that cannot be cancelled and that BankListretrival dismisses. It then
     * builds the banklist request from the unique id and session key and starts the task.
     */
    public void loadbankname() {
        dialog = new ProgressDialog(CreateBeneficiary.this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        String encrdata = "function=banklist&" + "uniqueid=" + usersuniqid + "&" + "skey=" + sessionkey;
        // The plain parameters go through sec.reversestring, then sec.base64encryp, then
        // AES.encrypt. The result is read back with AES.getEncryptedString, so encrypt must be
        // called just before that read. Every request in this class uses this same sequence.
        String revserstrng = sec.reversestring(encrdata);
        String encodedString = sec.base64encryp(revserstrng).trim();
        AES.encrypt(encodedString);
        postparameter = AES.getEncryptedString();
        Log.e("post url", posturl);

        BankListretrival task = new BankListretrival();
        task.execute(posturl, postparameter);
    }

    /**
     * Checks the fields in a fixed order and shows an error dialog for the first failure only.
     * When every check passes, it starts verification or creation, depending on verify_benef.
     */
    private void validateInput() {

        if (benef_mobno.getText().toString().isEmpty()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(CreateBeneficiary.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("Sorry...").setContentText("Please enter Valid Beneficiary Mobile Number!").show();
        } else if (first_name.getText().toString().isEmpty()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(CreateBeneficiary.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("Sorry...").setContentText("Please enter First Name!").show();
        } else if (bank_spinner.getSelectedItemPosition() <= 0) {
            SweetAlertDialog pDialog = new SweetAlertDialog(CreateBeneficiary.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("Sorry...").setContentText("Please select valid Bank!").show();
        } else if (acc_no.getText().toString().isEmpty()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(CreateBeneficiary.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("Sorry...").setContentText("Please enter Valid Acc No!").show();
        } else if (bank_ifsc.getText().toString().isEmpty()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(CreateBeneficiary.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("Sorry...").setContentText("Please enter Valid Bank IFSC!").show();
        } else {
            if (verify_benef) {
                // dialog1 is created here because VerifyBenef.onPreExecute is empty.
                // VerifyBenef.onPostExecute dismisses it.
                dialog1 = new ProgressDialog(CreateBeneficiary.this, ProgressDialog.THEME_HOLO_LIGHT);
                dialog1.setCancelable(false);
                dialog1.setMessage("Verifying...");
                dialog1.show();
                // Verification sends the remitter, account number and IFSC only. The beneficiary
                // mobile and name are checked above but not included.
                benef_verify_function = "function=beneverify&" + "uniqueid=" + usersuniqid + "&" + "rmobile=" + remitter_no + "&" + "account=" + acc_no.getText().toString() + "&" + "ifsc=" + bank_ifsc.getText().toString();
                String revserstrng4 = sec.reversestring(benef_verify_function);
                String encrpstrng4 = sec.base64encryp(revserstrng4).trim();
                AES.encrypt(encrpstrng4);
                benef_verify_function = AES.getEncryptedString();
                VerifyBenef task = new VerifyBenef();
                task.execute(posturl, benef_verify_function);
            } else {
                // The position is at least 1 here because of the spinner check above.
                int sel_index = bank_spinner.getSelectedItemPosition();

                String bank_code = bankcode.get(sel_index);
                // With no verified name, the typed first name is sent as bfname. After a
                // successful verification the server's name is sent instead, whatever the field
                // holds. The last name is always sent empty.
                if (verified_benef_name.equalsIgnoreCase("0")) {
                    benefcreationfunc = "function=createbeneficiary&" + "uniqueid=" + usersuniqid + "&" + "rmobile=" + remitter_no + "&" + "bmobile=" + benef_mobno.getText().toString() + "&" + "bfname=" + first_name.getText().toString() + "&" + "blname=" + "" + "&" + "account=" + acc_no.getText().toString() + "&" + "bankcode=" + bank_code +
                            "&" + "ifsc=" + bank_ifsc.getText().toString() + "&" + "vname=N";
                    Log.i("Benef calling fn", benefcreationfunc);
                } else {
                    benefcreationfunc = "function=createbeneficiary&" + "uniqueid=" + usersuniqid + "&" + "rmobile=" + remitter_no + "&" + "bmobile=" + benef_mobno.getText().toString() + "&" + "bfname=" + verified_benef_name + "&" + "blname=" + "" + "&" + "account=" + acc_no.getText().toString() + "&" + "bankcode=" + bank_code +
                            "&" + "ifsc=" + bank_ifsc.getText().toString() + "&" + "vname=N";
                    Log.i("Benef calling fn", benefcreationfunc);
                }

                String revserstrng2 = sec.reversestring(benefcreationfunc);
                String encrpstrng2 = sec.base64encryp(revserstrng2).trim();
                AES.encrypt(encrpstrng2);
                benefcreationfunc1 = AES.getEncryptedString();
                Log.e("benef create param", benefcreationfunc1);
                Log.e("benef create url", posturl);

                CreateBenef create_benef_obj = new CreateBenef();
                create_benef_obj.execute(posturl, benefcreationfunc1);
            }
        }
    }

    /**
     * Fetches the bank list and fills the spinner. A reply with n banklist elements gives n + 1
     * rows, counting the placeholder.
     */
    private class BankListretrival extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Clearing both lists before each load keeps them the same length and avoids repeated
            // entries if the list is loaded again.
            bankcode.clear();
            bankname.clear();
        }

        @Override
        protected String doInBackground(String... data) {
            // Saved in fields so that the catch block in onPostExecute can report the same URL and
            // parameters.
            url3 = data[0];
            parmtr3 = data[1];

            return postobj.sendpost(url3, parmtr3);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            super.onPostExecute(result);
            Log.i("response from server", result);

            // A reply containing "timefail" counts as a failure. It is split on '|', its first two
            // tokens are consumed and a toast is shown, so no adapter is set on this path.
            if (result.contains("timefail")) {
                StringTokenizer st = new StringTokenizer(result, "|");
                st.nextToken();
                st.nextToken();
                Toast.makeText(CreateBeneficiary.this, "Failed. Please Contact Admin", Toast.LENGTH_LONG).show();
            } else {
                try {
                    Document doc = postobj.getDomElement(result); // getting DOM
                    // element
                    NodeList nl = doc.getElementsByTagName(TITLE);
                    // The placeholder fills index 0 of both lists. For example, two banklist
                    // elements give lists of size 3, with positions 1 and 2 mapped to real codes.
                    bankname.add("Select Bank");
                    bankcode.add("INVLID");

                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);

                        bankname.add(postobj.getValue(e, BANKNAME).trim());
                        bankcode.add(postobj.getValue(e, BANKCODE).trim());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(CreateBeneficiary.this, android.R.layout.simple_spinner_item, bankname);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    bank_spinner.setAdapter(adapter);
                } catch (Exception e) {


                    // Any parse or value error lands here. The request parameters, URL and raw
                    // reply go to ApiReport asynchronously, and the outcome is only logged.
                    ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> resultCall = apiInterface.ApiReport(parmtr3,url3,result);
                    resultCall.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                            if (response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse serverResponse = response.body();
                                Log.e("message", serverResponse.getMsg());
                                Log.e("status", String.valueOf(serverResponse.getStatus()));

                                if(serverResponse.getStatus()) {
                                    Log.e("Uvapay","success bug reported");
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
     * Posts the creation request built in validateInput and reads the reply's id. An id of 0 shows
     * a success dialog that moves on, 2 shows the server's description as an error, and any other
     * value is only logged.
     */
    private class CreateBenef extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... data) {
            url = data[0];
            parmtr = data[1];

            return postobj.sendpost(url, parmtr);
        }

        @Override
        protected void onPreExecute() {
            // Replaces dialog1 with a new dialog for this request. onPostExecute dismisses
            // whichever dialog1 is current.
            dialog1 = new ProgressDialog(CreateBeneficiary.this, ProgressDialog.THEME_HOLO_LIGHT);
            dialog1.setCancelable(false);
            dialog1.setMessage("Creating Beneficiary...");
            dialog1.show();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result)

        {
            if (dialog1.isShowing()) {
                dialog1.dismiss();
            }
            super.onPostExecute(result);
            Log.e("response from server", result);


            if (result.contains("timefail")) {
                StringTokenizer st = new StringTokenizer(result, "|");
                st.nextToken();
                st.nextToken();
                Toast.makeText(CreateBeneficiary.this, "Failed. Please Contact Admin", Toast.LENGTH_LONG).show();
            } else {
                try {
                    Document doc = postobj.getDomElement(result); // getting DOM
                    // element
                    NodeList nl = doc.getElementsByTagName(RESPROOT);
                    // The defaults apply when the reply has no root element, so that case goes to
                    // the logged-failure branch. With several root elements, the last one's values
                    // win. For example, an id value of "2" with a description value "Duplicate"
                    // shows "Duplicate" in an error dialog.
                    String resp_id = "5", resp_desc = "error";
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        resp_id = postobj.getValue(e, RESPID).trim();
                        resp_desc = postobj.getValue(e, RESPDESC).trim();

                    }
                    if (resp_id.equals("0")) {
                        final SweetAlertDialog pDialog1 = new SweetAlertDialog(CreateBeneficiary.this, SweetAlertDialog.SUCCESS_TYPE);
                        pDialog1.setTitleText("Success...").setContentText(resp_desc).setConfirmText("ok").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();

                                // from comes from the launching intent. "search_benef" returns to
                                // SearchBeneficiary with all the original extras plus the remitter
                                // and a "new" marker, and any other value opens MoneyTransfer.
                                // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an instance
                                // already in the task instead of adding another.
                                if (from.equalsIgnoreCase("search_benef")) {
                                    Intent activityname = new Intent(CreateBeneficiary.this, SearchBeneficiary.class);
                                    // All of the original extras are copied first, so the putExtra
                                    // calls below overwrite any keys with the same name.
                                    activityname.putExtras(getIntent());
                                    activityname.putExtra("remitterno", remitter_no);
                                    activityname.putExtra("fromactivity", "new");
                                    activityname.putExtra("dmt_url", dmt_url);
                                    activityname.putExtra("dmt_name", dmt_name);
                                    activityname.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(activityname);
                                } else if(from.equalsIgnoreCase("remitter_create")) {
                                    Intent activityname = new Intent(CreateBeneficiary.this, MoneyTransfer.class);
                                    activityname.putExtra("dmt_url", dmt_url);
                                    activityname.putExtra("dmt_name", dmt_name);
                                    activityname.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(activityname);
                                } else {
                                    Intent activityname = new Intent(CreateBeneficiary.this, MoneyTransfer.class);
                                    activityname.putExtra("dmt_url", dmt_url);
                                    activityname.putExtra("dmt_name", dmt_name);
                                    activityname.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(activityname);
                                }
                            }
                        }).show();


                    } else if (resp_id.equals("2")) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(CreateBeneficiary.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("Sorry...").setContentText(resp_desc).show();
                    } else {
                        Log.i("QUABERIX DMT", "Beneficiary Creation failed");
                    }
                }  catch (Exception e) {


                    // Same reporting path as the bank list, here using the creation request's URL
                    // and parameters.
                    ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> resultCall = apiInterface.ApiReport(parmtr,url,result);
                    resultCall.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                            if (response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse serverResponse = response.body();
                                Log.e("message", serverResponse.getMsg());
                                Log.e("status", String.valueOf(serverResponse.getStatus()));

                                if(serverResponse.getStatus()) {
                                    Log.e("Uvapay","success bug reported");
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
     * Posts the verification request. An id of 0 takes the verified name from the description and
     * opens BeneficiaryVerify with the form values, 2 shows the description as an error, and any
     * other value is only logged.
     */
    private class VerifyBenef extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... data) {
            url1 = data[0];
            parmtr1 = data[1];
            Log.e("benef verify url", url1);
            return postobj.sendpost(url1, parmtr1);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result)

        {
            // validateInput showed dialog1 before this task started.
            if (dialog1.isShowing()) {
                dialog1.dismiss();
            }
            super.onPostExecute(result);
            Log.e("benef verify response", result);
            if (result.contains("timefail")) {
                StringTokenizer st = new StringTokenizer(result, "|");
                st.nextToken();
                st.nextToken();
                Toast.makeText(CreateBeneficiary.this, "Failed. Please Contact Admin", Toast.LENGTH_LONG).show();
            } else {
                try {
                    Document doc = postobj.getDomElement(result); // getting DOM
                    // element
                    NodeList nl = doc.getElementsByTagName(RESPROOT);
                    String resp_id = "5", resp_desc = "error";
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        resp_id = postobj.getValue(e, RESPID).trim();
                        resp_desc = postobj.getValue(e, RESPDESC).trim();

                    }
                    if (resp_id.equals("0")) {
                        // StringTokenizer treats each '|' as a delimiter and skips runs of them,
                        // so the description "A||B" yields "A" and then "B". With fewer than two
                        // tokens nextToken throws, and control goes to the catch block.
                        StringTokenizer st = new StringTokenizer(resp_desc, "||");
                        // Kept in the field so that a later Submit sends this name as bfname.
                        verified_benef_name = st.nextToken();
                        st.nextToken();
                        int sel_index = bank_spinner.getSelectedItemPosition();

                        // validateInput already rejected positions below 1, so this index points
                        // at a real bank code.
                        String bank_code = bankcode.get(sel_index);
                        Intent intent = new Intent(CreateBeneficiary.this, BeneficiaryVerify.class);
                        intent.putExtra("number", benef_mobno.getText().toString());
                        intent.putExtra("name", verified_benef_name);
                        intent.putExtra("bank", bank_spinner.getSelectedItem().toString());
                        intent.putExtra("accno", acc_no.getText().toString());
                        intent.putExtra("ifsc", bank_ifsc.getText().toString());
                        intent.putExtra("retailer_no", remitter_no);
                        intent.putExtra("bank_code", bank_code);
                        intent.putExtra("dmt_url", dmt_url);
                        intent.putExtra("dmt_name", dmt_name);
                        // This form stays open beneath BeneficiaryVerify.
                        startActivity(intent);
                    } else if (resp_id.equals("2")) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(CreateBeneficiary.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("Sorry...").setContentText(resp_desc).show();
                    } else {
                        Log.i("QUABERIX DMT", "Beneficiary Creation failed");
                    }


                }  catch (Exception e) {


                    // Same reporting path, here using the verification request's URL and
                    // parameters.
                    ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> resultCall = apiInterface.ApiReport(parmtr1,url1,result);
                    resultCall.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                            if (response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse serverResponse = response.body();
                                Log.e("message", serverResponse.getMsg());
                                Log.e("status", String.valueOf(serverResponse.getStatus()));

                                if(serverResponse.getStatus()) {
                                    Log.e("Uvapay","success bug reported");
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
