/*
 * Runs an Aadhaar-enabled balance enquiry ("BE") or cash withdrawal ("CW") from one screen, picked
 * by the "from" intent extra. initUI loads the bank list into a spinner, then makes one AES
 * session key and its RSA-encrypted form; both are reused for every request this activity sends.
 * Submitting calls validateUI, then the VerifyUser task checks the agent with the server, then
 * captureFingerPrint starts the RD-service capture, and onActivityResult passes the returned PID
 * data to checkBalance. checkBalance builds the request JSON, hashes and encrypts it, and posts it
 * through Retrofit. It relies on gps, customer_json and bankIdentificationNumber, which the
 * earlier steps set.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.quaberix.uvapay.aeps.Opts;
import com.quaberix.uvapay.aeps.PidOptions;
import com.quaberix.uvapay.aeps.Verhoeff;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the form views, the session-key material and the ids of the current flow. The async tasks
 * and Retrofit callbacks read and write these fields on the main thread.
 */
public class FingerPrintScanner extends AppCompatActivity {
    private static final String JCE_PROVIDER = "BC";
    /**
     * Size of the AES key in bits, so generateSessionKey yields 16 raw bytes.
     */
    private static final int SYMMETRIC_KEY_SIZE = 128;
    Button submit_btn;
    EditText aadhaar_no,cust_mob_no,amount;
    ImageView contact_book;
    String url;
    SharedPreferences mPrefs;
    String usermobno,usruniqid,aeps_loginid,aeps_uniqid,aeps_agentid;
    public ProgressDialog dialog,dialog1;  // Progress Dialog
    String finger_print_data;
    HttpCustomGet getpost=new HttpCustomGet();
    GPSTracker gps;
    String imei;
    /**
     * Raw AES key made once in initUI. Every request body this instance sends is encrypted with
     * it, and eskey carries it to the server in RSA-wrapped form.
     */
    byte[] sessionkey;
    String eskey;
    String hash_key,bankName;
    /**
     * from decides field names, visibility and the endpoint. transaction_id is rebuilt on each
     * checkBalance call. bankIdentificationNumber comes from the spinner selection.
     */
    String from,transaction_id,bankIdentificationNumber;
    Boolean status;
    String uva_sessionkey;
    HttpCustomGet httpget = new HttpCustomGet();
    SearchableSpinner bank_spinner;
    /**
     * Kept in the same order as the spinner adapter built by populateSpinner, so a spinner
     * position indexes straight into this list.
     */
    private List<BankDetails> bankDetailsList = new ArrayList<>();
    CheckBox checkBox;
    private Serializer serializer = null;
    private int fingerCount = 0;
    static {
        // Registers Bouncy Castle when the class loads. The later addProvider calls in the hash
        // and RSA methods then return -1 and change nothing.
        Security.addProvider(new BouncyCastleProvider());
    }
    /**
     * Filled by captureFingerPrint and embedded in the request body as "cardnumberORUID". It stays
     * null until a capture has been started.
     */
    JSONObject customer_json=null;
    /**
     * Base of the agent check URL. validateUI appends the agent mobile, a zero amount, the encoded
     * customer mobile and the stored session key.
     */
    String posturl="https://203.0.113.10/portal/aepsmobile/checkuser.aspx?function=CheckUser&loginid=";
    /**
     * Request code for the contact picker, kept apart from codes 1 and 2 that onActivityResult
     * uses for the RD service.
     */
    public final int SELECT_PHONE_NUMBER = 301;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint);
        Context context=getApplicationContext();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPrefs = context.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        serializer = new Persister();
        // Each preference falls back to an empty string, so a missing login value ends up as an
        // empty query or API parameter rather than null.
        usruniqid = mPrefs.getString("useruniqueid","");
        uva_sessionkey=mPrefs.getString("usersessionkey","");
        usermobno=mPrefs.getString("usermobno","");
        // The launching intent must carry "from". Only "BE" gives the balance title; any other
        // value is treated as a withdrawal here and in initUI.
        from=getIntent().getStringExtra("from");
        if(from.equalsIgnoreCase("BE")){
            getSupportActionBar().setTitle("Balance Enquiry");
        }else {
            getSupportActionBar().setTitle("Cash Withdraw");
        }
        initUI();
    }

    /**
     * Wires listeners, starts the bank list download and prepares the session key. The bank list
     * arrives asynchronously, so the spinner stays empty until BankListGet finishes.
     */
    private void initUI() {
        aadhaar_no=(EditText)findViewById(R.id.aadhaar_no);
        amount=(EditText)findViewById(R.id.amount);
        cust_mob_no=(EditText)findViewById(R.id.cust_mob_no);
        bank_spinner=(SearchableSpinner)findViewById(R.id.bank_spinner);
        bank_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i matches bankDetailsList because both are built in the same order. The
                // IIN stored here later goes into customer_json for the capture.
                BankDetails bankDetails = bankDetailsList.get(i);
                bankIdentificationNumber =bankDetails.getIinno();
                bankName=bankDetails.getBankName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        contact_book=(ImageView)findViewById(R.id.contact_book);
        contact_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking with the phone content type makes the returned URI point at a phone row,
                // which the SELECT_PHONE_NUMBER branch queries for NUMBER.
                Intent contactIntent = new Intent(Intent.ACTION_PICK);
                contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(contactIntent, SELECT_PHONE_NUMBER);
            }
        });
        submit_btn=(Button)findViewById(R.id.submit_btn);
        checkBox=(CheckBox)findViewById(R.id.checkBox);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateUI();
            }
        });
        // Only withdrawals need an amount; validateUI also checks the range only when from is
        // "CW".
        if(from.equalsIgnoreCase("BE")){
            amount.setVisibility(View.GONE);
        }else {
            amount.setVisibility(View.VISIBLE);
        }
        callBankList();
        // If key generation throws, sessionkey stays null and the RSA step below receives null.
        try {
            this.sessionkey = generateSessionKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        // Base64 of the RSA-encrypted AES key, sent with every request so the server can unwrap
        // the key that encrypted the body.
        eskey = encryptUsingPublicKey(sessionkey);  // Encrypted sessionkey
        // The value read here is later passed to the API as its device identifier argument,
        // alongside eskey.
        imei = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID); // Android ID used as device identifier
        Log.e("trnTimestamp",gettimeStamp());
        Log.e("deviceIMEI", imei);
        Log.e("eskey", eskey);
    }

    /**
     * Checks run in order and the first failure shows a dialog and stops. The Aadhaar number must
     * be 12 characters and pass the Verhoeff checksum. The mobile must have at least 10
     * characters, with longer text accepted. The bank must not be the placeholder. A CW amount
     * must lie in 50..10000 inclusive, and the terms box must be ticked.
     */
    private void validateUI() {
        // A fresh tracker is made on every submit, and checkBalance later reads its latitude and
        // longitude, so checkBalance depends on this call having run first.
        gps = new GPSTracker(FingerPrintScanner.this);
        if (aadhaar_no.getText().toString().length() == 12 && Verhoeff.validateVerhoeff(aadhaar_no.getText().toString())) {
            if (cust_mob_no.getText().toString().isEmpty() || cust_mob_no.getText().toString().length()<10) {
                new SweetAlertDialog(FingerPrintScanner.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Sorry...").setContentText("Please enter valid Mobile number").show();
            } else if(bank_spinner.getSelectedItem()==null || bank_spinner.getSelectedItem().toString().equalsIgnoreCase("Select Bank")){
                new SweetAlertDialog(FingerPrintScanner.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Sorry...").setContentText("Please select valid Bank").show();
            }else if (from.equalsIgnoreCase("CW") && (amount.getText().toString().isEmpty() || Double.parseDouble(amount.getText().toString()) <50 || Double.parseDouble(amount.getText().toString())>10000)) {
                // Example: "50" and "10000" pass, while "49.5" and "10000.5" fail, because both
                // bounds are compared as doubles.
                new SweetAlertDialog(FingerPrintScanner.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Sorry...").setContentText("Please Enter valid Amount between 50 to 10,000").show();
            }else if(!checkBox.isChecked()){
                new SweetAlertDialog(FingerPrintScanner.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Sorry...").setContentText("Please accept the terms and conditions").show();
            }
            else {
                // A location is required up front because checkBalance sends latitude and
                // longitude with the transaction.
                if (!gps.canGetLocation()) {
                    gps.showSettingsAlert();
                } else {
                    // This dialog cannot be cancelled; VerifyUser.onPostExecute dismisses it, or
                    // the catch below does if building the URL fails.
                    dialog1 = new ProgressDialog(FingerPrintScanner.this, ProgressDialog.THEME_HOLO_LIGHT);
                    dialog1.setCancelable(false);
                    dialog1.setMessage("Loading...");
                    dialog1.show();
                    try{
                        VerifyUser getposttask = new VerifyUser();
                        // Only the customer mobile is URL-encoded; the agent mobile and session
                        // key are appended as stored. The amount is always 0 for this check.
                        url=posturl + usermobno + "&amount=0&mobile=" + URLEncoder.encode(cust_mob_no.getText().toString(), "UTF-8")+"&skey="+uva_sessionkey;
                        getposttask.execute(url);
                    }catch(Exception x){
                        dialog1.dismiss();
                        Log.e("exception", String.valueOf(x));
                    }
                }
            }
        } else {
            new SweetAlertDialog(FingerPrintScanner.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Sorry...").setContentText("Please enter valid aadhaar number").show();
        }

    }
    /**
     * Records the customer identity for the later request, then asks the RD service to capture one
     * finger. The result returns under request code 2. If getPIDOptions returns null, no intent is
     * sent and the user sees nothing. If no app handles the action, the exception is only logged.
     */
    private void captureFingerPrint(){
        customer_json = new JSONObject();
        try {
            customer_json.put("adhaarNumber", aadhaar_no.getText().toString());
            // Marks the identifier as an Aadhaar number rather than a card number, matching the
            // "cardnumberORUID" key it is nested under.
            customer_json.put("indicatorforUID", "0");
            customer_json.put("nationalBankIdentificationNumber", bankIdentificationNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String pidOptions = getPIDOptions();
            if(pidOptions != null) {
                Log.e("PidOptions", pidOptions);
                Intent intent = new Intent();
                // Standard Aadhaar RD-service fingerprint capture action; PID_OPTIONS carries the
                // XML that getPIDOptions built.
                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                intent.putExtra("PID_OPTIONS", pidOptions);
                startActivityForResult(intent, 2);
            }
        } catch(Exception e) {
            Log.e("Error", e.toString());
        }
    }
    /**
     * Maps the toolbar up button to back navigation; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
    /**
     * Sends both balance enquiries and withdrawals, despite the name. It flattens the PID JSON
     * into the captureResponse fields, wraps them with the customer, location, merchant and
     * transaction data, then hashes, encrypts and posts the result. If a required PID key is
     * missing, the JSONException stops filling captureResponse, but the request is still sent with
     * the fields added so far.
     */
    private void checkBalance(String content){
        // Sent as is if session-key encryption fails, since strBody is overwritten only on
        // success.
        String strBody = "0";
        // Turns escaped quotes into plain quotes so that nested values stored as quoted JSON text
        // can be parsed.
        String json_body = content.replace("\\\"", "\"");
        Log.e("finger print data", json_body);
        JSONObject captureResponse = new JSONObject();
        try {
            JSONObject json_object = new JSONObject(json_body);
            // Each nested part is read as a string and parsed again, which works whether the
            // converter produced an object or a JSON string for it.
            JSONObject pidData = new JSONObject(json_object.getString("PidData"));
            JSONObject Data = new JSONObject(pidData.getString("Data"));
            JSONObject Skey = new JSONObject(pidData.getString("Skey"));
            JSONObject deviceInfo = new JSONObject(pidData.getString("DeviceInfo"));
            JSONObject Resp = new JSONObject(pidData.getString("Resp"));

            captureResponse.put("PidDatatype", Data.getString("type")); //type [String]
            captureResponse.put("Piddata", Data.getString("content")); // content of pid data[String]
            captureResponse.put("ci", Skey.getString("ci")); //[String]
            captureResponse.put("dc", deviceInfo.getString("dc")); //[String]
            captureResponse.put("dpID", deviceInfo.getString("dpId")); //[String]
            captureResponse.put("errCode", Resp.getString("errCode")); //[String]
            // The optional PID attributes get defaults: errInfo becomes "Capture Success", and
            // iCount, pCount and pType become "0". This keeps every captureResponse key present.
            if (Resp.has("errInfo")) {
                captureResponse.put("errInfo", Resp.getString("errInfo"));
            } else {
                captureResponse.put("errInfo", "Capture Success");
            }
            captureResponse.put("fCount", Resp.getString("fCount")); //[String]
            captureResponse.put("fType", Resp.getString("fType")); //[String]
            captureResponse.put("hmac", pidData.getString("Hmac")); //[String]

            if (Resp.has("iCount")) {
                captureResponse.put("iCount", Resp.getString("iCount")); //[String]
            } else {
                captureResponse.put("iCount", "0"); //[String]
            }
            captureResponse.put("mc", deviceInfo.getString("mc")); //[String]
            captureResponse.put("mi", deviceInfo.getString("mi")); //[String]
            captureResponse.put("nmPoints", Resp.getString("nmPoints")); //[String]
            if (Resp.has("pCount")) {
                captureResponse.put("pCount", Resp.getString("pCount")); //[String]
            } else {
                captureResponse.put("pCount", "0"); //[String]
            }
            if (Resp.has("pType")) {
                captureResponse.put("pType", Resp.getString("pType")); //[String]
            } else {
                captureResponse.put("pType", "0"); //[String]
            }
            captureResponse.put("qScore", Resp.getString("qScore")); //[String]
            captureResponse.put("rdsID", deviceInfo.getString("rdsId")); //[String]
            captureResponse.put("rdsVer", deviceInfo.getString("rdsVer")); //[String]
            // This is the PID block's own encrypted session key from the device. It is separate
            // from this class's sessionkey, which protects the outer body.
            captureResponse.put("sessionKey", Skey.getString("content")); //[String]
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One timestamp feeds both the body and the API argument, so the two always match.
        String timestamp = gettimeStamp();
        // Location is checked again because it may have been switched off during capture; if so,
        // nothing is sent.
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        } else {
            JSONObject json_body1 = new JSONObject();

            try {
                // Example: usruniqid "42" at Unix second 1000000 gives "USR421000000". Two submits
                // in the same second by the same user produce the same id.
                String timestamp_unix = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                transaction_id = "USR" + usruniqid + timestamp_unix;
                // The transaction id key differs by type: "merchantTransactionId" for BE and
                // "merchantTranId" otherwise.
                if(from.equalsIgnoreCase("BE")) {
                    json_body1.put("merchantTransactionId", transaction_id);
                }else {
                    json_body1.put("merchantTranId", transaction_id);
                }
                json_body1.put("captureResponse", captureResponse);
                // customer_json is null only when no capture was started, in which case the
                // customer block is left out.
                if(customer_json != null) {
                    json_body1.put("cardnumberORUID", customer_json);
                }
                json_body1.put("languageCode", "en");
                json_body1.put("latitude", gps.getLatitude());
                json_body1.put("longitude", gps.getLongitude());
                json_body1.put("mobileNumber", cust_mob_no.getText().toString());
                json_body1.put("paymentType", "B");
                json_body1.put("requestRemarks", "Test by Sam");
                json_body1.put("timestamp", timestamp);
                json_body1.put("transactionType", from);
                json_body1.put("merchantUserName", "MERCHANT_USER");
                // The PIN goes out as a 32-character lowercase hex MD5 digest, not as plain text.
                json_body1.put("merchantPin", getMd5("MERCHANT_PIN"));
                json_body1.put("subMerchantId","22");
                // The withdrawal amount is sent as the raw text the user typed, already
                // range-checked by validateUI.
                if(from.equalsIgnoreCase("CW")) {
                    json_body1.put("transactionAmount", amount.getText().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removes every backslash from the serialized JSON, for example the "\/" escapes
            // org.json writes for slashes. The hash and ciphertext are both computed from this
            // exact string.
            json_body=json_body1.toString().replace("\\", "");
            // Base64 SHA-256 of the plaintext body, sent beside the ciphertext for the integrity
            // check.
            hash_key = generateHash(json_body);
            Log.v("hash", hash_key);
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android, and must
                // match the bytes that were hashed.
                strBody=encryptUsingSessionKey(sessionkey,json_body.getBytes());
                Log.e("body",strBody);
            } catch (InvalidCipherTextException e) {
                e.printStackTrace();
            }

            // Declared final so that both Retrofit callbacks can dismiss it.
            final ProgressDialog mProgressDialog = new ProgressDialog(FingerPrintScanner.this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();
            ApiInterface apiInterface = ApiClient.getLoadNodeUrl().create(ApiInterface.class);
            Log.e("param", strBody);
            Call<String> call;
            if(from.equalsIgnoreCase("BE")) {
                // Both endpoints take the same 15 arguments. The aeps_* values come from
                // preferences that VerifyUser wrote, not from its fields.
                call = apiInterface.FingpayBE(timestamp, hash_key, imei, eskey, strBody, transaction_id, mPrefs.getString("aeps_uniqid", ""), mPrefs.getString("aeps_agentid", ""), mPrefs.getString("usersessionkey", ""), cust_mob_no.getText().toString(), mPrefs.getString("aeps_loginid", ""), usruniqid, String.valueOf(gps.getLatitude()), String.valueOf(gps.getLongitude()),"1");
            }else {
                call = apiInterface.FingpayCW(timestamp, hash_key, imei, eskey, strBody, transaction_id, mPrefs.getString("aeps_uniqid", ""), mPrefs.getString("aeps_agentid", ""), mPrefs.getString("usersessionkey", ""), cust_mob_no.getText().toString(), mPrefs.getString("aeps_loginid", ""), usruniqid, String.valueOf(gps.getLatitude()), String.valueOf(gps.getLongitude()),"1");
            }
            // enqueue runs the call off the main thread; Retrofit on Android delivers these
            // callbacks on the main thread, so the dialogs can be shown directly.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Log.e("response", String.valueOf(response));
                    try {
                        Log.e("AEPS Response", String.valueOf(response.body()));
                        // A non-2xx response only closes the progress dialog, and an empty body is
                        // only logged.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Log.i("onSuccess", response.body());
                                // Unescapes quoted JSON in the body before parsing. The raw,
                                // unescaped string is also what gets passed on to the detail
                                // screen.
                                String json = response.body().replace("\\\"", "\"");
                                Log.e("resp_json", json);
                                JSONObject jsonObject = new JSONObject(json);
                                // "status" must be present; if it is missing, the exception below
                                // shows the generic server error. On success, "data" is parsed
                                // from its string form.
                                if(jsonObject.getBoolean("status")){
                                    JSONObject dataobject = new JSONObject(jsonObject.getString("data"));
                                    if (from.equalsIgnoreCase("BE")) {
                                        new SweetAlertDialog(FingerPrintScanner.this, SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText("Success!")
                                                .setContentText("Your Account Balance is Rs: " + dataobject.getString("balanceAmount"))
                                                .setConfirmText(getResources().getString(R.string.ok))
                                                .showCancelButton(false)
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.dismissWithAnimation();
                                                        // After confirming the balance, the user leaves this
                                                        // screen.
                                                        onBackPressed();
                                                    }
                                                }).show();
                                    } else {
                                        // Masks all but the last four digits, for example
                                        // "111122223333" becomes "XXXX XXXX 3333".
                                        String aeps_aadhaar_no="XXXX XXXX "+aadhaar_no.getText().toString().substring(aadhaar_no.getText().toString().length()-4);
                                        // A withdrawal success hands the whole response to
                                        // AEPSDetailTransact. This activity stays on the back
                                        // stack.
                                        Intent intent=new Intent(FingerPrintScanner.this,AEPSDetailTransact.class);
                                        intent.putExtra("aeps_response",json);
                                        intent.putExtra("bankName",bankName);
                                        intent.putExtra("aadhaar_no",aeps_aadhaar_no);
                                        startActivity(intent);
                                    }
                                }else {
                                    // A status of false shows the server's "message" text.
                                    new SweetAlertDialog(FingerPrintScanner.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Error!")
                                            .setContentText(jsonObject.getString("message"))
                                            .setConfirmText(getResources().getString(R.string.ok))
                                            .showCancelButton(false)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                }
                                            })
                                            .show();
                                }
                            } else {
                                Log.i("onEmptyResponse", "Returned empty response");
                            }
                        }
                    }catch (Exception e){
                        // Any parse or key error in the response lands here and shows a generic
                        // retry message.
                        e.printStackTrace();
                        new SweetAlertDialog(FingerPrintScanner.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Error!")
                                .setContentText("unable to reach server. please try again")
                                .setConfirmText(getResources().getString(R.string.ok))
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    }
                }


                // Runs on a network error or timeout. The request may already have reached the
                // server, which is why the message warns about a possible debit.
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("failure", t.getMessage());
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    new SweetAlertDialog(FingerPrintScanner.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Error!")
                            .setContentText("Response Timeout. Please contact administrator if any amount debited from your account")
                            .setConfirmText(getResources().getString(R.string.ok))
                            .showCancelButton(false)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();

                }
            });
        }
    }

    /**
     * Example: SHA-256 always yields 32 bytes, which NO_WRAP Base64 turns into a 44-character
     * string.
     */
    private String generateHash(String json_body) {
        return Base64.encodeToString(generateSha256Hash(json_body.getBytes()),Base64.NO_WRAP);
    }

    /**
     * Local time with two-digit day and month first, a four-digit year and a 24-hour clock. The
     * same value goes into the body and the API call.
     */
    public String gettimeStamp() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
    }
    /**
     * Builds a lowercase hex MD5 digest of the input's default-charset bytes.
     */
    public static String getMd5(String input)
    {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 keeps the number positive even when the first digest byte has its high bit
            // set.
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);
            // toString(16) drops leading zeros. For example, a digest starting with byte 0x0f
            // gives 31 characters, and one "0" is prepended to reach 32.
            while (md5.length() < 32)
                md5 = "0" + md5;
            return md5;

        } catch(NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on Java platforms, so this path is not
            // expected in practice.
            throw new RuntimeException(e);
        }
    }
    /**
     * Builds the PID options XML for the RD service with Simple XML, asking for one fingerprint
     * and no iris or face. It returns null if serialization fails, which makes captureFingerPrint
     * skip the capture.
     */
    private String getPIDOptions() {
        try {
            // This local shadows the field of the same name, so fCount is always "1".
            int fingerCount = 0;
            Opts opts = new Opts();
            opts.fCount = String.valueOf(fingerCount + 1);
            opts.fType = String.valueOf(0);
            opts.iCount = "0";
            opts.iType = "0";
            opts.pCount = "0";
            opts.pType = "0";
            opts.format = String.valueOf(0);
            opts.pidVer = "2.0";
            opts.timeout = "10000";
            opts.posh = "UNKNOWN";
            opts.env = "P";

            PidOptions pidOptions = new PidOptions();
            pidOptions.ver = "1.0";
            pidOptions.Opts = opts;

            // A new Persister is made here; the serializer field set in onCreate is not used.
            Serializer serializer = new Persister();
            StringWriter writer = new StringWriter();
            serializer.write(pidOptions, writer);
            return writer.toString();
        }catch(Exception e) {
            Log.e("Error", e.toString());
        }
        return null;
    }
    /**
     * Starts the bank list download. The dialog can be cancelled here, and BankListGet dismisses
     * it when the result arrives.
     */
    private void callBankList() {
        String bank_list_url="https://fingpayap.selbetix.in/fpaepsservice/api/bankdata/bank/details";
        Log.i("bank_list_url", bank_list_url);
        dialog = new ProgressDialog(FingerPrintScanner.this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setCancelable(true);
        dialog.setMessage("Loading...");
        dialog.show();
        BankListGet getposttask = new BankListGet();
        getposttask.execute(bank_list_url);
    }

    /**
     * Runs the agent check GET in the background. On the main thread it stores the agent ids and
     * starts the fingerprint capture only for an active agent.
     */
    class VerifyUser extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            // Stores the URL again so the error report in onPostExecute can send it along with the
            // response.
            url = params[0];
            return getpost.callWebService(url);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // dialog1 is always created in validateUI before this task runs.
            if (dialog1.isShowing()) {
                dialog1.dismiss();
            }
            // Wraps the single response object in brackets so the loop below sees a one-element
            // array. An array response would become a nested array, fail in getJSONObject and be
            // reported.
            String result1 = "[" + result + "]";
            if (result != null) {
                // Any response containing "timefail" anywhere is treated as a failure, without
                // parsing.
                if (result.contains("timefail")) {
                    Toast.makeText(FingerPrintScanner.this, "Failed. Please Contact Admin", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        Log.i("SERVER RESPONSE",result);
                        JSONArray jsonarray_trans = new JSONArray(result1);
                        Log.i("Json Lenngth",String.valueOf(jsonarray_trans.length()));
                        for (int i = 0; i < jsonarray_trans.length(); i++) {
                            JSONObject jsonobj = jsonarray_trans.getJSONObject(i);
                            // All three keys must be present; otherwise the response is only
                            // logged and no capture starts.
                            if (jsonobj.has("LoginId") && jsonobj.has("UniqueId") && jsonobj.has("AgentId")) {
                                aeps_loginid = jsonobj.getString("LoginId");
                                aeps_uniqid = jsonobj.getString("UniqueId");
                                aeps_agentid = jsonobj.getString("AgentId");
                                SharedPreferences.Editor editor = mPrefs.edit();
                                editor.putString("aeps_loginid",aeps_loginid);
                                editor.putString("aeps_uniqid",aeps_uniqid);
                                editor.putString("aeps_agentid",aeps_agentid);
                                editor.putString("aeps_usermobno", cust_mob_no.getText().toString());

                                // commit writes synchronously, so the ids are stored before the
                                // capture starts. checkBalance later reads them back from mPrefs.
                                editor.commit();
                                // An agent id of "N" means the account is not activated, so no
                                // capture is started.
                                if(aeps_agentid.equalsIgnoreCase("N")){
                                    new SweetAlertDialog(FingerPrintScanner.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Sorry...")
                                            .setContentText("Your AEPS account is not yet activated, kindly fill in the KYC details and your account would be activated in 3 days. Please login to www.agentportal.example and complete Aadhaar registration.")
                                            .show();
                                }else {
                                    captureFingerPrint();
                                }
                            } else {
                                Log.d("server response", "not json");
                            }
                        }
                    } catch (final Exception x) {
                        Log.e("Exception",String.valueOf(x));
                        // If parsing fails, the URL and raw response are reported to the server.
                        // The failure callback ignores errors from that report.
                        Call<ServerResponse> call = ApiClient.getClient().create(ApiInterface.class).ApiReport("no param", url, result);
                        call.enqueue(new Callback<ServerResponse>() {
                            @Override
                            public void onResponse(Call<ServerResponse> call, retrofit2.Response<ServerResponse> response) {
                                if (response.isSuccessful()) {
                                    Log.e("server response", "success");
                                    ServerResponse resource = response.body();
                                    Log.e("message", resource.getMsg());
                                    Log.e("status", String.valueOf(resource.getStatus()));
                                    if (resource.getStatus()) {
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
            } else {
                // A null result from callWebService ends here with only a toast; no capture
                // starts.
                Toast.makeText(FingerPrintScanner.this, "Unable to reach server. Please report to Admin", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the 32-byte SHA-256 digest of message, or null if the digest cannot be created.
     */
    public byte[] generateSha256Hash(byte[] message) {
        byte[] hash = null;
        Security.addProvider(new BouncyCastleProvider());
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.reset();
            hash = sha.digest(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Makes a random 128-bit AES key and returns its raw 16 encoded bytes.
     */
    public static byte[] generateSessionKey() throws NoSuchAlgorithmException, NoSuchProviderException {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(SYMMETRIC_KEY_SIZE);
            SecretKey secretKey = keyGen.generateKey();
            return secretKey.getEncoded();
    }
    /**
     * Encrypts data with AES and PKCS7 padding and returns it as NO_WRAP Base64. AESEngine sits
     * directly under the padding wrapper, so each 16-byte block is encrypted with the key alone
     * and no IV is produced or sent.
     */
    public static String encryptUsingSessionKey(byte[] symmetricKey,byte[] data) throws InvalidCipherTextException {
            PaddedBufferedBlockCipher aes = new PaddedBufferedBlockCipher(new AESEngine(), new PKCS7Padding());
            aes.init(true, new KeyParameter(symmetricKey));
            // getOutputSize gives an upper bound; finalLength below is the real size, and the copy
            // trims the array to it.
            byte[] output = new byte[aes.getOutputSize(data.length)];
            int bytesProcessed = aes.processBytes(data, 0, data.length, output, 0);
            // Padding always adds between 1 and 16 bytes. For example, 100 bytes become 112, which
            // Base64 turns into 152 characters, and 32 bytes gain a full extra block to become 48.
            int finalLength = bytesProcessed + aes.doFinal(output, bytesProcessed);
            byte[] finalOutput = new byte[finalLength];
            System.arraycopy(output, 0, finalOutput, 0, finalOutput.length);
            return Base64.encodeToString(finalOutput, Base64.NO_WRAP).replace("\r\n","");
    }
    /**
     * Wraps the AES key with the RSA public key from the bundled X.509 certificate, using PKCS#1
     * v1.5 padding. The certificate is read from assets on every call. The result is as long as
     * the RSA modulus: for a 2048-bit key it is 256 bytes, or 344 Base64 characters.
     */
    public String encryptUsingPublicKey(byte [] data){
        try{
            SecureRandom rng = new SecureRandom();
            Security.addProvider(new BouncyCastleProvider());
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            AssetManager assetManager = getResources().getAssets();
            InputStream inputStream = assetManager.open("fingpay_public_production.cer");
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
            inputStream.close();
            // The cast requires an RSA key; any other key type throws, is caught by the last
            // handler, and makes this method return null.
            cipher.init(Cipher.ENCRYPT_MODE, (RSAPublicKey)x509Certificate.getPublicKey(),rng);
            byte [] encryptedBytes = cipher.doFinal(data);
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP).replace("\r\n","");
        }catch(IOException io){
            System.out.println("IOException:"+io);
            io.printStackTrace();
        }catch(CertificateException ce){
            System.out.println("CertificateException:"+ce);
            ce.printStackTrace();
        }catch(NoSuchAlgorithmException nsae){
            System.out.println("NoSuchAlgorithmException:"+nsae);
            nsae.printStackTrace();
        }catch(Exception e){
            System.out.println("Exception:"+e);
            e.printStackTrace();
        }
        // Reached after any caught failure, so callers receive null rather than an exception.
        return null;
    }
    /**
     * Downloads the bank list in the background, then fills bankDetailsList and the spinner on the
     * main thread.
     */
    private class BankListGet extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String urlAppend = params[0];
            return httpget.callWebService(urlAppend);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // dialog is always created in callBankList before this task runs.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                Log.e("result",result);
                try {
                    JSONObject object = new JSONObject(result);
                    // "status" and "message" must both be present. If either is missing, a
                    // JSONException skips the whole list, even though the message value itself is
                    // discarded.
                    status = object.getBoolean("status");
                    object.getString("message");
                    if (status) {
                        if (object.has("data")) {
                            // Clearing first keeps a later reload from appending duplicate banks.
                            bankDetailsList.clear();
                            // "data" is read as a string and parsed again, which accepts either an
                            // array or its JSON text.
                            JSONArray data = new JSONArray(object.getString("data"));
                            for (int i = 0; i < data.length(); i++) {
                                // Every bank entry needs all seven keys. One missing key jumps to
                                // the catch, so populateSpinner never runs, even for the entries
                                // already added.
                                JSONObject obj = data.getJSONObject(i);
                                BankDetails details = new BankDetails();
                                details.setId(obj.getString("id"));
                                details.setActiveFlag(obj.getString("activeFlag"));
                                details.setBankName(obj.getString("bankName"));
                                details.setDetails(obj.getString("details"));
                                details.setRemarks(obj.getString("remarks"));
                                details.setTimestamp(obj.getString("timestamp"));
                                details.setIinno(obj.getString("iinno"));
                                bankDetailsList.add(details);
                            }
                            if (bankDetailsList.size() > 0) {
                                populateSpinner();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(FingerPrintScanner.this, "Unable to Fetch Balance. Please restart the app or contact Admin", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the bank names in list order into a new adapter. Spinner position i therefore names
     * bankDetailsList.get(i), which the selection listener relies on.
     */
    private void populateSpinner() {
        ArrayList<String> banks_list=new ArrayList<>();
        for (int i=0;i<bankDetailsList.size();i++){
            banks_list.add(bankDetailsList.get(i).getBankName());
        }
        ArrayAdapter<String> banksAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,banks_list);
        banksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bank_spinner.setAdapter(banksAdapter);
    }

    /**
     * Dispatches on the request code: 2 is the RD-service capture, SELECT_PHONE_NUMBER is the
     * contact pick, and 1 reads RD-service and device info extras. A cancelled activity returns a
     * code other than RESULT_OK, and each branch then does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String result = "";
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        try {
                            String deviceInfo = data.getStringExtra("DEVICE_INFO");
                            String rdServiceInfo = data.getStringExtra("RD_SERVICE_INFO");
                            if (rdServiceInfo != null) {
                                result = "RD Service Info :\n" + rdServiceInfo + "\n\n";
                            }
                            if (deviceInfo != null) {
                                result += "Device Info :\n" + deviceInfo;
                            }
                        } catch (Exception e) {
                            Log.e("Error", "Error while deserialze device info", e);
                        }
                    }
                }
                break;
            // PID_DATA is XML. It is converted to JSON to read Resp.errCode. An errCode of "0"
            // proceeds to checkBalance, and any other code shows errInfo, or the scanner hint if
            // errInfo is missing.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        try {
                            String pidData = data.getStringExtra("PID_DATA");
                            Log.e("Result", pidData);
                            String errMessage="";
                            if (pidData != null) {
                                XmlToJson xmlToJson = new XmlToJson.Builder(pidData).build();
                                JSONObject json_object = new JSONObject(xmlToJson.toString());
                                JSONObject pidData1 = new JSONObject(json_object.getString("PidData"));
                                JSONObject Resp = new JSONObject(pidData1.getString("Resp"));

                                String errCode = Resp.getString("errCode");
                                if (Resp.has("errInfo")) {
                                    errMessage = Resp.getString("errInfo");
                                } else {
                                    errMessage="Problem with connecting scanner. Please verify whether scanner is connected properly and registered";
                                }
                                Log.e("Finger Print Data", pidData);
                                if(errCode==null||errCode.equalsIgnoreCase("0")){
                                    try {
                                        // The PID XML is converted again, and its backslashes are
                                        // stripped before checkBalance parses it.
                                        xmlToJson = new XmlToJson.Builder(pidData).build();
                                        finger_print_data = xmlToJson.toString();
                                        Log.e("json conversion", finger_print_data.replace("\\", ""));
                                        checkBalance(finger_print_data.replace("\\", ""));
                                    }catch (Exception e){
                                        Log.e("JSON exception",e.getMessage());
                                        e.printStackTrace();
                                    }
                                }else {
                                    new SweetAlertDialog(FingerPrintScanner.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Sorry...").setContentText(errMessage).show();
                                }
                            }

                        } catch (Exception e) {
                            // Missing PidData or Resp, or malformed XML, ends here and shows the
                            // scanner connection hint.
                            Log.e("Error", "Error while deserialze pid data", e);
                            new SweetAlertDialog(FingerPrintScanner.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Sorry...").setContentText("Problem with connecting scanner. Please verify whether scanner is connected properly and registered").show();
                        }
                    }
                }
                break;
            case SELECT_PHONE_NUMBER:
                if (resultCode == Activity.RESULT_OK) {
                    // Get the URI and query the content provider for the phone number
                    Uri contactUri = data.getData();
                    // Only the NUMBER column is requested from the picked phone row.
                    String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Cursor cursor = getContentResolver().query(contactUri, projection,
                            null, null, null);

                    // If the cursor returned is valid, get the phone number
                    if (cursor != null && cursor.moveToFirst()) {
                        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String number = cursor.getString(numberIndex);
                        // Only spaces are removed; other characters such as dashes stay in the
                        // number.
                        number=number.replaceAll(" ","");
                        // A leading "+" drops exactly three characters. For example, "+91 12345
                        // 67890" becomes "+911234567890" after removing spaces, then "1234567890".
                        if(number.startsWith("+")){
                            number=number.substring(3);
                            cust_mob_no.setText(number);
                        }else {
                            cust_mob_no.setText(number);
                        }
                    }
                    // The cursor is closed even when it held no row.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            default:
                break;
        }
    }
}
