package com.quaberix.uvapay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.StringTokenizer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Response;

public class AddBalance extends BaseActivity {

    /**
     * Tag of the XML element in the decrypted reply; its IID and DESC children carry the outcome
     * code and the message.
     */
    static final String TITLE = "quaberix";
    public static final String DESC = "result";
    public static final String IID = "id";
    EditText amount, remarks;
    Button submit_btn;
    SecureHttp sec;
    HttpCustomPost postobj;
    SharedPreferences mPrefs;
    /**
     * Filled once in onCreate from preferences, with "" for any missing key; usersuniqid and
     * sessionkey go into the createload request.
     */
    String usersname, usersuniqid, sessionkey, postparameter;
    String respdesc, respid;

    /**
     * Fill the pa, pn and cu parameters of the pay URI built in validateUI.
     */
    String payeeAddress = "examplepay@icici";
    String payeeName = "ExamplePay";
    String currencyUnit = "INR";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addbalance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sec = new SecureHttp();
        postobj = new HttpCustomPost();
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs",MODE_PRIVATE);
        usersname = mPrefs.getString("username","");
        usersuniqid = mPrefs.getString("useruniqueid","");
        sessionkey = mPrefs.getString("usersessionkey","");
        initUI();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action-bar home button acts like Back; other items go to the superclass.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void initUI() {
        amount = (EditText) findViewById(R.id.amount);
        remarks = (EditText) findViewById(R.id.remark);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateUI();
            }
        });
    }

    private void validateUI() {
        // Only emptiness is checked, so any non-empty text goes into the URI and later the request
        // exactly as typed.
        if (amount.getText().toString().isEmpty()){
            new SweetAlertDialog(AddBalance.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please Enter Valid Amount")
                    .show();
        }else if (remarks.getText().toString().isEmpty()){
            new SweetAlertDialog(AddBalance.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please Enter Valid Remarks")
                    .show();
        }else {
            // Payment goes ahead only if this package is installed; otherwise the user sees an
            // error dialog and nothing is started.
            if (appInstalledOrNot("in.org.npci.upiapp")) {
                // Only the remark is Uri.encode'd, so text such as "rent & fee" becomes
                // "rent%20%26%20fee" and cannot split the query into extra parameters.
                final Uri uri =
                        Uri.parse("upi://pay?pa=" + payeeAddress +
                                "&pn=" + payeeName +
                                "&tn=" + Uri.encode(remarks.getText().toString()) +
                                "&am=" + amount.getText().toString() +
                                "&cu=" + currencyUnit);

                Log.d("ExamplePay", "onClick: uri: " + uri);

                Intent upiPayIntent = new Intent(Intent.ACTION_VIEW, uri);
                // Naming the exact activity skips the app chooser; request code 1 comes back in
                // onActivityResult but is not checked there.
                upiPayIntent.setClassName("in.org.npci.upiapp", "in.org.npci.upiapp.HomeActivity");
                startActivityForResult(upiPayIntent, 1);

            } else {
                // BHIM app is not installed
                Log.e("ExamplePay","Application not installed");
                new SweetAlertDialog(AddBalance.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("BHIM App not installed in your Device, Please install and proceed to pay")
                        .show();
            }
        }
    }


    /**
     * Takes a package name; getPackageInfo throws NameNotFoundException when that package is
     * absent, and that case returns false.
     */
    private boolean appInstalledOrNot(String url) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ExamplePay", "onActivityResult: requestCode: " + requestCode);
        Log.d("ExamplePay", "onActivityResult: resultCode: " + resultCode);


        // A null result Intent ends the method with no dialog, so the user gets no feedback in
        // that case.
        if (data != null) {

            Log.d("ExamplePay", "onActivityResult: data: " + data.getStringExtra("response"));

            String result = data.getStringExtra("response");
            // A cancelled payment may come back without a response or with fewer fields
            if (result == null) result = "";
            // Example: "a=1&b=2&ref=R9" yields the third token "ref=R9"; if there are fewer than
            // three tokens, approvalRefNo stays "".
            StringTokenizer st = new StringTokenizer(result, "&");
            // The third field is the approval reference (the UTR); the other fields of the UPI response are skipped
            if (st.hasMoreTokens()) st.nextToken();
            if (st.hasMoreTokens()) st.nextToken();
            String approvalRefNo = st.hasMoreTokens() ? st.nextToken() : "";
            // Keeps the text after the first '='; "ref=R9" gives "R9", and with no '=' indexOf
            // returns -1, so the whole token is kept.
            String utrno = approvalRefNo.substring(approvalRefNo.indexOf('=') + 1);

            // A case-insensitive substring test over the whole response, so "success" anywhere in
            // it counts; resultCode is not consulted.
            if ((result.toLowerCase()).contains(("SUCCESS").toLowerCase())) {

                // Dismissed in both onResponse and onFailure before any dialog is shown.
                final ProgressDialog mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage("Loading...");
                mProgressDialog.show();
                ApiInterface apiInterface = ApiClient.getLoadUrl().create(ApiInterface.class);

                // The amount and remark are read from the fields now; the remark and the reference
                // are encoded, the amount is not.
                postparameter = "function=createload&uniqueid=" + usersuniqid + "&amount=" + amount.getText().toString() + "&ttype=UPI&bank=UPI&remark=" + Uri.encode(remarks.getText().toString()) + "&utrno=" + Uri.encode(utrno) + "&skey=" + sessionkey;

                // The string is reversed, then passed to base64encryp, then to AES.encrypt. AES
                // keeps its output between the calls, so getEncryptedString must be read right
                // after encrypt.
                String rev_param = sec.reversestring(postparameter);
                String bText = sec.base64encryp(rev_param);
                AES.encrypt(bText.trim());
                postparameter = AES.getEncryptedString();

                // The encoded string is sent as the raw request body with media type text/plain.
                Call<String> call = apiInterface.LoadBalance(RequestBody.create(MediaType.parse("text/plain"), postparameter));
                call.enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                        try {
                            Log.e("BBPS Response", String.valueOf(response.body()));
                            // A non-2xx reply shows no dialog; only the body is logged above.
                            if (response.isSuccessful()) {

                                if (response.body() != null) {
                                    Log.i("onSuccess", response.body());
                                    AES.decrypt(response.body());
                                    String Str_Response = AES.getDecryptedString();
                                    Log.i("AES Decrypt response", Str_Response);

                                    // If several elements match, the loop leaves the values of the
                                    // last one; with none, the defaults set just below stay.
                                    Document doc = postobj.getDomElement(Str_Response);
                                    NodeList nl = doc.getElementsByTagName(TITLE);
                                    // A reply without the element is shown as a failure
                                    respid = "";
                                    respdesc = "Please check Transaction for Details";
                                    for (int i = 0; i < nl.getLength(); i++) {
                                        Element e = (Element) nl.item(i);
                                        respid = postobj.getValue(e, IID).trim();
                                        respdesc = postobj.getValue(e, DESC).trim();
                                    }

                                    // Only "000" counts as success; any other id, including "",
                                    // shows respdesc as an error.
                                    if (respid.equals("000")) {
                                        new SweetAlertDialog(AddBalance.this, SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText("Success...")
                                                .setContentText(respdesc)
                                                .setConfirmText("ok")
                                                .showCancelButton(false)
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        // Confirming the success dialog closes this screen.
                                                        onBackPressed();
                                                    }
                                                })
                                                .show();

                                    } else {
                                        new SweetAlertDialog(AddBalance.this, SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText("Sorry...")
                                                .setContentText(respdesc)
                                                .show();
                                    }
                                } else {
                                    // Handle a response with a null body and a success code
                                    Log.i("onEmptyResponse", "Returned empty response");
                                }
                            }
                        } catch (Exception e) {e.printStackTrace();}
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                        // A transport failure shows a generic message, since the payment may
                        // already have gone through the UPI app.
                        new SweetAlertDialog(AddBalance.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Sorry...")
                                .setContentText("Please check Transaction for Details")
                                .show();
                    }
                });
            } else {
                // Reached when the response holds no "success" text, including when it is empty or
                // missing.
                new SweetAlertDialog(AddBalance.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Payment Failed")
                        .show();
            }
        }
    }

}
