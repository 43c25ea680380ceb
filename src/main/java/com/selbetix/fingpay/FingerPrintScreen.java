/*
 * Runs fingerprint capture for one payment transaction and posts the result. On creation it shows
 * the saved scanner choice and asks an external RD service app for device info. When that service
 * reports ready, the screen builds a PID options XML and asks the same service to capture a
 * finger. The parsed capture, with device fields added, is stored in the Globals data model picked
 * by the TYPE extra, and TransactionTask posts that model as JSON off the UI thread. Outcomes flow
 * back through Globals: an error message opens a dialog and keeps the screen open, otherwise
 * close() packs the server response into the result intent and finishes.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbetix.fingpay.custom.CustomDialog;
import com.selbetix.fingpay.data.AadhaarPayDataModel;
import com.selbetix.fingpay.data.AuthConstantData;
import com.selbetix.fingpay.data.BalanceEnquiryResponse;
import com.selbetix.fingpay.data.BalanceInquiryDataModel;
import com.selbetix.fingpay.data.BalanceInquiryResponseModel;
import com.selbetix.fingpay.data.CaptureResponse;
import com.selbetix.fingpay.data.CashDepositDataModel;
import com.selbetix.fingpay.data.CashWithdrawalDataModel;
import com.selbetix.fingpay.data.DeviceInfo;
import com.selbetix.fingpay.data.FingPayUtils;
import com.selbetix.fingpay.data.RDServiceInfo;
import com.selbetix.fingpay.data.TransactionPrintModel;
import com.selbetix.fingpay.data.TransactionResponse;
import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.Constants;
import com.selbetix.fingpay.utils.FormXML;
import com.selbetix.fingpay.utils.Globals;
import com.selbetix.fingpay.utils.HttpRequest;
import com.selbetix.fingpay.utils.SplitXML;
import com.selbetix.fingpay.utils.Utils;

public class FingerPrintScreen extends Activity {

    private TextView fingerPrintTv = null;
    private TextView statusTv = null;
    private TextView scannerTv = null;

    private Context context = null;
    /**
     * Picks both the Globals data model that receives the capture and the endpoint TransactionTask
     * posts to. Only 1 to 4 match a case, so any other value sends no request.
     */
    private int type;
    /**
     * True from TransactionTask.onPreExecute until a failed request clears it in onPostExecute.
     * While it is true, a new capture only replaces the stored capture response, so one screen
     * never starts two requests at once.
     */
    private boolean isTransInitialised = false;
    private DataSource dataSource;

    private Button retryBtn = null;
    private Button changeBtn = null;
    private CustomDialog errDlg;
    /**
     * Set on the background thread when the server returns the invalid-session status code.
     * showErrorDialog reads it once to choose the dialog variant, then resets it.
     */
    private boolean isLogout = false;
    private Gson gson = new Gson();

    private String superMerchId;
    private String imei;
    private String merchId;
    private String password;
    private DeviceInfo deviceInfo;
    /**
     * Parsed from the INFO result; only its status field decides whether capture may start.
     */
    RDServiceInfo rdServiceInfo = null;
    /**
     * Request codes 0, 1 and 2 tell onActivityResult which of the three started activities is
     * answering.
     */
    private int INFO_REQUEST = 0;
    private int CAPTURE_REQUEST = 1;
    /**
     * Extra keys shared with the RD service: the INFO result carries DEVICE_INFO and
     * RD_SERVICE_INFO, the capture request sends PID_OPTIONS, and the capture result returns
     * PID_DATA.
     */
    private String DeviceINFO_KEY = "DEVICE_INFO";
    private String RD_SERVICE_INFO = "RD_SERVICE_INFO";
    private String PID_DATA = "PID_DATA";
    private String PID_OPTIONS = "PID_OPTIONS";

    /**
     * Capture parameters. CaptureFinger fills them before it sends the INFO request, and the INFO
     * result handler copies them into FormXML, so they must be loaded before that result arrives.
     */
    String fCount = "";
    String fType = "";
    String format = "";
    String fingerpos = "";
    String timeout = "";
    String env = "";
    String wadh = "";

    /**
     * Implicit intent actions, resolved by whichever installed app declares them; when none does,
     * CaptureFinger catches ActivityNotFoundException.
     */
    String CUSTOM_ACTION_INFO_FINGERPRINT = "in.gov.uidai.rdservice.fp.INFO";
    String CUSTOM_ACTION_CAPTURE_FINGERPRINT = "in.gov.uidai.rdservice.fp.CAPTURE";
    private int CHANGE_SCANNER_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this window's content out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.fingerprint_screen);
        context = FingerPrintScreen.this;
        dataSource = new DataSource(context);

        Intent intent = getIntent();
        if (intent != null) {
            // TYPE falls back to 1 only when the extra is missing; with no launching intent at
            // all, type stays 0 and no transaction is ever sent.
            type = intent.getIntExtra("TYPE", 1);
            superMerchId = intent.getStringExtra("SUPER_MERCHANTID");
            imei = intent.getStringExtra("IMEI");
            merchId = intent.getStringExtra("MERCHANT_USERID");
            // These values are only used by TransactionTask; the password is hashed with
            // Utils.getMDHash on each request.
            password = intent.getStringExtra("MERCHANT_PASSWORD");
        }

        scannerTv = (TextView) findViewById(R.id.tv_scanner);
        statusTv = (TextView) findViewById(R.id.tv_status);
        fingerPrintTv = (TextView) findViewById(R.id.tv_finger_print);
        retryBtn = (Button) findViewById(R.id.btn_retry);
        changeBtn = (Button) findViewById(R.id.btn_change);
        fingerPrintTv.setText(getString(R.string.fp_text));

        // The scanner code is stored as a string in preferences. Codes "1" to "7" each append
        // their label; any other code leaves only the prefix text.
        String scanner = dataSource.shardPreferences.getValue("SCANNER");
        if (Utils.isValidString(scanner)) {

            String selectedScanner = getString(R.string.selected_scanner);
            if (scanner.equalsIgnoreCase("1")) {
                selectedScanner = selectedScanner + " " + getString(R.string.three_m);
            } else if (scanner.equalsIgnoreCase("2")) {
                selectedScanner = selectedScanner + " " + getString(R.string.secugen);
            } else if (scanner.equalsIgnoreCase("3")) {
                selectedScanner = selectedScanner + " " + getString(R.string.precision);
            } else if (scanner.equalsIgnoreCase("4")) {
                selectedScanner = selectedScanner + " " + getString(R.string.mantra);
            } else if (scanner.equalsIgnoreCase("5")) {
                selectedScanner = selectedScanner + " " + getString(R.string.morpho);
            } else if (scanner.equalsIgnoreCase("6")) {
                selectedScanner = selectedScanner + " " + getString(R.string.startek);
            } else if (scanner.equalsIgnoreCase("7")) {
                selectedScanner = selectedScanner + " " + getString(R.string.evolute_scanner);
            }

            if (Utils.isValidString(selectedScanner)) {
                scannerTv.setText(selectedScanner);
            }
        }

        // Capture starts at once on creation; the retry button repeats the whole INFO-then-capture
        // sequence, not just the capture.
        CaptureFinger();
        //retry finger print capture
        retryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CaptureFinger();
            }
        });

        //scanner selection
        changeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeScanner();
            }
        });
    }

    /**
     * Loads the capture parameters and starts the INFO request. The capture itself is launched
     * later, from onActivityResult, and only if the device reports ready.
     */
    public void CaptureFinger() {

        String authConstantData = dataSource.shardPreferences.getValue("AUTH_CONSTANT_DATA");

        if (Utils.isValidString(authConstantData)) {

            Utils.logD(authConstantData);
            // AUTH_CONSTANT_DATA is stored as JSON and parsed with Gson; every field except wadh
            // is trimmed before use.
            AuthConstantData authConstants = gson.fromJson(authConstantData, AuthConstantData.class);
            fCount = authConstants.getfCount().trim();
            fType = authConstants.getfType().trim();
            format = authConstants.getFormat().trim();
            fingerpos = authConstants.getFingerpos().trim();
            timeout = authConstants.getTimeout().trim();
            env    = authConstants.getEnv().trim();
            wadh   = authConstants.getWadh();

        } else {
            // Defaults when nothing is stored: one finger, fingerpos "1", timeout "15000", env
            // "P", and an empty wadh.
            fCount = "1";
            fType = "0";
            format = "0";
            fingerpos = "1";
            timeout = "15000";
            env = "P";
            wadh = "";
        }

        try {
            Intent infoIntent = new Intent();
            infoIntent.setAction(CUSTOM_ACTION_INFO_FINGERPRINT);
            startActivityForResult(infoIntent, INFO_REQUEST);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(context, ScannerScreen.class));
            finish();
        }
    }

    /**
     * The result is handled in the CHANGE_SCANNER_REQUEST branch, which re-reads the preference
     * and restarts capture whatever the result code.
     */
    private void changeScanner() {
        Intent intent = new Intent(context, ChangeScannerScreen.class);
        startActivityForResult(intent, CHANGE_SCANNER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        try {
            // A cancelled RD service hands back no intent; an empty one shows its status below.
            intent = intent == null ? new Intent() : intent;
            if (requestCode == INFO_REQUEST) {
                // The INFO result is read only through these extras. A DNC extra is checked first,
                // then DNR, so a device that reports both shows "not connected".
                String DNC = intent.getStringExtra("DNC");
                String DNR = intent.getStringExtra("DNR");
                String deviceInfoXml = intent.getStringExtra(DeviceINFO_KEY);
                String rdServiceInfoXml = intent.getStringExtra(RD_SERVICE_INFO);
                if (DNC != null) {
                    statusTv.setText(getString(R.string.dev_not_connected));
                } else if (DNR != null) {
                    statusTv.setText(getString(R.string.dev_not_registered));
                } else if (rdServiceInfoXml != null && !rdServiceInfoXml.isEmpty()) {
                    Utils.logD(rdServiceInfoXml);

                    SplitXML splitXML = new SplitXML();
                    rdServiceInfo = splitXML.SplitRDServiceInfo(rdServiceInfoXml);
                    // If the info XML fails to parse, nothing is shown and no capture starts; the
                    // user has to press retry.
                    if (rdServiceInfo != null) {
                        Utils.logD(rdServiceInfo.toString());
                        // The status is compared to "Ready" without regard to case. Any other
                        // status shows dev_not_ready, and so does a missing device info string.
                        if (rdServiceInfo.status.equalsIgnoreCase("Ready")) {
                            if (Utils.isValidString(deviceInfoXml)) {
                                deviceInfo = splitXML.SplitDeviceInfo(deviceInfoXml);
                                Utils.logD(deviceInfo.toString());
                                // FormXML is filled from the parameters CaptureFinger loaded; its
                                // output is sent unless the scanner code replaces it below.
                                FormXML formXml = new FormXML();
                                formXml.fCount = fCount;
                                formXml.fType = fType;
                                formXml.format = format;
                                formXml.posh = fingerpos;
                                formXml.timeout = timeout;
                                formXml.wadh = wadh;
                                formXml.env = env;
                                String finalSendForm = "";

                                finalSendForm = formXml.formCaptureRequestXML();
                                // Scanner codes 2, 4, 5, 6 and 7 replace the formed XML with a
                                // fixed PID options string per device. Codes 1 and 3, an unknown
                                // code or no stored scanner keep the FormXML output built from the
                                // auth constants.
                                String scanner = dataSource.shardPreferences.getValue("SCANNER");
                                if (Utils.isValidString(scanner)) {
                                    Utils.logD(scanner);
                                    if (scanner.equalsIgnoreCase("2")) {
                                        finalSendForm = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" format=\"0\" timeout=\"10000\" pidVer=\"2.0\" posh=\"LEFT_THUMB\"  /></PidOptions>";
                                    } else
                                    if (scanner.equalsIgnoreCase("4")) {
                                        finalSendForm = "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>";
                                    } else
                                    if (scanner.equalsIgnoreCase("5")) {
                                        formXml.posh = "UNKNOWN";
                                        finalSendForm = "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"0\" iType=\"\" pCount=\"0\" pType=\"\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" wadh=\"\" posh=\"UNKNOWN\" /><Demo></Demo><CustOpts><Param name=\"\" value=\"\" /></CustOpts></PidOptions>";
                                    } else if (scanner.equalsIgnoreCase("6")) {

                                        finalSendForm = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><PidOptions><Opts fCount=\"1\" fType=\"0\" iCount=\"0\" iType=\"\" pCount=\"0\" pType=\"\" format=\"0\" pidVer=\"2.0\" timeout=\"20000\" otp=\"\" env=\"P\" wadh=\"\" posh=\"UNKNOWN\"/><Demo/><CustOpts><Param name=\"\" value=\"\"/></CustOpts></PidOptions>";
                                    } else if (scanner.equalsIgnoreCase("7")) {

                                        finalSendForm = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><PidOptions ver =\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"1\" iType=\"0\" pCount=\"1\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/><Demo></Demo><CustOpts><Param name=\"\" value=\"\"/> <Param name=\"Connection\" value=\"Y\"/></CustOpts></PidOptions>";
                                    }
                                }
                                Utils.logD(finalSendForm);
                                // The capture activity is launched only with a non-empty options
                                // string; otherwise the screen waits for retry.
                                if (finalSendForm != null && !finalSendForm.isEmpty()) {
                                    Intent capIntent = new Intent();
                                    capIntent.setAction(CUSTOM_ACTION_CAPTURE_FINGERPRINT);

                                    capIntent.putExtra(PID_OPTIONS, finalSendForm);
                                    startActivityForResult(capIntent, CAPTURE_REQUEST);
                                }
                            } else {
                                statusTv.setText(getString(R.string.dev_info_null));
                            }
                        } else {
                            statusTv.setText(getString(R.string.dev_not_ready));
                        }
                    }
                } else {
                    statusTv.setText(getString(R.string.rd_info_empty));
                }
            } else if (requestCode == CAPTURE_REQUEST) {
                // The capture result is read only from the PID_DATA extra; when it is missing or
                // empty, a toast is shown and no request is sent.
                String pidDataXml = intent.getStringExtra(PID_DATA);
                if (Utils.isValidString(pidDataXml)) {

                    Utils.logD(pidDataXml);
                    String statusText = statusTv.getText().toString();
                    if (statusText != null && statusText.length() > 0) {
                        statusText = statusText + "\n\n" + pidDataXml;
                    }
                    SplitXML splitXML = new SplitXML();
                    CaptureResponse capturePojo = splitXML.SplitCaptureResponse(pidDataXml);
                    if (capturePojo != null) {
                        Utils.logD(capturePojo.toString());
                        String sessionKey = capturePojo.getSessionKey();
                        String hMac = capturePojo.getHmac();
                        String piddata = capturePojo.getPiddata();
                        // All three of session key, HMAC and PID data must be present; when any is
                        // missing, the error info from the same capture response is shown in the
                        // status text.
                        if (Utils.isValidString(sessionKey) && Utils.isValidString(hMac) && Utils.isValidString(piddata)) {

                            if (statusText != null && statusText.length() > 0) {
                                statusText = statusText + "\n\n" + capturePojo.toString();
                            }
                            // Device fields from the earlier INFO step are copied onto the capture
                            // response one by one. A field is copied only if it is valid, so an
                            // empty value never overwrites what the capture response already
                            // holds.
                            if (deviceInfo != null) {
                                String dpId = deviceInfo.getDpId();
                                if (Utils.isValidString(dpId)) {
                                    capturePojo.setDpID(dpId);
                                }
                                String rdsId = deviceInfo.getRdsId();
                                if (Utils.isValidString(rdsId)) {
                                    capturePojo.setRdsID(rdsId);
                                }
                                String rdsVer = deviceInfo.getRdsVer();
                                if (Utils.isValidString(rdsVer)) {
                                    capturePojo.setRdsVer(rdsVer);
                                }
                                String dc = deviceInfo.getDc();
                                if (Utils.isValidString(dc)) {
                                    capturePojo.setDc(dc);
                                }
                                String mi = deviceInfo.getMi();
                                if (Utils.isValidString(mi)) {
                                    capturePojo.setMi(mi);
                                }
                                String mc = deviceInfo.getMc();
                                if (Utils.isValidString(mc)) {
                                    capturePojo.setMc(mc);
                                }
                            }
                            // The capture response is attached to the Globals model for this type,
                            // and that same model object is what TransactionTask serializes. For
                            // example, type 2 sets it on cashWithdrawalDataModel and posts to the
                            // cash-withdrawal URL.
                            switch (type) {
                                case 1:
                                    Globals.adhaarPayTransactionData.setCaptureResponse(capturePojo);
                                    // isTransInitialised is set in onPreExecute and cleared when a
                                    // request fails. While a request is under way, later captures
                                    // only overwrite the stored capture response.
                                    if (!isTransInitialised) {
                                        TransactionTask transactionTask = new TransactionTask();
                                        transactionTask.execute(Globals.adhaarPayTransactionData);
                                    }
                                    break;
                                case 2:

                                    Globals.cashWithdrawalDataModel.setCaptureResponse(capturePojo);

                                    if (!isTransInitialised) {
                                        TransactionTask transactionTask = new TransactionTask();
                                        transactionTask.execute(Globals.cashWithdrawalDataModel);
                                    }
                                    break;
                                case 3:
                                    Globals.cashDepositDataModel.setCaptureResponse(capturePojo);
                                    if (!isTransInitialised) {
                                        TransactionTask transactionTask = new TransactionTask();
                                        transactionTask.execute(Globals.cashDepositDataModel);
                                    }
                                    break;
                                case 4:
                                    Globals.balanceInquiryDataModel.setCaptureResponse(capturePojo);
                                    if (!isTransInitialised) {
                                        TransactionTask transactionTask = new TransactionTask();
                                        transactionTask.execute(Globals.balanceInquiryDataModel);
                                    }
                                    break;
                            }
                        } else {
                            statusTv.setText(capturePojo.getErrInfo());
                        }
                    }else {
                        // A PID_DATA string that does not parse into a capture response asks the
                        // user to re-initialise through an alert.
                        Utils.showSimpleAlert(this,getString(R.string.reinit));
                    }
                } else {
                    Utils.showLongToast(context, getString(R.string.captured_xml_null));
                }
            } else if (requestCode == CHANGE_SCANNER_REQUEST) {
                changeAndInit();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs after the scanner selection screen returns: it refreshes the scanner label with the
     * same mapping as onCreate, then restarts the INFO and capture sequence so the new choice's
     * options are used.
     */
    private void changeAndInit() {

        String scanner = dataSource.shardPreferences.getValue("SCANNER");
        if (Utils.isValidString(scanner)) {

            String selectedScanner = getString(R.string.selected_scanner);

            if (scanner.equalsIgnoreCase("1")) {
                selectedScanner = selectedScanner + " " + getString(R.string.three_m);
            } else if (scanner.equalsIgnoreCase("2")) {
                selectedScanner = selectedScanner + " " + getString(R.string.secugen);
            } else if (scanner.equalsIgnoreCase("3")) {
                selectedScanner = selectedScanner + " " + getString(R.string.precision);
            } else if (scanner.equalsIgnoreCase("4")) {
                selectedScanner = selectedScanner + " " + getString(R.string.mantra);
            } else if (scanner.equalsIgnoreCase("5")) {
                selectedScanner = selectedScanner + " " + getString(R.string.morpho);
            } else if (scanner.equalsIgnoreCase("6")) {
                selectedScanner = selectedScanner + " " + getString(R.string.startek);
            } else if (scanner.equalsIgnoreCase("7")) {
                selectedScanner = selectedScanner + " " + getString(R.string.evolute_scanner);
            }

            if (Utils.isValidString(selectedScanner)) {
                scannerTv.setText(selectedScanner);
            }
        }
        CaptureFinger();
    }

    /**
     * @return true if there is no pending error message to show.
     */
    private boolean showErrorDialog() {

        boolean isSucess = true;
        // A non-empty Globals.lastErrMsg is the only error signal. It is cleared here so each
        // message is shown once, and the progress dialog is dismissed before the modal dialog
        // opens.
        if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {

            // The invalid-session case passes true as the last dialog argument; isLogout is reset
            // so that the next error passes false.
            if (isLogout) {
                isLogout = false;
                errDlg = new CustomDialog(FingerPrintScreen.this, Globals.lastErrMsg, false, true);
            } else {
                errDlg = new CustomDialog(FingerPrintScreen.this, Globals.lastErrMsg, false, false);
            }
            errDlg.setTitle(getString(R.string.alert_dialog_title));
            errDlg.setCancelable(false);

            Globals.lastErrMsg = "";
            Utils.dismissProgressDialog();
            isSucess = false;
            errDlg.show();
        }
        return isSucess;
    }

    /**
     * Both the success path and the result packing go through close().
     */
    private void goNext() {
        close();
    }

    /**
     * Builds the result intent for the caller from the last response stored in Globals. Type 4
     * reads the balance enquiry response; every other type reads the AEPS transaction response.
     */
    private void close() {

        String message = "";
        boolean transactionStatus = false;
        double amount = 0;
        String transactionId = "", rrn = "";
        Intent intent = new Intent();
        double balanceAmount = 0;
        if (type == 4) {

            if (Globals.balanceEnquiryResponse != null) {
                transactionStatus = Globals.balanceEnquiryResponse.isStatus();
                message = Globals.balanceEnquiryResponse.getMessage();
            }
            // The amount and RRN are read only when the response status is true and its data is
            // present; otherwise they stay 0 and the empty string.
            if (Globals.balanceEnquiryResponse != null && transactionStatus) {
                BalanceInquiryResponseModel balanceEnquiryResponseModel = Globals.balanceEnquiryResponse.getData();
                if (balanceEnquiryResponseModel != null) {

                    balanceAmount = balanceEnquiryResponseModel.getBalanceAmount();
                    rrn = balanceEnquiryResponseModel.getBankRRN();
                }
            }
        } else {
            if (Globals.transactionResponseAeps != null) {
                transactionStatus = Globals.transactionResponseAeps.isStatus();
                message = Globals.transactionResponseAeps.getMessage();
            }
            if (Globals.transactionResponseAeps != null && transactionStatus) {
                TransactionPrintModel transactionResponseModel = Globals.transactionResponseAeps.getData();
                if (transactionResponseModel != null) {

                    amount = transactionResponseModel.getTransactionAmount();
                    rrn = transactionResponseModel.getBankRRN();
                }
            }
        }

        intent.putExtra("TRANS_TYPE", type);
        // Type 4 returns BALANCE_AMOUNT; the other types return TRANS_AMOUNT, so the caller must
        // read the key that matches TRANS_TYPE.
        if (type == 4) {

            intent.putExtra("BALANCE_AMOUNT", balanceAmount);
        } else {
            intent.putExtra("TRANS_AMOUNT", amount);
        }
        intent.putExtra("MESSAGE", message);
        intent.putExtra("TRANS_ID", transactionId);
        intent.putExtra("TRANS_STATUS", transactionStatus);
        intent.putExtra("RRN", rrn);

        // The result code depends only on whether a message exists, not on the status. For
        // example, a status of false with message "x" still gives RESULT_OK with TRANS_STATUS
        // false, so the caller must check TRANS_STATUS.
        if (Utils.isValidString(message)) {

            setResult(Activity.RESULT_OK, intent);
        } else {

            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // onKeyUp returns true for every key, so no key-up event reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    /**
     * Sends the transaction: onPreExecute marks a request as under way and shows progress,
     * doInBackground posts on a worker thread and writes outcomes only to Globals and isLogout,
     * and onPostExecute reads them back on the UI thread.
     */
    class TransactionTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {

            isTransInitialised = true;
            Utils.dismissProgressDialog();
            Globals.lastErrMsg = "";
            // The old progress dialog is dismissed and lastErrMsg cleared first, so a leftover
            // message from an earlier attempt cannot be mistaken for this request's failure.
            Utils.getProgressDialog(context);
        }

        @Override
        protected Object doInBackground(Object... params) {

            TransactionResponse transactionResponse = null;
            BalanceEnquiryResponse balanceEnquiryResponse = null;
            try {
                String url = "";
                String requestData = "";
                // Each case pairs an endpoint with the cast of params[0] to its model class. The
                // caller must pass the model that matches type, or the cast throws and the
                // exception text becomes the error message.
                switch (type) {
                    case 1:

                        url = FingPayUtils.getAepsTransactionUrl();

                        AadhaarPayDataModel aadhaarPayDataModel = (AadhaarPayDataModel) params[0];
                        if (Utils.isValidString(url) && aadhaarPayDataModel != null) {

                            requestData = gson.toJson(aadhaarPayDataModel);
                        }
                        break;
                    case 2:

                        url = FingPayUtils.getCwUrl();

                        CashWithdrawalDataModel cashWithdrawalDataModel = (CashWithdrawalDataModel) params[0];
                        if (Utils.isValidString(url) && cashWithdrawalDataModel != null) {

                            requestData = gson.toJson(cashWithdrawalDataModel);
                        }
                        break;
                    case 3:

                        url = FingPayUtils.getCdUrl();

                        CashDepositDataModel cashDepositDataModel = (CashDepositDataModel) params[0];
                        if (Utils.isValidString(url) && cashDepositDataModel != null) {

                            requestData = gson.toJson(cashDepositDataModel);
                        }
                        break;

                    case 4:

                        BalanceInquiryDataModel balanceInquiryDataModel = (BalanceInquiryDataModel) params[0];
                        url = FingPayUtils.getBeUrl();

                        if (Utils.isValidString(url) && balanceInquiryDataModel != null) {

                            requestData = gson.toJson(balanceInquiryDataModel);
                        }
                        break;
                }

                // When the URL or model is invalid, requestData stays empty and nothing is posted.
                // In that case lastErrMsg also stays empty, so onPostExecute closes the screen as
                // if it succeeded.
                if (Utils.isValidString(requestData)) {
                    Utils.logD(requestData);
                    if (type == 4) {

                        // The response class passed in decides what postTransactionData returns,
                        // and the result is then cast to that class. The hashed password is
                        // computed again for each request.
                        Object obj = HttpRequest.postTransactionData(url, requestData, context, BalanceEnquiryResponse.class, superMerchId, merchId, Utils.getMDHash(password));

                        if (obj != null) {

                            balanceEnquiryResponse = (BalanceEnquiryResponse) obj;
                            Utils.logD(balanceEnquiryResponse.toString());
                            // An invalid-session status stores the server message as the error and
                            // sets isLogout. The Globals response is left unchanged, so close()
                            // never runs with this reply.
                            if (balanceEnquiryResponse.getStatusCode() == Constants.ERROR_INVAILD_SESSION_STATUS_CODE) {

                                isLogout = true;
                                Globals.lastErrMsg = balanceEnquiryResponse.getMessage();
                            } else {

                                Globals.balanceEnquiryResponse = balanceEnquiryResponse;
                            }
                        } else {
                            // A null reply becomes the response_null error, which keeps the screen
                            // open and clears isTransInitialised.
                            Globals.lastErrMsg = getString(R.string.response_null);
                        }
                    } else {

                        Object obj = HttpRequest.postTransactionData(url, requestData, context, TransactionResponse.class, superMerchId, merchId, Utils.getMDHash(password));

                        if (obj != null) {

                            transactionResponse = (TransactionResponse) obj;
                            Utils.logD(transactionResponse.toString());
                            if (transactionResponse.getStatusCode() == Constants.ERROR_INVAILD_SESSION_STATUS_CODE) {

                                isLogout = true;
                                Globals.lastErrMsg = transactionResponse.getMessage();
                            } else {

                                Globals.transactionResponseAeps = transactionResponse;
                            }
                        } else {
                            Globals.lastErrMsg = getString(R.string.response_null);
                        }
                    }
                }
            } catch (Exception e) {

                // An exception message is used only when no earlier error was set, so a server
                // message recorded before the failure wins.
                if (!Utils.isValidString(Globals.lastErrMsg)) {
                    Globals.lastErrMsg = e.toString();
                }
            }
            // The return value is unused; every outcome travels through Globals and isLogout.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            // The screen closes only when there was no error. Otherwise it stays open behind the
            // dialog, and the flag is cleared so that a retry sends again.
            boolean isSucess = showErrorDialog();
            isTransInitialised = isSucess;
            if (isSucess) {
                goNext();
            }

            // Dismissed again here because showErrorDialog dismisses only on the error path.
            Utils.dismissProgressDialog();
            super.onPostExecute(result);
        }
    }
}
