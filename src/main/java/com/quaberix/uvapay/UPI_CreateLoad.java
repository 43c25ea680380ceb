/*
 * Collects a mobile number, amount and remark, posts them URL-encoded to a UPI load endpoint
 * through Retrofit, and hands the returned UPI payment string to another app through an
 * ACTION_VIEW intent. If that launch throws, it draws the string as a QR code instead. When the
 * other app returns with data, or when the user backs out of the QR screen, a second request asks
 * for the result of the stored order id and shows a failure, success or pending dialog. The two
 * requests share activity fields, and the status request relies on the first response having set
 * orderId. An AsyncTask is also defined that posts through a custom HTTP helper and parses an
 * AES-decrypted XML reply.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UPI_CreateLoad extends BaseActivity {
    SecureHttp sec = new SecureHttp();
    /**
     * HTTP and XML helper used only by CreateLoadProcess, for posting, building the DOM and
     * reading child element values.
     */
    HttpCustomPost postobj = new HttpCustomPost();
    String icici_dmt_posturl = "https://mobile.korvix.example/distapi.aspx";
    /**
     * url and parmtr are written by CreateLoadProcess.doInBackground and reused in its error
     * report; postparameter is rebuilt by each Retrofit request before it is sent.
     */
    String url, parmtr, postparameter, usersuniqid, usermobno, sessionkey;
    private ProgressDialog dialog;
    /**
     * Child tag names read from each result element of the decrypted XML reply in
     * CreateLoadProcess.
     */
    public static final String IID = "id";
    public static final String DESC = "result";
    /**
     * Overwritten by both Retrofit callbacks; orderId is set by the payment response and later
     * read by getTrransactionStatus, so it stays null until a payment string has been received.
     */
    String respid, respdesc,responseStatus,responseDesc,upiString,orderId;
    /**
     * Element name that CreateLoadProcess looks for in the decrypted XML.
     */
    static final String TITLE = "quaberix";
    EditText mobile_no, amount, remark;
    Button submit_btn;
    SharedPreferences mPrefs;
    ImageView qr_image;
    LinearLayout qr_layout,input_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upi_load_request);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Identity values come from private preferences; any missing key becomes an empty string
        // rather than null.
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        usersuniqid = mPrefs.getString("useruniqueid", "");
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");
        // Must run after setContentView, because findViewById returns null until the layout is
        // inflated.
        initUI();
    }

    private void initUI() {
        mobile_no = (EditText) findViewById(R.id.mobile_no);
        amount = (EditText) findViewById(R.id.amount);
        remark = (EditText) findViewById(R.id.remark);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        qr_image = (ImageView) findViewById(R.id.qr_image);
        qr_layout = (LinearLayout) findViewById(R.id.qr_layout);
        input_layout = (LinearLayout) findViewById(R.id.input_layout);



        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateUI();
            }
        });
    }

    /**
     * Only emptiness of amount and remark is checked, so a non-numeric amount passes, and an empty
     * mobile number is sent as an empty value.
     */
    private void validateUI() {
        if (amount.getText().toString().isEmpty()) {
            new SweetAlertDialog(UPI_CreateLoad.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please Enter Valid Amount")
                    .show();
        } else if (remark.getText().toString().isEmpty()) {
            new SweetAlertDialog(UPI_CreateLoad.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please Enter Valid Remarks")
                    .show();
        } else {
            initiUpiPayment();

        }
    }

    private void initiUpiPayment() {
        // Final so that both callbacks can dismiss it once the asynchronous call ends.
        final ProgressDialog mProgressDialog = new ProgressDialog(UPI_CreateLoad.this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();
        ApiInterface apiService =ApiClient.getUPIUrl().create(ApiInterface.class);
        // Builds a form-style body of key=value pairs, each value URL-encoded; for example the
        // remark "rent paid" is sent as "Remark=rent+paid", and an amount of "10.50" is sent
        // unchanged.
        postparameter= "MobileNo="+formValue(mobile_no.getText().toString())+"&Amount="+formValue(amount.getText().toString())+"&Remark="+formValue(remark.getText().toString())+"&LoginId="+formValue(usermobno)+"&RequestKey=REQUEST_KEY_PLACEHOLDER";
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), postparameter);
        Call<String> call = apiService.InitUPI(requestBody);
        // The call runs off the main thread and Retrofit delivers the callbacks back on the
        // Android main thread, which is why they can touch views.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                // The dialog is dismissed before parsing, so it closes even when the body is
                // unusable; a non-2xx status then shows nothing to the user.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                try {
                    Log.e("BBPS Response",String.valueOf(response.body()));
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            Log.e("onSuccess", response.body());
                            // the body is a single JSON object; wrap it so it parses as an array
                            String jsonresponse = "["+response.body()+"]";
                            try {

                                JSONArray jsonArray = new JSONArray(jsonresponse);
                                Log.i("Json Lenngth", String.valueOf(jsonArray.length()));
                                // The wrapped array holds exactly one element, so this loop runs
                                // once.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // getString throws when either key is missing; the
                                    // JSONException is caught below and only logged.
                                    responseStatus = jsonObject.getString("responseStatus");
                                    responseDesc = jsonObject.getString("responseDesc");
                                    upiString =  jsonObject.optString("upiString");
                                    if(jsonObject.has("upiString")){
                                        // The upiString value is itself a JSON object in text
                                        // form; it is wrapped and parsed the same way and must
                                        // carry its own upiString and orderId keys.
                                        String upistring ="["+ jsonObject.getString("upiString") +"]";
                                        JSONArray upiarray = new JSONArray(upistring);
                                        Log.i("inner blog length", String.valueOf(upiarray.length()));
                                        for (int j = 0; j < upiarray.length(); j++) {
                                            JSONObject upiObject = upiarray.getJSONObject(j);
                                            String upistringdata = upiObject.getString("upiString");
                                            // Saved before the intent is started so that the later
                                            // status request can name this order.
                                            orderId = upiObject.getString("orderId");
                                            try {

                                                // Appends the currency parameter with "&", so the
                                                // server string is expected to already contain a
                                                // query; for example "x?pa=a" becomes
                                                // "x?pa=a&cu=INR".
                                                Uri uri = Uri.parse(upistringdata + "&cu=INR");
                                                Log.e("uri", "onClick: uri: " + uri);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                // Request code 1; the other app's answer arrives in
                                                // onActivityResult. If no activity can handle the
                                                // URI, this throws and the catch below shows the QR
                                                // code.
                                                startActivityForResult(intent, 1);

                                            } catch (Exception e) {
                                                // no UPI app could take the intent: show the payment as a QR code instead
                                                e.printStackTrace();
                                                // Swapping the layouts also changes what
                                                // onBackPressed does, which then restores the form
                                                // and asks for the status.
                                                qr_layout.setVisibility(View.VISIBLE);
                                                input_layout.setVisibility(View.GONE);
                                                QRCodeWriter writer = new QRCodeWriter();
                                                BitMatrix bitMatrix = null;

                                                try {
                                                    // Encodes the string as received, without the
                                                    // "&cu=INR" suffix that the intent adds, into a 512
                                                    // by 512 matrix.
                                                    bitMatrix = writer.encode(upistringdata, BarcodeFormat.QR_CODE, 512, 512);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                                int width = bitMatrix.getWidth();
                                                int height = bitMatrix.getHeight();
                                                // Each matrix module becomes one black or white
                                                // pixel; at 512 by 512 that is 262,144 setPixel
                                                // calls on the main thread.
                                                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                                for (int x = 0; x < width; x++) {
                                                    for (int y = 0; y < height; y++) {
                                                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                                                    }
                                                }
                                                qr_image.setImageBitmap(bmp);
                                            }
                                        }
                                    } else {
                                        // a refused order carries no upi string: show the reason
                                        new SweetAlertDialog(UPI_CreateLoad.this, SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText("Failed...")
                                                .setContentText(responseDesc)
                                                .show();
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure is only logged, so the user sees no dialog.
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("onEmptyResponse", "Returned empty response");
                        }
                    }
                } catch (Exception ex) {

                    ex.printStackTrace();
                }

            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                {
                    // A network failure only closes the progress dialog; no message is shown.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * String.valueOf turns a null value into the text "null", so a null orderId is sent as
     * UniqId=null. UTF-8 support is required on every Java platform, so the wrapped exception does
     * not occur.
     */
    private static String formValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Despite the parameter name it takes a package name, returning true when the package manager
     * knows it and false on NameNotFoundException.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Korvix", "onActivityResult: requestCode: "+requestCode);
        Log.d("Korvix", "onActivityResult: resultCode: "+resultCode);

        if (data != null) {
            Log.d("Korvix", "onActivityResult: data: "+data.getStringExtra("response"));
            // the status is asked whatever the UPI app answered, also when the payment was cancelled
            getTrransactionStatus();
        }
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
    @Override
    public void onBackPressed() {
        if(input_layout.getVisibility()== View.VISIBLE){
            finish();
        }else if(input_layout.getVisibility()== View.GONE){
            input_layout.setVisibility(View.VISIBLE);
            qr_layout.setVisibility(View.GONE);
            // Scanning the QR code produces no activity result, so leaving the QR screen is the
            // point at which the status is asked.
            getTrransactionStatus();

        }
    }
    private void getTrransactionStatus(){
        final ProgressDialog mProgressDialog = new ProgressDialog(UPI_CreateLoad.this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();
        ApiInterface apiService = ApiClient.getUPIUrl().create(ApiInterface.class);
        // UniqId is the orderId from the most recent payment response; calling this before any
        // payment response sends "null".
        postparameter= "LoginId="+formValue(usermobno)+"&UniqId="+formValue(orderId)+"&RequestKey=REQUEST_KEY_PLACEHOLDER";
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), postparameter);
        Call<String> call = apiService.GetUPIResult(requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                try {
                    Log.e("BBPS Response",String.valueOf(response.body()));
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            Log.e("onSuccess", response.body());
                            // the body is a single JSON object; wrap it so it parses as an array
                            String jsonresponse = "["+response.body()+"]";
                            try {

                                JSONArray jsonArray = new JSONArray(jsonresponse);
                                Log.i("Json Lenngth", String.valueOf(jsonArray.length()));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    responseStatus = jsonObject.getString("responseStatus");
                                    responseDesc = jsonObject.getString("responseDesc");
                                    // FL is shown as a failure and SU as a success; any other
                                    // status, or a missing one, is treated as still processing.
                                    if(responseStatus.equalsIgnoreCase("FL")){
                                        new SweetAlertDialog(UPI_CreateLoad.this, SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText("Failed...")
                                                .setContentText(responseDesc)
                                                .show();
                                    }else if(responseStatus.equalsIgnoreCase("SU")){

                                        // pipe-separated fields; only transaction id, reference id, amount and time are shown
                                        StringTokenizer stringTokenizer = new StringTokenizer(responseDesc,"|");
                                        stringTokenizer.nextToken();
                                        String transactionid = stringTokenizer.nextToken();
                                        String referneceid = stringTokenizer.nextToken();
                                        stringTokenizer.nextToken();
                                        String txnAmount = stringTokenizer.nextToken();
                                        stringTokenizer.nextToken();
                                        stringTokenizer.nextToken();
                                        String time = stringTokenizer.nextToken();
                                        String messsage = "Transaction ID: "+transactionid+"\n"+"Reference ID: "+referneceid+"\n"+"Transaction Amount: "+txnAmount+"\n"+"Time: "+time;
                                        // Clears the form so that a finished payment is not
                                        // resubmitted by another tap.
                                        mobile_no.setText("");
                                        amount.setText("");
                                        remark.setText("");
                                        new SweetAlertDialog(UPI_CreateLoad.this, SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText("Success...")
                                                .setContentText(messsage)
                                                .setConfirmText("ok")
                                                .showCancelButton(false)
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        // By this point the form layout is visible on both
                                                        // the intent and the QR path, so this finishes the
                                                        // activity.
                                                        onBackPressed();
                                                    }
                                                })
                                                .show();
                                    }else{
                                        // The pending dialog has no confirm listener, so the
                                        // activity stays open behind it.
                                        new SweetAlertDialog(UPI_CreateLoad.this, SweetAlertDialog.PROGRESS_TYPE)
                                                .setTitleText("Processing...")
                                                .setContentText("Your payment is still in process. Please check transaction history for Results")
                                                .show();
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("onEmptyResponse", "Returned empty response");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }
        });


    }
    /**
     * Takes the target URL as the first argument and the post parameters as the second. The reply
     * is either a plain text containing "timefail" or AES-encrypted XML whose quaberix elements
     * carry an id and a result.
     */
    private class CreateLoadProcess extends AsyncTask<String,Void, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... arg0)
        {
            // Kept in fields so that onPostExecute can include them in the error report.
            url=arg0[0];
            parmtr=arg0[1];
            String response=postobj.sendpost(url,parmtr);
            return  response;
        }
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            // The dialog field must be assigned before the task runs, since it is dereferenced
            // here without a null check.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            super.onPostExecute(result);
            Log.i("response from server",result);
            // On a timefail reply the first two pipe fields are read and dropped, then a toast is
            // shown and the back logic runs.
            if (result.contains("timefail"))
            {
                StringTokenizer stringTokenizer = new StringTokenizer(result,"|");
                stringTokenizer.nextToken();
                stringTokenizer.nextToken();
                Toast.makeText(UPI_CreateLoad.this, "Please check Transaction for Details", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
            else
            {
                try{
                    // AES keeps the decrypted text itself, so decrypt must be called before
                    // getDecryptedString reads it.
                    AES.decrypt(result);
                    String responsedata = AES.getDecryptedString();
                    Log.i("AES Decrypt response",responsedata);
                    Document doc = postobj.getDomElement(responsedata); //getting DOM element
                    NodeList nl = doc.getElementsByTagName(TITLE);
                    // looping through all result nodes
                    for (int i = 0; i < nl.getLength(); i++) {
                        // Each element overwrites respid and respdesc, so only the last quaberix
                        // element decides the outcome.
                        Element e = (Element) nl.item(i);
                        respid   = postobj.getValue(e, IID).trim();
                        respdesc = postobj.getValue(e, DESC).trim();
                    }
                    // Code "000" means success. With no quaberix element, respid keeps any earlier
                    // value, or is null on first use, which throws and falls into the report
                    // below.
                    if(respid.equals("000"))
                    {
                        mobile_no.setText("");
                        amount.setText("");
                        remark.setText("");
                        new SweetAlertDialog(UPI_CreateLoad.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success...")
                                .setContentText(respdesc)
                                .setConfirmText("ok")
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        onBackPressed();
                                    }
                                })
                                .show();
                    } else {
                        new SweetAlertDialog(UPI_CreateLoad.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Sorry...")
                                .setContentText(respdesc)
                                .show();
                    }
                }catch (Exception e) {
                    // Any exception while decrypting or parsing posts the parameters, URL and raw
                    // reply to ApiReport. The user gets no dialog, and the report's outcome is
                    // only logged.
                    ApiClient.getClient().create(ApiInterface.class).ApiReport(parmtr,url,result).enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if(response.isSuccessful()){
                                Log.e("server response","success");
                                ServerResponse serverResponse = response.body();
                                Log.e("message",serverResponse.getMsg());
                                Log.e("status", String.valueOf(serverResponse.getStatus()));
                                if(serverResponse.getStatus()){
                                    Log.e("KorvixApp","success bug reported");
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
