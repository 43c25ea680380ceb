/*
 * Collects the applicant's details for a loan request and posts them, with five photos received
 * from the documents screen, as one multipart upload. onCreate reads the image paths from the
 * intent extras, initUI binds the fields and the submit button, and validateInput checks the
 * required fields in a fixed order before it builds the request. The Retrofit call runs
 * asynchronously. Its callback closes the progress dialog and then shows one of three things: a
 * success dialog that leads to the home screen, a failure dialog with the server's message that
 * goes back, or a try-again message for an HTTP error.
 */
package com.quaberix.uvapay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class AepsLoanInfo extends BaseActivity {

    Button submit_btn;
    CheckBox privacy_policy;
    /**
     * Form fields; all of them are required except aadhaar and aadhaar_name.
     */
    EditText fname, owner_name, mobno, aadhaar, aadhaar_name, panno, pan_name, address, loan_amount, pincode;
    /**
     * Image paths from the documents screen's extras; the five sent in the upload must be
     * non-null, because new File(null) throws NullPointerException.
     */
    String ownerfile, panfile, aadhaarfile, shopfile, bankstatementfile, kycfile;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_loan_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*GET INTENT DATA*/
        ownerfile = getIntent().getStringExtra("ownerpath");
        // The extra keys must match the ones AepsLoanDocuments puts; a missing key yields null
        // here.
        panfile = getIntent().getStringExtra("panpath");
        aadhaarfile = getIntent().getStringExtra("aadhaarpath");
        shopfile = getIntent().getStringExtra("shoppath");
        kycfile = getIntent().getStringExtra("kycform");
        bankstatementfile = getIntent().getStringExtra("bankstatement");
        /*INITIALIZE UI CONTROLS*/
        initUI();
    }

    /**
     * Must run after setContentView, because every findViewById here looks in that layout; the
     * submit button only triggers validateInput.
     */
    private void initUI() {
        fname = findViewById(R.id.fname);
        owner_name = findViewById(R.id.owner_name);
        mobno = findViewById(R.id.mobno);
        aadhaar = findViewById(R.id.aadhaar);
        aadhaar_name = findViewById(R.id.aadhaar_name);
        panno = findViewById(R.id.panno);
        pan_name = findViewById(R.id.pan_name);
        address = findViewById(R.id.address);
        loan_amount = findViewById(R.id.loan_amount);
        pincode = findViewById(R.id.pincode);
        privacy_policy = findViewById(R.id.privacy_policy);

        submit_btn = findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });
    }

    /**
     * Checks run in a fixed order, and the first failure shows its error and returns, so only one
     * message appears per tap. For example, with a loan amount and a first name but no owner name,
     * the dialog asks for the owner name and no request is built. isEmpty does not trim, so a
     * field that holds only spaces passes.
     */
    private void validateInput() {
        if (loan_amount.getText().toString().isEmpty()) {
            new SweetAlertDialog(AepsLoanInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter Loan Amount!")
                    .show();
            return;
        } else if (fname.getText().toString().isEmpty()) {
            new SweetAlertDialog(AepsLoanInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter First Name!")
                    .show();
            return;
        } else if (owner_name.getText().toString().isEmpty()) {
            new SweetAlertDialog(AepsLoanInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter Owner Name!")
                    .show();
            return;
        } else if (mobno.getText().toString().isEmpty()) {
            new SweetAlertDialog(AepsLoanInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter Mobile Number!")
                    .show();
            return;
        } else if (panno.getText().toString().isEmpty()) {
            new SweetAlertDialog(AepsLoanInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter PAN No!")
                    .show();
            return;
        } else if (pan_name.getText().toString().isEmpty()) {
            new SweetAlertDialog(AepsLoanInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter PAN Name!")
                    .show();
            return;
        } else if (address.getText().toString().isEmpty()) {
            new SweetAlertDialog(AepsLoanInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter Address!")
                    .show();
            return;
        } else if (pincode.getText().toString().isEmpty()) {
            new SweetAlertDialog(AepsLoanInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter Pincode!")
                    .show();
            return;
        } else if (!privacy_policy.isChecked()) {
            new SweetAlertDialog(AepsLoanInfo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please Agree Our Terms and Conditions!")
                    .show();
            return;
        } else {
            // A new dialog is made on every submit and stays up until a callback dismisses it. It
            // is indeterminate because upload progress is not measured.
            final ProgressDialog mProgressDialog = new ProgressDialog(this);
            if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
            }

            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Updating...");
            mProgressDialog.show();

            ApiInterface apiService =
                    ApiClient.getClient().create(ApiInterface.class);

            // Each file body reads its file when the request is written, not now, so a photo
            // deleted after it was picked makes the call fail and land in onFailure.
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("image/*"), new File(ownerfile));
            RequestBody requestFile1 =
                    RequestBody.create(MediaType.parse("image/*"), new File(panfile));
            RequestBody requestFile2 =
                    RequestBody.create(MediaType.parse("image/*"), new File(aadhaarfile));
            RequestBody requestFile3 =
                    RequestBody.create(MediaType.parse("image/*"), new File(shopfile));
            RequestBody requestFile4 =
                    RequestBody.create(MediaType.parse("image/*"), new File(bankstatementfile));

            // Part names are the form field names sent to the server; each part's filename is the
            // last segment of the local path, so /sdcard/DCIM/a.jpg is sent as a.jpg.
            MultipartBody.Part owner_image =
                    MultipartBody.Part.createFormData("owner_image", new File(ownerfile).getName(), requestFile);

            MultipartBody.Part pancard_image =
                    MultipartBody.Part.createFormData("pancard_image", new File(panfile).getName(), requestFile1);

            MultipartBody.Part aadhaar_image =
                    MultipartBody.Part.createFormData("aadhaar_image", new File(aadhaarfile).getName(), requestFile2);

            MultipartBody.Part shop_image =
                    MultipartBody.Part.createFormData("shop_image", new File(shopfile).getName(), requestFile3);

            MultipartBody.Part bank_image =
                    MultipartBody.Part.createFormData("bank_image", new File(bankstatementfile).getName(), requestFile4);

            // Text values are sent exactly as typed, with no trimming or format checks, so the
            // length of a mobile number or pincode is not verified.
            String title_fname = fname.getText().toString();
            String title_mobno0 = mobno.getText().toString();
            String title_owner_name = owner_name.getText().toString();
            String title_pan_name = pan_name.getText().toString();
            String title_panno = panno.getText().toString();
            String title_address = address.getText().toString();
            String title_pincode = pincode.getText().toString();

            RequestBody fname0 =
                    RequestBody.create(MediaType.parse("text/plain"), title_fname);
            RequestBody mobno0 =
                    RequestBody.create(MediaType.parse("text/plain"), title_mobno0);
            RequestBody owner_name0 =
                    RequestBody.create(MediaType.parse("text/plain"), title_owner_name);
            RequestBody pan_name0 =
                    RequestBody.create(MediaType.parse("text/plain"), title_pan_name);
            RequestBody panno0 =
                    RequestBody.create(MediaType.parse("text/plain"), title_panno);
            RequestBody title_address0 =
                    RequestBody.create(MediaType.parse("text/plain"), title_address);
            RequestBody pincode0 =
                    RequestBody.create(MediaType.parse("text/plain"), title_pincode);

            // The loan amount is read straight from the field; it was only checked for being
            // non-empty, so any text the field allows is sent.
            RequestBody loan_amount0 =
                    RequestBody.create(MediaType.parse("text/plain"), loan_amount.getText().toString());
            // Aadhaar number and name go as typed, or as the literal "0" when left empty; the
            // policy flag is sent as "1": the checkbox must be checked to get here.
            String title_aadhaar = aadhaar.getText().toString();
            String title_aadhaar_name = aadhaar_name.getText().toString();
            RequestBody aadhaar0 =
                    RequestBody.create(MediaType.parse("text/plain"), title_aadhaar.isEmpty() ? "0" : title_aadhaar);
            RequestBody aadhaar_name0 =
                    RequestBody.create(MediaType.parse("text/plain"), title_aadhaar_name.isEmpty() ? "0" : title_aadhaar_name);
            RequestBody privacy_policy0 =
                    RequestBody.create(MediaType.parse("text/plain"), "1");

            // Retrofit maps each argument to its declared part, so the order must match
            // uploadLoanDocs's parameters; swapping two RequestBody values would still compile but
            // would send each value under the other's name.
            Call<ServerResponse> call0 =
                    apiService.uploadLoanDocs(loan_amount0,
                            fname0,
                            mobno0,
                            owner_name0,
                            aadhaar0,
                            aadhaar_name0,
                            pan_name0,
                            panno0,
                            title_address0,
                            pincode0,
                            owner_image,
                            pancard_image,
                            aadhaar_image,
                            shop_image,
                            bank_image,
                            privacy_policy0);

            // enqueue returns at once; the progress dialog stays up until one of the two callbacks
            // below runs.
            call0.enqueue(new retrofit2.Callback<ServerResponse>() {
                @Override
                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                    // Both callbacks start by closing the progress dialog, so it does not outlive
                    // the request.
                    if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        Log.e("server response", "success");
                        ServerResponse response1 = response.body();
                        // A successful HTTP response without a body is handled like an HTTP
                        // failure; getStatus decides between the success and failure dialogs.
                        Log.e("message", String.valueOf(response1.getMsg()));
                        Log.e("status", String.valueOf(response1.getStatus()));

                        // getStatus is a boolean flag in the body; true leads to the success
                        // dialog.
                        if (response1.getStatus()) {
                            new SweetAlertDialog(AepsLoanInfo.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("Success")
                                    .setContentText("We will verify and get back to you soon")
                                    .setConfirmText(getResources().getString(R.string.ok))
                                    .showCancelButton(false)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            // The home screen gets "from" set to "retailer".
                                            // CLEAR_TOP finishes the activities above an existing
                                            // home screen in the task, and finish closes this one
                                            // in any case.
                                            Intent iin = new Intent(getApplicationContext(), AEPS_HomeScreen.class);
                                            iin.putExtra("from", "retailer");
                                            iin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(iin);
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            // The failure dialog shows the server's message text and, on confirm,
                            // leaves this screen through onBackPressed.
                            new SweetAlertDialog(AepsLoanInfo.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getResources().getString(R.string.failed))
                                    .setContentText(response1.getMsg())
                                    .setConfirmText(getResources().getString(R.string.ok))
                                    .showCancelButton(false)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            onBackPressed();
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        // An HTTP error or an empty body shows a generic try-again message and
                        // keeps this screen open with the form filled, so the user can submit
                        // again.
                        new SweetAlertDialog(AepsLoanInfo.this, SweetAlertDialog.ERROR_TYPE)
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
                }

                @Override
                public void onFailure(Call<ServerResponse> call, Throwable t) {
                    // A network or I/O failure only closes the progress dialog; no message is
                    // shown, and the filled form stays for another submit.
                    if (mProgressDialog.isShowing()) mProgressDialog.dismiss();

                }
            });
        }


    }

    /**
     * The up arrow enabled in onCreate acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
