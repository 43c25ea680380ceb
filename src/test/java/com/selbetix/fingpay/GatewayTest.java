/*
 * Robolectric tests of the AEPS and UPI module. The host's AEPS_MainActivity starts ScannerScreen
 * for a result, and each module screen starts the next with FLAG_ACTIVITY_FORWARD_RESULT and then
 * finishes, so the last screen's result reaches the host. setUp resets TestSupport, sets the
 * device id, grants permissions, fixes a GPS location and installs two RD service packages. The
 * helpers chain login, home, payment, fill and scan to reach any screen, play the RD service's
 * INFO and CAPTURE replies through receiveResult, and read gateway, bank and host records through
 * records.
 */
package com.selbetix.fingpay;

import static com.quaberix.uvapay.TestSupport.click;
import static com.quaberix.uvapay.TestSupport.clickDialog;
import static com.quaberix.uvapay.TestSupport.dialogText;
import static com.quaberix.uvapay.TestSupport.grant;
import static com.quaberix.uvapay.TestSupport.idleUntil;
import static com.quaberix.uvapay.TestSupport.records;
import static com.quaberix.uvapay.TestSupport.text;
import static com.quaberix.uvapay.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quaberix.uvapay.AEPS_MainActivity;
import com.quaberix.uvapay.TestSupport;
import com.selbetix.fingpay.custom.CustomDialog;
import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import rdservice.RdDevice;
import rdservice.RdInfo;

/** The AEPS/UPI module (com.selbetix.fingpay) and its host entry AEPS_MainActivity, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    static final String AGENT = "9800000002";
    /**
     * The merchant user id that logs in successfully when paired with PASSWORD.
     */
    static final String MERCHANT = "FA100234";
    static final String PASSWORD = "PASSWORD_PLACEHOLDER";
    /**
     * setUp writes this value as ANDROID_ID, and host passes it as IMEI; the device-id test logs
     * in with a different IMEI.
     */
    static final String DEVICE = "a1b2c3d4e5f60718";
    /** Customers' bank accounts (the AEPS seed): Aadhaar number, bank and the finger that the scanner reads. */
    JsonObject asha, mohan;
    /**
     * This name is matched by equals against the items of the payment screen's bank spinner.
     */
    static final String SBI = "State Bank of India";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Both seeded accounts are read again after each reset, so balance comparisons use each
        // account's starting balance.
        asha = record("aeps_accounts", "name", "Asha Devi");
        mohan = record("aeps_accounts", "name", "Mohan Lal");
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // Android answers Settings.System for this moved key from Settings.Secure; Robolectric keeps them apart.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // Granting these permissions up front means the screens find them already held.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6139);
        here.setLongitude(77.2090);
        // A fixed GPS fix at the same coordinates that host passes as LATITUDE and LONGITUDE.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(here);
        // Only these two RD service packages are installed and com.secugen.rdservice is not, which
        // is why choosing SecuGen in the login test opens the store page.
        for (String rdApp : new String[] {"com.mantra.rdservice", "com.scl.rdservice"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = rdApp;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void entryRunsTheModuleForAResultAndRecordsIt() throws Exception {
        AEPS_MainActivity main = enter(AGENT);
        // AEPS_MainActivity starts ScannerScreen for a result with the merchant and a fresh
        // TXN_ID, and a PENDING host record already exists under that id.
        Intent entry = forResult(main).intent;
        assertEquals(ScannerScreen.class.getName(), entry.getComponent().getClassName());
        assertEquals(MERCHANT, entry.getStringExtra("MERCHANT_USERID"));
        String txn = entry.getStringExtra("TXN_ID");
        assertEquals("PENDING", hostRecord(txn).get("trans_status").getAsString());

        FingerPrintScreen fp = fill(payment(home(entry), R.id.tv_cash_withdrawal), aadhaar(asha), SBI, "1000");
        scan(fp, finger(asha));
        // Because every module screen forwards the result, FingerPrintScreen's result is the one
        // the host gets; it is delivered to main against the entry intent.
        shadowOf(main).receiveResult(entry, shadowOf(fp).getResultCode(), shadowOf(fp).getResultIntent());
        idleUntil(() -> hostRecord(txn).get("trans_status").getAsString().equals("SU"));

        assertTrue(sweetAlert().contains("Success"));
        assertTrue(sweetAlert().contains("Transaction Type : CW"));
        assertTrue(sweetAlert().contains("Transaction Amount : 1000.0"));
        JsonObject saved = hostRecord(txn);
        assertEquals("CW", saved.get("trans_type").getAsString());
        // The host stores the gateway's bankRRN under bank_rnid.
        assertEquals(first("gateway_transactions").get("bankRRN").getAsString(), saved.get("bank_rnid").getAsString());
        assertEquals(asha.get("balance").getAsDouble() - 1000, balance(asha), 0.001);
        assertEquals(6000.0, record("gateway_merchants", "merchantId", MERCHANT).get("wallet").getAsDouble(), 0.001);
    }

    @Test
    public void loginStoresTheMerchantAndTheChosenScannerLeadsHome() throws Exception {
        ScannerScreen scanner = login(host(MERCHANT, PASSWORD, DEVICE));
        JsonObject session = record("gateway_sessions", "merchantId", MERCHANT);
        // Login saves the gateway's merchant id, token, session id and limits into preferences.
        // The 10000.0 cash withdrawal maximum is the limit the payment form enforces later.
        assertEquals("4201", pref("MERCHANT_ID"));
        assertEquals(session.get("token").getAsString(), pref("TOKEN"));
        assertEquals(session.get("session").getAsString(), pref("SESSION_ID"));
        assertEquals("10000.0", pref("CASHWITHDRAWAL_MAX_PREF"));
        assertEquals("2000.0", pref("UPI_MAX_PREF"));

        ((RadioGroup) scanner.findViewById(R.id.rg_scanner)).check(R.id.rb_secugen);
        click(scanner, R.id.btn_next);
        Intent store = shadowOf(scanner).getNextStartedActivity();
        // The SecuGen RD service is not installed, so the screen opens its store page and stays
        // open.
        assertEquals("market://details?id=com.secugen.rdservice", store.getDataString());
        assertFalse(scanner.isFinishing());

        ((RadioGroup) scanner.findViewById(R.id.rg_scanner)).check(R.id.rb_mantra);
        click(scanner, R.id.btn_next);
        // The Mantra RD service is installed, so the screen forwards to HomeScreen, stores scanner
        // code 4 and passes on the location.
        Intent home = next(scanner);
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertEquals("4", pref("SCANNER"));
        assertEquals(28.6139, home.getDoubleExtra("LATITUDE", 0), 0.0001);
    }

    @Test
    public void tilesFollowTheMerchantsPermissionsAndPaymentScreenFillsTheRequest() throws Exception {
        // With merchant FA100300, three tiles are disabled while cash withdrawal stays enabled.
        HomeScreen home = home(host("FA100300", "Verma@300", DEVICE));
        for (int off : new int[] {R.id.tv_aadhaar_pay, R.id.tv_cash_deposit, R.id.tv_upi}) {
            assertFalse(home.findViewById(off).isEnabled());
        }
        assertTrue(home.findViewById(R.id.tv_cash_withdrawal).isEnabled());

        PaymentScreen payment = payment(home, R.id.tv_balance_enq);
        assertEquals("Balance Enquiry", text(payment, R.id.tv_screen_name));
        assertEquals(View.GONE, payment.findViewById(R.id.et_amount).getVisibility());
        FingerPrintScreen fp = fill(payment, aadhaar(mohan), "Punjab National Bank", null);
        // FingerPrintScreen receives TYPE 4 for balance enquiry, and the merchant id travels along
        // in the forwarded intent.
        assertEquals(4, fp.getIntent().getIntExtra("TYPE", 0));
        assertEquals("FA100300", fp.getIntent().getStringExtra("MERCHANT_USERID"));
        // The request is kept in Globals.balanceInquiryDataModel, so the test serializes it with
        // Gson to read it by its JSON field names.
        JsonObject request = new Gson().toJsonTree(Globals.balanceInquiryDataModel).getAsJsonObject();
        assertEquals("BE", request.get("transactionType").getAsString());
        // The bank chosen by name supplies the identification number, and the host's TXN_ID
        // becomes merchantTranId.
        assertEquals("607027", request.getAsJsonObject("cardnumberORUID").get("nationalBankIdentificationNumber").getAsString());
        assertEquals(home.getIntent().getStringExtra("TXN_ID"), request.get("merchantTranId").getAsString());
    }

    @Test
    public void fingerprintFromTheRdServicePaysAndReturnsTheResult() throws Exception {
        FingerPrintScreen fp = fill(payment(home(host(MERCHANT, PASSWORD, DEVICE)), R.id.tv_aadhaar_pay), aadhaar(asha), SBI, "500");
        TextView status = fp.findViewById(R.id.tv_status);
        // A DNC extra in the INFO reply means no device is connected; retry sends a new INFO
        // request so that the next reply can be played.
        info(fp, new Intent().putExtra("DNC", "1"));
        assertEquals("Device not connected", status.getText().toString());
        click(fp, R.id.btn_retry);
        info(fp, new Intent().putExtra("RD_SERVICE_INFO", RdInfo.rdServiceInfo(false)).putExtra("DEVICE_INFO", RdInfo.deviceInfo()));
        assertEquals("Device not ready", status.getText().toString());

        // Change starts ChangeScannerScreen for a result. Its result is handed back by hand, and
        // the scanner label updates before the capture.
        click(fp, R.id.btn_change);
        ShadowActivity.IntentForResult change = forResult(fp);
        ChangeScannerScreen changer = Robolectric.buildActivity(ChangeScannerScreen.class, change.intent).setup().get();
        ((RadioGroup) changer.findViewById(R.id.rg_scanner)).check(R.id.rb_morpho);
        click(changer, R.id.btn_next);
        shadowOf(fp).receiveResult(change.intent, shadowOf(changer).getResultCode(), shadowOf(changer).getResultIntent());
        assertEquals("Selected scanner: Morpho", text(fp, R.id.tv_scanner));
        // scan replays INFO, this time as a ready device, before the capture.
        scan(fp, finger(asha));

        Intent result = shadowOf(fp).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(fp).getResultCode());
        // For the Aadhaar Pay tile the result carries TRANS_TYPE 1, the amount and the gateway's
        // RRN.
        assertEquals(1, result.getIntExtra("TRANS_TYPE", 0));
        assertTrue(result.getBooleanExtra("TRANS_STATUS", false));
        assertEquals(500.0, result.getDoubleExtra("TRANS_AMOUNT", 0), 0.001);
        assertEquals(first("gateway_transactions").get("bankRRN").getAsString(), result.getStringExtra("RRN"));
        assertEquals(asha.get("balance").getAsDouble() - 500, balance(asha), 0.001);
    }

    @Test
    public void upiCollectReturnsItsResultAndTheQrScreenShowsTheGatewaysLink() throws Exception {
        HomeScreen home = home(host(MERCHANT, PASSWORD, DEVICE));
        click(home, R.id.tv_upi);
        Intent upiIntent = next(home);
        UPIScreen upi = Robolectric.buildActivity(UPIScreen.class, upiIntent).setup().get();
        // UPIScreen fetches its constants on start, so the test waits until both the data and the
        // date stamp read by checkIfCalledTodayDatePType are stored.
        idleUntil(() -> !pref("UPI_CONSTANT_DATA").isEmpty() && !pref("PTYPE_DATE_PREF").isEmpty());
        type(upi, R.id.et_amount, "150");
        type(upi, R.id.et_vpa, "asha@okbank");
        type(upi, R.id.et_bill_num, "B77");
        click(upi, R.id.btn_collect);
        idleUntil(upi::isFinishing);
        Intent collect = shadowOf(upi).getResultIntent();
        // Collect returns TRANS_TYPE 8 and the gateway record's bankRrn as RRN.
        assertEquals(8, collect.getIntExtra("TRANS_TYPE", 0));
        assertTrue(collect.getBooleanExtra("TRANS_STATUS", false));
        assertEquals(first("gateway_upi").get("bankRrn").getAsString(), collect.getStringExtra("RRN"));

        // The first UPIScreen has already finished, so a second one is built from the same intent
        // for the QR path.
        UPIScreen qrRequest = Robolectric.buildActivity(UPIScreen.class, upiIntent).setup().get();
        type(qrRequest, R.id.et_amount, "1250.5");
        type(qrRequest, R.id.et_bill_num, "B78");
        click(qrRequest, R.id.btn_gen_qr);
        idleUntil(qrRequest::isFinishing);
        Intent qrIntent = next(qrRequest);
        // 1250.5 is shown with grouping and two decimals as 1,250.50, while the gateway link
        // carries am=1250.50 without grouping.
        assertEquals("1,250.50", qrIntent.getStringExtra("AMOUNT"));
        UpiQrScreen qr = Robolectric.buildActivity(UpiQrScreen.class, qrIntent).setup().get();
        assertEquals("\u20B9 1,250.50", text(qr, R.id.tv_amount));
        String link = first("gateway_upi").get("link").getAsString();
        assertTrue(link.contains("am=1250.50"));
        // The QR bitmap decodes back to exactly the link stored by the gateway.
        assertEquals(link, decode(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr)).getDrawable()).getBitmap()));
        click(qr, R.id.btn_done);
        // Done returns TRANS_TYPE 9 with the unformatted amount 1250.5.
        assertEquals(9, shadowOf(qr).getResultIntent().getIntExtra("TRANS_TYPE", 0));
        assertEquals(1250.5, shadowOf(qr).getResultIntent().getDoubleExtra("TRANS_AMOUNT", 0), 0.001);
    }

    @Test
    public void gatewayRefusalsAndAnExpiredSessionReachTheHost() throws Exception {
        HomeScreen home = home(host(MERCHANT, PASSWORD, DEVICE));
        FingerPrintScreen fp = fill(payment(home, R.id.tv_cash_withdrawal), aadhaar(asha), SBI, "2000");
        // The finger from mohan is scanned against asha's Aadhaar. The result is still RESULT_OK,
        // but it carries TRANS_STATUS false, the bank's message and an empty RRN, and asha's
        // balance is unchanged.
        scan(fp, finger(mohan));
        Intent refused = shadowOf(fp).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(fp).getResultCode());
        assertFalse(refused.getBooleanExtra("TRANS_STATUS", true));
        assertEquals("Biometric data did not match", refused.getStringExtra("MESSAGE"));
        assertEquals("", refused.getStringExtra("RRN"));
        assertEquals(asha.get("balance").getAsDouble(), balance(asha), 0.001);

        // A new HomeScreen built from the same entry intent starts a second run without going
        // through login again.
        HomeScreen again = Robolectric.buildActivity(HomeScreen.class, home.getIntent()).setup().get();
        FingerPrintScreen late = fill(payment(again, R.id.tv_cash_deposit), aadhaar(asha), SBI, "300");
        // reset runs after the form is filled but before the capture is sent. The send is expected
        // to be answered as an expired session, and confirming the dialog ends the screen with
        // RESULT_CANCELED.
        TestSupport.reset();
        scanWithoutWaiting(late, finger(asha));
        idleUntil(() -> dialogText().contains("Session expired, please log in again"));
        clickDialog("OK");
        idleUntil(late::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(late).getResultCode());
    }

    @Test
    public void aCaptureAfterAFailedSendSendsTheTransaction() throws Exception {
        FingerPrintScreen fp = fill(payment(home(host(MERCHANT, PASSWORD, DEVICE)), R.id.tv_cash_withdrawal), aadhaar(asha), SBI, "1000");
        // Only the first send happens while the server is unreachable; once the try block closes,
        // the retry reaches the server.
        try (AutoCloseable offline = TestSupport.serverUnreachable()) {
            scanWithoutWaiting(fp, finger(asha));
            idleUntil(() -> dialogText().contains("Network unavailable"));
        }
        clickDialog("OK");
        click(fp, R.id.btn_retry);
        scan(fp, finger(asha));
        assertTrue(shadowOf(fp).getResultIntent().getBooleanExtra("TRANS_STATUS", false));
        // Exactly one 1000 debit is seen, so the failed attempt moved no money.
        assertEquals(asha.get("balance").getAsDouble() - 1000, balance(asha), 0.001);
    }

    @Test
    public void laterRequestsCarryTheDeviceIdTheHostLoggedInWith() throws Exception {
        // The host passes an IMEI that differs from the ANDROID_ID set in setUp, yet the balance
        // enquiry succeeds and returns mohan's stored balance.
        HomeScreen home = home(host(MERCHANT, PASSWORD, "358240051111110"));
        FingerPrintScreen fp = fill(payment(home, R.id.tv_balance_enq), aadhaar(mohan), "Punjab National Bank", null);
        scan(fp, finger(mohan));
        Intent result = shadowOf(fp).getResultIntent();
        assertEquals("Balance fetched successfully", result.getStringExtra("MESSAGE"));
        assertEquals(mohan.get("balance").getAsDouble(), result.getDoubleExtra("BALANCE_AMOUNT", 0), 0.001);
    }

    @Test
    public void loginRefusalsLeaveTheModuleAndPaymentScreenChecksTheForm() throws Exception {
        ScannerScreen refused = login(host(MERCHANT, "wrong-password", DEVICE));
        assertTrue(dialogText().contains("Invalid merchant id or PIN"));
        clickDialog("OK");
        idleUntil(refused::isFinishing);
        assertEquals("", pref("MERCHANT_ID"));

        PaymentScreen payment = payment(home(host(MERCHANT, PASSWORD, DEVICE)), R.id.tv_cash_withdrawal);
        // An 11-digit Aadhaar number fails the 12-digit check.
        type(payment, R.id.et_aadhaar, "23456789012");
        click(payment, R.id.btn_proceed);
        assertTrue(dialogText().contains("Please enter a valid 12 digit Aadhaar number"));
        type(payment, R.id.et_aadhaar, aadhaar(asha));
        type(payment, R.id.et_amount, "500");
        click(payment, R.id.btn_proceed);
        assertTrue(dialogText().contains("Please select the customer's bank"));
        selectBank(payment, SBI);
        // 10000.5 is above the 10000.0 cash withdrawal limit stored at login, so the range check
        // refuses it.
        type(payment, R.id.et_amount, "10000.5");
        click(payment, R.id.btn_proceed);
        assertTrue(dialogText().contains("Amount is outside the allowed range"));
        // None of the refused attempts started FingerPrintScreen.
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void hostRecordsACancelledRunAndRefusesAnAgentNotYetActivated() throws Exception {
        // This agent is not activated for AEPS, so the host shows a SweetAlert instead of starting
        // the module.
        AEPS_MainActivity inactive = enter("9800000003");
        idleUntil(() -> sweetAlert().contains("Your AEPS account is not yet activated"));

        AEPS_MainActivity main = enter(AGENT);
        Intent entry = forResult(main).intent;
        String txn = entry.getStringExtra("TXN_ID");
        // A cancelled run that returns no data is stored as FL with the description
        // TransactionCancelled.
        shadowOf(main).receiveResult(entry, Activity.RESULT_CANCELED, null);
        idleUntil(() -> hostRecord(txn).get("trans_status").getAsString().equals("FL"));
        assertEquals("TransactionCancelled", hostRecord(txn).get("trans_desc").getAsString());
    }

    @Test
    public void hostRecordsAFailureAfterASuccessWithoutItsAmountAndSaysWhenARecordIsLost() throws Exception {
        AEPS_MainActivity main = enter(AGENT);
        Intent entry = forResult(main).intent;
        shadowOf(main).receiveResult(entry, Activity.RESULT_OK, new Intent().putExtra("MESSAGE", "Cash Withdrawal successful")
                .putExtra("RRN", "534800001111").putExtra("TRANS_TYPE", 2).putExtra("TRANS_AMOUNT", 1000.0).putExtra("TRANS_STATUS", true));
        idleUntil(() -> hostRecord(entry.getStringExtra("TXN_ID")).get("trans_status").getAsString().equals("SU"));

        // The pause makes the next run get a different TXN_ID. record returns the first match, so
        // a repeated id would find the earlier SU record.
        Thread.sleep(1000); // transaction ids count seconds
        click(main, R.id.submit_btn);
        Intent again = forResult(main).intent;
        shadowOf(main).receiveResult(again, Activity.RESULT_OK, new Intent().putExtra("MESSAGE", "Biometric data did not match")
                .putExtra("RRN", "").putExtra("TRANS_TYPE", 2).putExtra("TRANS_AMOUNT", 500.0).putExtra("TRANS_STATUS", false));
        idleUntil(() -> hostRecord(again.getStringExtra("TXN_ID")).get("trans_status").getAsString().equals("FL"));
        // A failed result that reports 500 is stored with resp_amount "zero", not with its amount.
        assertEquals("zero", hostRecord(again.getStringExtra("TXN_ID")).get("resp_amount").getAsString());

        Thread.sleep(1000); // transaction ids count seconds
        click(main, R.id.submit_btn);
        Intent third = forResult(main).intent;
        // The server is unreachable while the third run's result arrives, so saving its record
        // fails and the host says so in a SweetAlert.
        try (AutoCloseable offline = TestSupport.serverUnreachable()) {
            shadowOf(main).receiveResult(third, Activity.RESULT_CANCELED, null);
            idleUntil(() -> sweetAlert().contains("Transaction record not saved"));
        }
    }

    @Test
    public void theModuleClosesWithoutLoggingInWhenTheHostGivesNoTransactionId() throws Exception {
        Intent entry = host(MERCHANT, PASSWORD, DEVICE);
        // Without TXN_ID the screen finishes during setup, and no login dialog is ever shown.
        entry.removeExtra("TXN_ID");
        ScannerScreen scanner = Robolectric.buildActivity(ScannerScreen.class, entry).setup().get();
        assertTrue(scanner.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMorphoCaptureGivesTheCustomerTimeToPlaceAFinger() throws Exception {
        FingerPrintScreen fp = fill(payment(home(host(MERCHANT, PASSWORD, DEVICE)), R.id.tv_balance_enq), aadhaar(mohan), "Punjab National Bank", null);
        // Scanner code 5 is written after the form is filled and before INFO is answered. The
        // capture options built afterwards are expected to carry a timeout of 10000, against the
        // 15000 set explicitly in the FormXML test.
        new DataSource(RuntimeEnvironment.getApplication()).shardPreferences.set("SCANNER", "5");
        info(fp, new Intent().putExtra("RD_SERVICE_INFO", RdInfo.rdServiceInfo(true)).putExtra("DEVICE_INFO", RdInfo.deviceInfo()));
        String options = forResult(fp).intent.getStringExtra("PID_OPTIONS");
        assertTrue(options, options.contains("timeout=\"10000\""));
    }

    /** The agent signs in, opens the host's AEPS entry and submits the customer's mobile number. */
    static AEPS_MainActivity enter(String agent) throws Exception {
        // The host screen is built after sign-in, so it reads this agent's session; callers then
        // pick up the module start with forResult.
        TestSupport.signIn(agent);
        AEPS_MainActivity main = Robolectric.buildActivity(AEPS_MainActivity.class).setup().get();
        type(main, R.id.mobno, "9876543210");
        click(main, R.id.submit_btn);
        return main;
    }

    /** What AEPS_MainActivity hands the module's entry. */
    static Intent host(String merchant, String password, String imei) {
        // System.nanoTime gives each intent a distinct TXN_ID, even when one test builds several.
        return new Intent(RuntimeEnvironment.getApplication(), ScannerScreen.class).putExtra("MERCHANT_USERID", merchant)
                .putExtra("MERCHANT_PASSWORD", password).putExtra("TXN_ID", "USR100234" + System.nanoTime())
                .putExtra("SUPER_MERCHANTID", "22").putExtra("MOBILE_NUMBER", "9876543210").putExtra("IMEI", imei)
                .putExtra("LATITUDE", 28.6139).putExtra("LONGITUDE", 77.2090);
    }

    static ScannerScreen login(Intent intent) throws Exception {
        ScannerScreen scanner = Robolectric.buildActivity(ScannerScreen.class, intent).setup().get();
        // Waits for either outcome of the login: the merchant id stored, or a CustomDialog
        // reporting a refusal.
        idleUntil(() -> !pref("MERCHANT_ID").isEmpty() || ShadowDialog.getLatestDialog() instanceof CustomDialog);
        return scanner;
    }

    static HomeScreen home(Intent entry) throws Exception {
        ScannerScreen scanner = login(entry);
        ((RadioGroup) scanner.findViewById(R.id.rg_scanner)).check(R.id.rb_mantra);
        click(scanner, R.id.btn_next);
        return Robolectric.buildActivity(HomeScreen.class, next(scanner)).setup().get();
    }

    static PaymentScreen payment(HomeScreen home, int tile) throws Exception {
        click(home, tile);
        PaymentScreen payment = Robolectric.buildActivity(PaymentScreen.class, next(home)).setup().get();
        // The wait ends once the bank spinner holds more than one entry.
        idleUntil(() -> ((Spinner) payment.findViewById(R.id.sp_bank)).getCount() > 1);
        return payment;
    }

    /**
     * Compares each item to the name with equals. An unknown name leaves the selection unchanged,
     * and with duplicate names the last match stays selected.
     */
    static void selectBank(PaymentScreen payment, String bank) {
        Spinner banks = payment.findViewById(R.id.sp_bank);
        for (int i = 0; i < banks.getCount(); i++) {
            if (bank.equals(banks.getItemAtPosition(i))) banks.setSelection(i);
        }
    }

    static FingerPrintScreen fill(PaymentScreen payment, String aadhaar, String bank, String amount) {
        type(payment, R.id.et_aadhaar, aadhaar);
        selectBank(payment, bank);
        // A null amount skips the amount field, which the balance enquiry screen hides.
        if (amount != null) type(payment, R.id.et_amount, amount);
        click(payment, R.id.btn_proceed);
        // next checks that the payment screen forwarded its result and finished, before
        // FingerPrintScreen is built from its intent.
        return Robolectric.buildActivity(FingerPrintScreen.class, next(payment)).setup().get();
    }

    /** Plays Android handing the RD service's INFO reply back to the screen. */
    static void info(FingerPrintScreen fp, Intent reply) throws Exception {
        ShadowActivity.IntentForResult info = forResult(fp);
        // The first request FingerPrintScreen makes of the RD service is INFO, and the reply is
        // always delivered as RESULT_OK.
        assertEquals("in.gov.uidai.rdservice.fp.INFO", info.intent.getAction());
        shadowOf(fp).receiveResult(info.intent, Activity.RESULT_OK, reply);
    }

    /** A ready scanner answers INFO, the finger is placed and the capture handed back. */
    static void scanWithoutWaiting(FingerPrintScreen fp, String finger) throws Exception {
        info(fp, new Intent().putExtra("RD_SERVICE_INFO", RdInfo.rdServiceInfo(true)).putExtra("DEVICE_INFO", RdInfo.deviceInfo()));
        // After a ready INFO reply the screen asks for CAPTURE; RdDevice builds PID data from the
        // screen's own PID_OPTIONS and the given finger.
        ShadowActivity.IntentForResult capture = forResult(fp);
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.intent.getAction());
        String pid = RdDevice.capture(capture.intent.getStringExtra("PID_OPTIONS"), finger);
        shadowOf(fp).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", pid));
    }

    static void scan(FingerPrintScreen fp, String finger) throws Exception {
        scanWithoutWaiting(fp, finger);
        // Waiting until the screen finishes lets callers read its result intent and result code.
        idleUntil(fp::isFinishing);
    }

    static ShadowActivity.IntentForResult forResult(Activity a) throws Exception {
        // A one-element array lets the polling lambda keep the intent it takes.
        // getNextStartedActivityForResult removes that intent from the queue, so each started
        // request can be fetched only once.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (started[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** The next screen of the module: handed the host's result to return, as this one closes. */
    static Intent next(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Each module screen must forward the host's result and finish itself, or the final result
        // would not reach AEPS_MainActivity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(a.isFinishing());
        return intent;
    }

    static String aadhaar(JsonObject account) {
        return account.get("aadhaar").getAsString();
    }

    static String finger(JsonObject account) {
        return account.get("finger").getAsString();
    }

    static double balance(JsonObject account) throws Exception {
        // Reads the account again by Aadhaar, so the balance reflects any change since setUp.
        return record("aeps_accounts", "aadhaar", aadhaar(account)).get("balance").getAsDouble();
    }

    static String pref(String key) {
        // Each call makes a fresh DataSource over the application's preferences; unset keys read
        // as empty.
        return new DataSource(RuntimeEnvironment.getApplication()).shardPreferences.getValue(key);
    }

    static JsonObject first(String kind) throws Exception {
        // Returns index 0 in whatever order records gives for that kind.
        return records(kind).get(0).getAsJsonObject();
    }

    static JsonObject record(String kind, String key, String value) throws Exception {
        // A linear scan that returns the first match; a miss fails the test, naming the kind, key
        // and value.
        for (JsonElement e : records(kind)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        throw new AssertionError("no " + kind + " with " + key + " " + value);
    }

    static JsonObject hostRecord(String txn) {
        // Wraps the checked exception from record in an AssertionError, so the lookup can sit
        // inside idleUntil conditions.
        try {
            return record("aeps_transactions", "trans_id", txn);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Title and text of the latest SweetAlert dialog shown ("" if none). */
    static String sweetAlert() {
        String text = "";
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Later dialogs overwrite earlier ones, so the last SweetAlertDialog shown wins. Title
            // and content are joined so that contains checks can match either part.
            if (d instanceof SweetAlertDialog) text = ((SweetAlertDialog) d).getTitleText() + "\n" + ((SweetAlertDialog) d).getContentText();
        }
        return text;
    }

    static String decode(Bitmap qr) throws Exception {
        // Copies the ARGB pixels into the luminance source that zxing decodes; decode throws if no
        // QR code is found.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }
}
