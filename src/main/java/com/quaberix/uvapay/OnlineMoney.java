/*
 * Loads money into a logged-in user's account: the user pays an entered amount through Razorpay
 * Checkout, and the payment is then recorded with the backend in two steps. User name, unique id,
 * mobile number and session key come from the myAppPrefs preferences in onCreate. On a successful
 * payment, paymentUpdate sends a multipart request through ApiInterface. When that call returns
 * status true, a createload body passes through SecureHttp and AES, and CreateLoadProcess posts
 * it. Its reply is AES-decrypted and parsed as XML, and the id field chooses the success or error
 * alert. If decryption or parsing throws, the request, URL and raw reply go to ApiReport.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.StringTokenizer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineMoney extends BaseActivity implements PaymentResultListener {

    SharedPreferences mPrefs;
    EditText payable_bal,remarks;
    String usersname,usersuniqid,sessionkey,usermobno;
    Button submit_btn;
    private ProgressDialog dialog;
    String status_msg;
    /**
     * Holds the checkout payment id after success, or "0" after a failed payment; it is sent both
     * as transaction_id and as utrno.
     */
    String razorPaymentid = "";
    String icici_dmt_posturl = "https://mobile.payportal.example/distapi.aspx";
    /**
     * TITLE names the XML element read from the decrypted reply; IID and DESC name its child
     * values for the result code and message.
     */
    static final String TITLE = "quaberix";
    public static final String IID = "id";
    public static final String DESC = "result";
    HttpCustomPost postobj = new HttpCustomPost();
    /**
     * url and parmtr are set in CreateLoadProcess.doInBackground and read again in its error
     * handler to report the failed request.
     */
    String postparameter,url,parmtr,respid,respdesc;
    SecureHttp sec = new SecureHttp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlineamount);
        // Preloads checkout resources before the user can press submit.
        Checkout.preload(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each value defaults to "" when the key is missing, for example when no login has stored
        // it.
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        usersname = mPrefs.getString("username", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");

        initUI();
    }

    private void initUI() {
        payable_bal=(EditText) findViewById(R.id.payable_bal);
        remarks=(EditText) findViewById(R.id.remarks);
        submit_btn=(Button) findViewById(R.id.submit_btn);

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here. A non-numeric amount makes parseDouble throw in
                // startRazorPay, where the catch shows it as a toast.
                if(payable_bal.getText().toString().isEmpty())
                {
                    new SweetAlertDialog(OnlineMoney.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Error...")
                            .setContentText("Please enter valid Amount")
                            .show();
                }else if(remarks.getText().toString().isEmpty())
                {
                    new SweetAlertDialog(OnlineMoney.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Error...")
                            .setContentText("Please enter valid Remarks")
                            .show();
                }else {
                    startRazorPay();
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checkout calls this with the payment id; the backend update follows every successful
     * payment.
     */
    @Override
    public void onPaymentSuccess(String s) {

        try {
            Log.e("payportal", "onPaymentSuccess" + s);
            razorPaymentid = s;
            status_msg = "Success";
        } catch (Exception e) {
            Log.e("heyy cab", "Exception in onPaymentSuccess", e);
        }
        paymentUpdate();
    }
    private void paymentUpdate() {

        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Uploading...");
        mProgressDialog.show();

        // Five text parts plus a file part. The image part has an empty file name and no bytes, so
        // no receipt image is attached for online payments.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        RequestBody unique_id = RequestBody.create(MediaType.parse("text/plain"), usersuniqid);
        RequestBody transaction_id = RequestBody.create(MediaType.parse("text/plain"), razorPaymentid);
        RequestBody type = RequestBody.create(MediaType.parse("text/plain"), "RazorPay");
        RequestBody bank = RequestBody.create(MediaType.parse("text/plain"), "Online");
        // The amount is sent in rupees exactly as typed, while checkout was given paise.
        RequestBody amount = RequestBody.create(MediaType.parse("text/plain"), payable_bal.getText().toString());


        RequestBody image = RequestBody.create(MediaType.parse("image/*"), "");
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("transaction_image", "", image);

        Call<ServerResponse> responseCall = apiInterface.uploadLoadRequest(unique_id, transaction_id, type, bank, amount, filePart);

        responseCall.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    Log.e("server response", "success");

                    final ServerResponse serverResponse = response.body();

                    Log.e("message", serverResponse.getMsg());
                    Log.e("status", String.valueOf(serverResponse.getStatus()));

                    // Only a true status continues to the load request. A false status, a non-2xx
                    // reply or a network failure all end in showTryAgain, and CreateLoadProcess is
                    // not started.
                    if (serverResponse.getStatus()) {

                        Log.e("url", serverResponse.getMsg());

                        dialog = new ProgressDialog(OnlineMoney.this, ProgressDialog.THEME_HOLO_LIGHT);
                        dialog.setCancelable(false);
                        dialog.setMessage("Loading...");
                        dialog.show();
                        // Only the remark is Uri.encode'd; it joins the typed remarks and the
                        // server message with a newline. For example, "topup" and "ok" become
                        // topup%0Aok.
                        postparameter = "function=createload" + "&uniqueid=" + usersuniqid + "&amount=" + payable_bal.getText().toString() + "&ttype=RazorPay" + "&bank=" + "Online" + "&remark=" + Uri.encode(remarks.getText().toString() + "\n" + serverResponse.getMsg()) + "&utrno=" + razorPaymentid +"&skey="+sessionkey;
                        // The plain body passes through reversestring, then base64encryp and trim,
                        // then AES. AES.encrypt returns nothing used here; its result is read back
                        // through AES.getEncryptedString on the next line.
                        String rev_param = sec.reversestring(postparameter);
                        String base_encoded = sec.base64encryp(rev_param);
                        String encrypted = base_encoded.trim();
                        AES.encrypt(encrypted);
                        postparameter = AES.getEncryptedString();

                        // dialog was created just above, before execute, because
                        // CreateLoadProcess.onPostExecute dismisses it.
                        new CreateLoadProcess().execute(icici_dmt_posturl, postparameter);

                    } else {
                        showTryAgain();
                    }

                } else {
                    showTryAgain();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                showTryAgain();
            }
        });
    }

    private void showTryAgain() {
        new SweetAlertDialog(OnlineMoney.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getResources().getString(R.string.failed))
                .setContentText(getResources().getString(R.string.try_again))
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

    /**
     * No backend call is made for a failed payment; the user only sees a toast and can submit
     * again.
     */
    @Override
    public void onPaymentError(int i, String s) {

        try {
            Log.e("heyy cab", "nPaymentError" + s);
            razorPaymentid = "0";
            status_msg = "Failed";
            Toast.makeText(OnlineMoney.this, "Payment Failed", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("heyy cab", "Exception in onPaymentError", e);
        }

    }
    /**
     * Builds the checkout options from the stored user name, a fixed description, INR and the
     * amount converted to paise.
     */
    private void startRazorPay() {

        final Checkout co = new Checkout();
        try {

            JSONObject options = new JSONObject();
            options.put("name", usersname);
            options.put("description", "Create Load");
            options.put("currency", "INR");

            // amount is sent in paise
            double total = Double.parseDouble(payable_bal.getText().toString());
            // Example: 99.5 becomes 9950.0, Math.round gives 9950, and the string "9950" is sent.
            total = total * 100;
            String am = String.valueOf(Math.round(total));
            options.put("amount", am);
            Log.e("amount",am);

            // Adds the country code to the stored number; 9876543210 becomes 919876543210.
            String userMobile = "91" + usermobno;


            JSONObject preFill = new JSONObject();
            preFill.put("contact", userMobile);

            options.put("prefill", preFill);

            // Opens the checkout screen; the outcome comes back through onPaymentSuccess or
            // onPaymentError.
            co.open(this, options);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Posts the encrypted createload body and handles the reply on the main thread.
     */
    private class CreateLoadProcess extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Stored in fields rather than locals so the catch block in onPostExecute can report
            // them.
            url = params[0];
            parmtr = params[1];
            return postobj.sendpost(url, parmtr);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response) {
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
            super.onPostExecute(response);
            Log.i("response from server", response);
            // A timefail reply skips the first two tokens, shows a fixed message and leaves the
            // screen. The reply needs at least two tokens, or nextToken throws.
            if (response.contains("timefail")) {
                StringTokenizer stringTokenizer = new StringTokenizer(response, "|");
                stringTokenizer.nextToken();
                stringTokenizer.nextToken();
                Toast.makeText(OnlineMoney.this, "Please check Transaction for Details", Toast.LENGTH_LONG).show();
                onBackPressed();
            } else {
                try {

                    // Same pattern as encryption: AES.decrypt stores its result, and
                    // getDecryptedString reads it.
                    AES.decrypt(response);
                    String Decrypted_response = AES.getDecryptedString();
                    Log.i("AES Decrypt response", Decrypted_response);

                    Document doc = postobj.getDomElement(Decrypted_response); // getting DOM element
                    NodeList nll = doc.getElementsByTagName(TITLE);
                    // If several elements match, the last one's values win. If none match, respid
                    // keeps its earlier value, which is null on the first run, so respid.equals
                    // throws and the catch block reports the reply.
                    for (int m = 0; m < nll.getLength(); m++) {
                        Element e = (Element) nll.item(m);
                        respid = postobj.getValue(e, IID).trim();
                        respdesc = postobj.getValue(e, DESC).trim();

                    }

                    // "000" gives the success alert, which leaves the screen on OK; any other id
                    // shows respdesc in an error alert and keeps the screen open.
                    if (respid.equals("000")) {
                        new SweetAlertDialog(OnlineMoney.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success...")
                                .setContentText(respdesc)
                                .setConfirmText("ok")
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        onBackPressed();
                                    }
                                })
                                .show();
                    }else{
                        new SweetAlertDialog(OnlineMoney.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Sorry...")
                                .setContentText(respdesc)
                                .show();

                    }


                } catch (
                        Exception ex)

                {
                    // Sends the encrypted body, the URL and the raw reply to ApiReport. The result
                    // is only logged, and a failure is ignored.
                    ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> call1 = apiInterface.ApiReport(parmtr, url, response);
                    call1.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if (response.isSuccessful()) {
                                Log.e("server response", "success");

                                final ServerResponse serverResponse = response.body();

                                Log.e("message", serverResponse.getMsg());
                                Log.e("status", String.valueOf(serverResponse.getStatus()));

                                if (serverResponse.getStatus()) {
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
