/*
 * Submits a wallet load request: the user enters an amount, picks a bank and a type, enters a
 * transaction number and attaches a photo of the transaction. initUI wires the views, the
 * permission-gated image picker and the submit button. onActivityResult stores the picked image in
 * load_request_img_file, and validateUI refuses to submit without it. Submission has two stages: a
 * Retrofit multipart upload of the image and form fields, then, only if that reply's status is
 * true, an AsyncTask POST of reversed, Base64-encoded, AES-encrypted parameters whose remark
 * carries the upload's returned message. The AsyncTask decrypts the XML reply and shows success or
 * an error.
 */
package com.quaberix.uvapay;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.StringTokenizer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class createload extends BaseActivity {
    EditText amount,name,transaction_id,remarks;
    SharedPreferences mPrefs;
    /**
     * Read from shared preferences in onCreate; each one is an empty string when its key is
     * absent, and all of them go into the request bodies as they are.
     */
    String usersname,usersuniqid,usermobno,sessionkey;
    Button submit_btn;
    /**
     * Holds the plain query string first, then is overwritten with its encrypted form before being
     * handed to CreateLoadProcess.
     */
    String postparameter;
    HttpCustomPost postobj = new HttpCustomPost();
    SecureHttp sec = new SecureHttp();
    /**
     * Set by CreateLoadProcess.doInBackground so that the error report in onPostExecute can resend
     * the same URL and body.
     */
    String url,parmtr;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * One request code serves both camera and gallery launches, so onActivityResult handles both
     * sources alike.
     */
    public static final int REQUEST_IMAGE = 100;
    ImageView load_req_image;
    SearchableSpinner type_spinner,bank_spinner;
    /**
     * Stays "0" until a recognised bank label is selected; a later selection that matches no label
     * keeps the previous code.
     */
    String bankid="0";
    LinearLayout load_req_layout;

    /**
     * Element names read from the decrypted XML reply: each TITLE element holds an IID child and a
     * DESC child.
     */
    static final String TITLE = "quaberix";
    public static final String IID="id";
    public static final String DESC="result";

    /**
     * Second-stage progress dialog, created in the upload callback before CreateLoadProcess
     * starts, and dismissed in its onPostExecute.
     */
    private ProgressDialog dialog;

    // server urls
    String icici_dmt_posturl = "https://api.host.example/distapi.aspx";



    /**
     * Overwritten for each TITLE element in the reply, so the last element's values decide the
     * outcome.
     */
    String respid,respdesc;
    /**
     * Null until an image is picked; validateUI blocks submission while it is null.
     */
    File load_request_img_file = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored login values are read before initUI because initUI prefills the name field
        // with usersname.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createload);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersname = mPrefs.getString("username", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");

        initUI();
        ImagePickerActivity.clearCache(this);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the action-bar Up arrow enabled in onCreate; it acts like Back and closes
        // the screen.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initUI() {
        load_req_image = (ImageView) findViewById(R.id.load_req_image);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        load_req_layout = (LinearLayout) findViewById(R.id.load_req_layout);

        // Tapping the image area asks Dexter for camera and storage permission; the two report
        // checks are independent, so the picker opens only when every permission is granted, and
        // the settings dialog appears when any one is permanently denied.
        load_req_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dexter.withActivity(createload.this)
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions();
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing without a custom rationale lets the system permission prompt
                        // show again.
                        token.continuePermissionRequest();
                    }
                }).check();
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                validateUI();

            }
        });

        bank_spinner = (SearchableSpinner) findViewById(R.id.bank_spinner);
        bank_spinner.setTitle("Search");
        // Maps each display label to the short bank code sent to the server, e.g. choosing "CASH"
        // sets bankid to "CASH" and "OTHER ONLY FOR UPI" sets "UPI"; the "Select Bank" placeholder
        // matches nothing, and validateUI rejects it anyway.
        bank_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(bank_spinner.getSelectedItem().toString().equals("AXIS BANK")){
                    bankid ="AXIS";
                }
                else if(bank_spinner.getSelectedItem().toString().equals("ICICI BANK")){
                    bankid ="ICICI";
                }
                else if(bank_spinner.getSelectedItem().toString().equals("PNB BANK")){
                    bankid ="PNB";
                }
                else if(bank_spinner.getSelectedItem().toString().equals("SBI BANK")){
                    bankid ="SBI";
                }
                else if(bank_spinner.getSelectedItem().toString().equals("OTHER ONLY FOR UPI")){
                    bankid ="UPI";
                }
                else if(bank_spinner.getSelectedItem().toString().equals("CASH")){
                    bankid ="CASH";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        type_spinner = (SearchableSpinner) findViewById(R.id.type_spinner);
        type_spinner.setTitle("Search");

        name = (EditText) findViewById(R.id.name);
        // Prefilled with the stored username.
        name.setText(usersname);

        amount = (EditText) findViewById(R.id.amount);


        transaction_id = (EditText) findViewById(R.id.transaction_id);

        remarks = (EditText) findViewById(R.id.remarks);




    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The picker returns the processed image URI under the "path" extra; results for any other
        // request code, such as 101 from openSettings, are ignored.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getParcelableExtra("path");
            try {
                // The decoded bitmap is discarded; the call matters only because an unreadable URI
                // throws IOException here, which skips the preview and leaves
                // load_request_img_file unchanged.
                MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                Glide.with(this).load(uri)
                        .into(load_req_image);
                // java.io.File is built from the URI string; a malformed string raises
                // URISyntaxException, which is logged, and then the preview is shown but the file
                // field keeps its earlier value.
                load_request_img_file = new File(new URI(uri.toString()));
            } catch (IOException e) {
                e.printStackTrace();
            }catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    private void showImagePickerOptions() {
        // Shows the camera or gallery choice; either path opens ImagePickerActivity with
        // REQUEST_IMAGE so the result returns to onActivityResult.
        ImagePickerActivity.showImagePickerOptions(this, new ImagePickerActivity.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent();
            }
        });
    }

    private void launchCameraIntent() {
        Intent intent = new Intent(createload.this, ImagePickerActivity.class);
        // Option 0 selects the camera; the crop is locked to a 1:1 ratio and the bitmap is capped
        // at 1000 by 1000 pixels.
        intent.putExtra("image_picker_option", 0);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1); // 16x9, 1x1, 3:4, 3:2
        intent.putExtra("aspect_ratio_Y", 1);

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);

        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        // Reached only after a permanent denial, when the system prompt no longer appears and the
        // permission can be granted only from the app's settings page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> {
            // The dialog closes before the settings page opens so it is not left behind when the
            // user returns.
            dialog.cancel();
            openSettings();
        });
        builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.show();

    }

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's package name makes the settings screen open on this
        // app's details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    private void launchGalleryIntent() {
        Intent intent = new Intent(createload.this, ImagePickerActivity.class);
        // Option 1 selects the gallery; it uses the same square crop but sends no maximum-size
        // extras.
        intent.putExtra("image_picker_option", 1);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1); // 16x9, 1x1, 3:4, 3:2
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, REQUEST_IMAGE);
    }


    private void validateUI() {
        // Checks run in order and stop at the first failure, showing one error dialog; the amount
        // test checks only emptiness, so "0" passes, and the upload starts only when all five
        // checks pass.
        if (amount.getText().toString().isEmpty()) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please Enter Valid Amount")
                    .show();
        }
        else if (bank_spinner.getSelectedItem() == null || bank_spinner.getSelectedItem().toString().equals("Select Bank") ) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please Select Valid Bank Name")
                    .show();
        }
        else if (type_spinner.getSelectedItem() == null || type_spinner.getSelectedItem().toString().equals("Select Type")) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please Select Valid Type")
                    .show();
        }
        else if (transaction_id.getText().toString().isEmpty()) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please Enter Valid Transaction No")
                    .show();
        }
        else if (load_request_img_file == null) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please Upload transaction Image")
                    .show();
        }
        else {
            final ProgressDialog mProgressDialog = new ProgressDialog(createload.this);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Uploading...");
            // Stays up until the Retrofit callback, in onResponse or onFailure, dismisses it.
            mProgressDialog.show();

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            // create part for file (photo, video, ...)
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), load_request_img_file);


            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body = MultipartBody.Part.createFormData("transaction_image", load_request_img_file.getName(), requestFile);

            // The text parts go in the order uploadLoadRequest expects: user unique id,
            // transaction number, type label, bank code and amount, each as a text/plain body.
            Call<ServerResponse> call = apiService.uploadLoadRequest(
                    RequestBody.create(MediaType.parse("text/plain"), usersuniqid),
                    RequestBody.create(MediaType.parse("text/plain"), transaction_id.getText().toString()),
                    RequestBody.create(MediaType.parse("text/plain"), type_spinner.getSelectedItem().toString()),
                    RequestBody.create(MediaType.parse("text/plain"), bankid),
                    RequestBody.create(MediaType.parse("text/plain"), amount.getText().toString()),
                    body
            );

            // Retrofit runs the upload off the main thread and, on Android, delivers these
            // callbacks on the main thread, so they can touch the dialogs directly.
            call.enqueue(new Callback<ServerResponse>() {
                @Override
                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // An HTTP success alone does not continue; the body's status flag must also be
                    // true before the second stage starts.
                    if (response.isSuccessful()){
                        Log.e("server response","success");
                        ServerResponse serverResponse = response.body();
                        Log.e("message",serverResponse.getMsg());
                        Log.e("status",String.valueOf(serverResponse.getStatus()));
                        if(serverResponse.getStatus()==true){
                            Log.e("url",serverResponse.getMsg());

                            dialog = new ProgressDialog(createload.this, ProgressDialog.THEME_HOLO_LIGHT);
                            dialog.setCancelable(false);
                            dialog.setMessage("Loading...");
                            dialog.show();

                            // The UPI type forces both ttype and bank to "UPI" and ignores bankid;
                            // remark and utrno are URL-encoded, but amount, type and skey are
                            // concatenated as they are. For a remark "paid" and an upload message
                            // m, the remark value is "paid%0A" followed by the encoded m.
                            if (type_spinner.getSelectedItem().toString().equals("UPI")){
                                postparameter = "function=createload&uniqueid=" + usersuniqid +
                                        "&amount=" + amount.getText().toString() + "&ttype=UPI" +
                                        "&bank=UPI" + "&remark=" + Uri.encode(remarks.getText().toString() + "\n"+serverResponse.getMsg()) + "&utrno="+
                                        Uri.encode(transaction_id.getText().toString()) + "&skey=" + sessionkey;
                            }
                            else {
                                postparameter = "function=createload&uniqueid=" + usersuniqid +
                                        "&amount=" + amount.getText().toString() + "&ttype=" + type_spinner.getSelectedItem().toString() +
                                        "&bank=" + bankid + "&remark=" + Uri.encode(remarks.getText().toString() + "\n"+serverResponse.getMsg())+ "&utrno="+
                                        Uri.encode(transaction_id.getText().toString()) + "&skey=" + sessionkey;
                            }
                            // reverse, base64-encode, then AES-encrypt the parameters
                            String enrevparam = sec.reversestring(postparameter);
                            // trim strips leading and trailing whitespace, such as a line break a
                            // Base64 encoder may append, before encryption.
                            String encparam = sec.base64encryp(enrevparam).trim();
                            AES.encrypt(encparam);
                            // The encrypted text is read back through a separate getter right
                            // after encrypt, so the two calls must stay together.
                            postparameter = AES.getEncryptedString();
                            // The URL and encrypted body arrive in doInBackground as arg0[0] and
                            // arg0[1].
                            new CreateLoadProcess().execute(icici_dmt_posturl, postparameter);
                        }
                        else {
                            new SweetAlertDialog(createload.this, SweetAlertDialog.ERROR_TYPE)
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
                    else {
                        new SweetAlertDialog(createload.this, SweetAlertDialog.ERROR_TYPE)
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
                    // On a network failure only the progress dialog closes; no message is shown
                    // and the second stage does not run.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Sends the encrypted POST on a background thread, then reads the reply and shows the result
     * on the main thread.
     */
    private class CreateLoadProcess extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            url = arg0[0];
            parmtr = arg0[1];
            // sendpost blocks until the server replies and returns the raw response text.
            String response_string = postobj.sendpost(url, parmtr);
            return response_string;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            // dialog was created in the upload callback before execute, so it is set by the time
            // this runs.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            super.onPostExecute(result);
            Log.i("response from server", result);

            // A reply containing "timefail" skips decryption; the tokenizer expects at least two
            // '|'-separated tokens, since nextToken throws NoSuchElementException when none
            // remain, and the user is told to check the transaction before the screen closes.
            if (result.contains("timefail")) {
                StringTokenizer st = new StringTokenizer(result, "|");
                st.nextToken();
                st.nextToken();
                Toast.makeText(createload.this, "Please check Transaction for Details",Toast.LENGTH_LONG).show();
                onBackPressed();
            } else {
                try {
                    // Any other reply is taken as AES ciphertext; the decrypted text is parsed as
                    // XML and its TITLE elements are read.
                    AES.decrypt(result);
                    String decryptedString = AES.getDecryptedString();
                    Log.i("AES Decrypt response", decryptedString);
                    Document doc = postobj.getDomElement(decryptedString);
                    NodeList nodes = doc.getElementsByTagName(TITLE);

                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);
                        respid = postobj.getValue(e, IID).trim();
                        respdesc = postobj.getValue(e, DESC).trim();
                    }
                    // "000" means success: the success dialog's OK button closes the screen, while
                    // the error dialog keeps it open so the user can correct the form and
                    // resubmit.
                    if (respid.equals("000")){
                        new SweetAlertDialog(createload.this, SweetAlertDialog.SUCCESS_TYPE)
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
                    }
                    else {
                        new SweetAlertDialog(createload.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Sorry...")
                                .setContentText(respdesc)
                                .show();
                    }
                } catch (Exception e) {
                    // Log error to our server
                    ApiInterface apiService =
                            ApiClient.getClient().create(ApiInterface.class);

                    // Any exception from decryption, parsing or building the result dialog sends
                    // the encrypted parameters, URL and raw reply to ApiReport; the user sees no
                    // message.
                    Call<ServerResponse> call1 = apiService.ApiReport(parmtr,url,result
                    );
                    call1.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            // The report's outcome is only logged, and a failed report is ignored.
                            if (response.isSuccessful()){
                                Log.e("server response","success");
                                ServerResponse serverResponse = response.body();
                                Log.e("message",serverResponse.getMsg());
                                Log.e("status",String.valueOf(serverResponse.getStatus()));
                                if(serverResponse.getStatus()==true){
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
