/*
 * Collects a merchant's details in eight text fields and uploads them, with five image files, as
 * one multipart request through the Retrofit service from ApiClient. The file paths and the "from"
 * marker arrive as intent extras in onCreate. validateInput checks the fields in screen order and
 * stops at the first empty one with an alert. Otherwise it builds the parts and picks the
 * endpoint: uploadMPOS when "from" is "aeps" in any letter case, and uploadKYC otherwise. The
 * enqueued callback dismisses the progress dialog. On a true status, it sends the user to the AEPS
 * home screen or to the login screen, using the same "from" test.
 */
package com.quaberix.uvapay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KYC_CustomerInfo extends BaseActivity {
    EditText fname,owner_name,mobno,aadhaar,aadhaar_name,panno,pan_name,address;
    Button submit_btn;
    /**
     * Set once in onCreate from intent extras and read later by validateInput and by the success
     * callback.
     */
    String ownerfile,panfile,aadhaarfile,shopfile,kycfile,bankstatementfile,fromactivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kyc_customer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The owner, PAN, Aadhaar, shop and bank statement path extras must be present, since
        // validateInput passes each to new File, which throws NullPointerException on null.
        ownerfile=getIntent().getStringExtra("ownerpath");
        panfile=getIntent().getStringExtra("panpath");
        aadhaarfile=getIntent().getStringExtra("aadhaarpath");
        shopfile=getIntent().getStringExtra("shoppath");
        kycfile=getIntent().getStringExtra("kycform");
        bankstatementfile=getIntent().getStringExtra("bankstatement");
        // The "from" extra must also be present, because equalsIgnoreCase is called on it without
        // a null check.
        fromactivity=getIntent().getStringExtra("from");
        initUI();
    }

    private void initUI() {
        fname=(EditText)findViewById(R.id.fname);
        owner_name=(EditText)findViewById(R.id.owner_name);
        mobno=(EditText)findViewById(R.id.mobno);
        aadhaar=(EditText)findViewById(R.id.aadhaar);
        aadhaar_name=(EditText)findViewById(R.id.aadhaar_name);
        panno=(EditText)findViewById(R.id.panno);
        pan_name=(EditText)findViewById(R.id.pan_name);
        address=(EditText)findViewById(R.id.address);
        submit_btn=(Button)findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {
                // The up arrow behaves like the system back button.
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void validateInput() {
        // isEmpty is checked without trimming, so a field holding only spaces passes. Only the
        // first empty field is reported: with both First Name and PAN blank, only the First Name
        // alert appears.
        if(fname.getText().toString().isEmpty()){
            new SweetAlertDialog(KYC_CustomerInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter First Name!")
                    .show();
        }else if(owner_name.getText().toString().isEmpty()){
            new SweetAlertDialog(KYC_CustomerInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter Owner Name!")
                    .show();
        }else if(mobno.getText().toString().isEmpty()){
            new SweetAlertDialog(KYC_CustomerInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter Mobile Number!")
                    .show();
        }else if(aadhaar.getText().toString().isEmpty()){
            new SweetAlertDialog(KYC_CustomerInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter Aadhaar Number!")
                    .show();
        }else if(aadhaar_name.getText().toString().isEmpty()){
            new SweetAlertDialog(KYC_CustomerInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter Aadhaar Name!")
                    .show();
        }else if(panno.getText().toString().isEmpty()){
            new SweetAlertDialog(KYC_CustomerInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter PAN No!")
                    .show();
        }else if(pan_name.getText().toString().isEmpty()){
            new SweetAlertDialog(KYC_CustomerInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter PAN Name!")
                    .show();
        }else if(address.getText().toString().isEmpty()){
            new SweetAlertDialog(KYC_CustomerInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter Address!")
                    .show();
        }else{
            // Final so the Retrofit callback below can dismiss it; a new dialog is created on each
            // valid submit.
            final ProgressDialog mProgressDialog=new ProgressDialog(KYC_CustomerInfo.this);
            if(mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Updating...");
            mProgressDialog.show();
            // A service object is created on each submit from the shared client; the request
            // itself runs asynchronously through enqueue.
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // Files are not read here. Each RequestBody streams its file when the request is
            // written, so a missing or unreadable file fails at that point and reaches onFailure.
            RequestBody owner = RequestBody.create(MediaType.parse("image/*"), new File(ownerfile));
            RequestBody pan = RequestBody.create(MediaType.parse("image/*"), new File(panfile));
            RequestBody aadhaar_file = RequestBody.create(MediaType.parse("image/*"), new File(aadhaarfile));
            RequestBody shop = RequestBody.create(MediaType.parse("image/*"), new File(shopfile));
            RequestBody bankstatement = RequestBody.create(MediaType.parse("image/*"), new File(bankstatementfile));
            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part owner_image = MultipartBody.Part.createFormData("owner_image", new File(ownerfile).getName(), owner);
            // The first argument is the multipart field name; the second is only the last path
            // segment of the file, e.g. "/sdcard/x/pan.jpg" is sent as "pan.jpg".
            MultipartBody.Part pan_image = MultipartBody.Part.createFormData("pancard_image", new File(panfile).getName(), pan);
            MultipartBody.Part aadhaar_image = MultipartBody.Part.createFormData("aadhaar_image", new File(aadhaarfile).getName(), aadhaar_file);
            MultipartBody.Part shop_image = MultipartBody.Part.createFormData("shop_image", new File(shopfile).getName(), shop);
            MultipartBody.Part bank_image = MultipartBody.Part.createFormData("bank_image", new File(bankstatementfile).getName(), bankstatement);

            // Values are taken as typed, untrimmed, and each is sent as a text/plain part.
            String first_name=fname.getText().toString();
            String mobile_no=mobno.getText().toString();
            String owner_name2=owner_name.getText().toString();
            String aadhaar_no=aadhaar.getText().toString();
            String aadhaar_name2=aadhaar_name.getText().toString();
            String pan_name2=pan_name.getText().toString();
            String pan_no=panno.getText().toString();
            String address2=address.getText().toString();
            // add another part within the multipart request
            RequestBody firstName =
                    RequestBody.create(MediaType.parse("text/plain"), first_name);
            RequestBody mobileno =
                    RequestBody.create(MediaType.parse("text/plain"), mobile_no);
            RequestBody ownerName =
                    RequestBody.create(MediaType.parse("text/plain"), owner_name2);
            RequestBody aadhaarno =
                    RequestBody.create(MediaType.parse("text/plain"), aadhaar_no);
            RequestBody aadhaarName =
                    RequestBody.create(MediaType.parse("text/plain"), aadhaar_name2);
            RequestBody panName =
                    RequestBody.create(MediaType.parse("text/plain"), pan_name2);
            RequestBody panno2 =
                    RequestBody.create(MediaType.parse("text/plain"), pan_no);
            RequestBody address3 =
                    RequestBody.create(MediaType.parse("text/plain"), address2);
            // agent_id is always sent as the fixed value "0".
            RequestBody agent_id =
                    RequestBody.create(MediaType.parse("text/plain"), "0");

            // Assigned in exactly one of the two branches below, so it is never null when enqueue
            // runs.
            Call<ServerResponse> resultCall = null;

            // Both endpoints take the same fourteen parts in the same order, with the PAN name
            // placed before the PAN number; only the method differs.
            if(fromactivity.equalsIgnoreCase("aeps")){
                resultCall = apiService.uploadMPOS(firstName, mobileno, ownerName,
                        aadhaarno, aadhaarName, panName, panno2, address3, owner_image,
                        pan_image, aadhaar_image, shop_image, bank_image, agent_id);
            }else{
                resultCall = apiService.uploadKYC(firstName, mobileno, ownerName,
                        aadhaarno, aadhaarName, panName, panno2, address3, owner_image,
                        pan_image, aadhaar_image, shop_image, bank_image, agent_id);
            }

            // Retrofit on Android delivers these callbacks on the main thread, which is why they
            // can work with dialogs directly.
            resultCall.enqueue(new Callback<ServerResponse>() {
                @Override
                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                    if(mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                    // isSuccessful means an HTTP status from 200 to 299; anything else takes the
                    // else branch and shows a generic try-again alert.
                    if(response.isSuccessful() && response.body() != null){
                        Log.e("server response","success");
                        // The body can be null even on a successful response, for example if it
                        // fails to convert; that case is handled like an HTTP failure below.
                        ServerResponse serverResponse = response.body();
                        // String.valueOf turns a null message into the text "null", so the log
                        // call still receives a string.
                        Log.e("message", String.valueOf(serverResponse.getMsg()));
                        Log.e("status", String.valueOf(serverResponse.getStatus()));
                        // getStatus is the server's own verdict and can be false even when HTTP
                        // succeeded; the server's message is then shown as the alert text.
                        if(serverResponse.getStatus())
                        {
                            new SweetAlertDialog(KYC_CustomerInfo.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("Success")
                                    .setContentText("KYC Upload Success")
                                    .setConfirmText(getResources().getString(R.string.ok))
                                    .showCancelButton(false)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            // The same "from" test that picked the endpoint
                                            // decides where to go next.
                                            if(fromactivity.equalsIgnoreCase("aeps")){
                                                //Open new form
                                                Intent intent=new Intent(KYC_CustomerInfo.this,AEPS_HomeScreen.class);
                                                intent.putExtra("from","retailer");
                                                // With CLEAR_TOP, if an AEPS home screen is already
                                                // in the task, the screens above it, including this
                                                // one, are removed and it is brought forward.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }else{
                                                //Open login screen
                                                Intent intent=new Intent(getApplicationContext(),Login.class);
                                                // The finish() below removes this form even when
                                                // there is no login screen already in the task for
                                                // CLEAR_TOP to clear back to.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    }).show();
                        }
                        else
                        {
                            new SweetAlertDialog(KYC_CustomerInfo.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getResources().getString(R.string.failed))
                                    .setContentText(serverResponse.getMsg())
                                    .setConfirmText(getResources().getString(R.string.ok))
                                    .showCancelButton(false)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            // Leaves the form after a server-side rejection,
                                            // unlike the HTTP-failure alert below, which keeps the
                                            // user here to retry.
                                            onBackPressed();
                                        }
                                    }).show();
                        }
                    }else{
                        new SweetAlertDialog(KYC_CustomerInfo.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.failed))
                                .setContentText(getResources().getString(R.string.try_again))
                                .setConfirmText(getResources().getString(R.string.ok))
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Only closes the alert; the entered data and file paths
                                        // stay, so the user can submit again.
                                        sDialog.dismissWithAnimation();
                                    }
                                }).show();
                    }
                }

                @Override
                public void onFailure(Call<ServerResponse> call, Throwable t) {
                    // Network or I/O failures only dismiss the progress dialog; no alert is shown
                    // and the form stays open.
                    if(mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }
}
