/*
 * Robolectric tests that drive the AEPS screens through their real activities, reading views,
 * dialogs and the records TestSupport keeps. setUp resets that state, signs in the agent, grants
 * location with GPS on and a last known location, and makes the RD service app appear installed.
 * Helpers chain the screens: home opens the retailer's AEPS home, scanner walks from a tile
 * through the scanner list to the fingerprint form, and capture answers the form's capture request
 * with PID data from RdDevice for a named finger. Balances checked after each flow trace how money
 * moves between customer account, AEPS balance, cashback and wallet.
 */
package com.quaberix.uvapay;

import static com.quaberix.uvapay.TestSupport.click;
import static com.quaberix.uvapay.TestSupport.clickDialog;
import static com.quaberix.uvapay.TestSupport.dialogText;
import static com.quaberix.uvapay.TestSupport.grant;
import static com.quaberix.uvapay.TestSupport.idleUntil;
import static com.quaberix.uvapay.TestSupport.next;
import static com.quaberix.uvapay.TestSupport.open;
import static com.quaberix.uvapay.TestSupport.records;
import static com.quaberix.uvapay.TestSupport.row;
import static com.quaberix.uvapay.TestSupport.tap;
import static com.quaberix.uvapay.TestSupport.text;
import static com.quaberix.uvapay.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import rdservice.RdDevice;

/** AEPS: balances, fingerprint balance enquiry and cash withdrawal, AEPS to wallet, payout and history. */
@RunWith(RobolectricTestRunner.class)
public class AepsTest {
    /**
     * The signed-in agent, seeded with an AEPS balance of 2500.00 and cashback of 12.00, as the
     * home screen shows.
     */
    static final String AGENT = "9800000002";
    /**
     * The seeded customer's Aadhaar number; the receipt shows only its last four digits.
     */
    static final String AADHAAR = "234567890124";
    /**
     * A finger label that RdDevice matches to the seeded customer; SOMEONE-ELSE fails the match
     * and null makes the capture time out.
     */
    static final String FINGER = "ASHA-RIGHT-THUMB";

    @Before
    public void setUp() throws Exception {
        // Reset comes first so records, balances and sign-in from an earlier test do not leak in.
        TestSupport.reset();
        TestSupport.signIn(AGENT);
        Application app = RuntimeEnvironment.getApplication();
        // Permission, an enabled provider and a last known location together let location-gated
        // screens proceed without a real device.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6139);
        here.setLongitude(77.2090);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Registers the RD service app's package so the package manager reports it as installed.
        shadowOf(app.getPackageManager()).addPackage("com.mantra.rdservice");
    }

    @Test
    public void homeShowsBalancesAndGatesServices() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.aeps);
        AEPS_HomeScreen home = open(next(main));
        // Balances arrive asynchronously, so the test waits for the figure before reading the
        // other fields.
        idleUntil(() -> text(home, R.id.user_bal_main).equals("2500.00"));
        assertEquals("Cashback : 12.00", text(home, R.id.cash_back));

        click(home, R.id.aeps);
        Intent scanner = next(home);
        assertEquals(ScannerList.class.getName(), scanner.getComponent().getClassName());
        // The balance-enquiry tile routes through the scanner list, tagged BE.
        assertEquals("BE", scanner.getStringExtra("from"));

        // Sets the AEPS service-status reply before the tap; the tile then shows its message under
        // the Server Maintenance title.
        TestSupport.standIn("/standin_admin/aeps_service?service_name=AEPS&status=0&message=AEPS%20is%20under%20maintenance");
        click(home, R.id.aeps_cw);
        idleUntil(() -> dialogText().contains("AEPS is under maintenance"));
        assertTrue(dialogText().contains("Server Maintenance"));
        // With the payout service at status 2 the message appears, and after Ok no screen has been
        // started.
        TestSupport.standIn("/standin_admin/aeps_service?service_name=AEPS%20Payout&status=2&message=Payout%20is%20paused");
        click(home, R.id.aeps_payout);
        idleUntil(() -> dialogText().contains("Payout is paused"));
        clickDialog("Ok");
        assertNull(shadowOf(home).getNextStartedActivity());

        // A distributor signed in and opening home with from=Dist sees that user's 900.00 balance
        // and no first layout.
        TestSupport.signIn("9800000001");
        AEPS_HomeScreen dist = open(new Intent(RuntimeEnvironment.getApplication(), AEPS_HomeScreen.class).putExtra("from", "Dist"));
        idleUntil(() -> text(dist, R.id.user_bal_main).equals("900.00"));
        assertEquals(View.GONE, dist.findViewById(R.id.first_layout).getVisibility());
    }

    @Test
    public void balanceEnquiryWithFingerprint() throws Exception {
        FingerPrintScanner screen = scanner(R.id.aeps, "BE");
        // Empty amount: a balance enquiry needs none.
        submit(screen, "", FINGER);
        // 8200.00 is the seeded customer account balance.
        idleUntil(() -> dialogText().contains("Your Account Balance is Rs: 8200.00"));
        // The enquiry is also logged as a transaction of type BE with status SU.
        JsonObject txn = records("aeps_transactions").get(0).getAsJsonObject();
        assertEquals("BE", txn.get("trans_type").getAsString());
        assertEquals("SU", txn.get("trans_status").getAsString());
    }

    @Test
    public void cashWithdrawalShowsReceiptAndMovesMoney() throws Exception {
        FingerPrintScanner screen = scanner(R.id.aeps_cw, "CW");
        submit(screen, "500", FINGER);
        // A successful withdrawal opens the receipt screen instead of a dialog.
        AEPSDetailTransact receipt = open(next(screen));
        assertEquals("500.00", text(receipt, R.id.transaction_amount));
        // 8200 less the 500 withdrawn leaves 7700.
        assertEquals("7700.00", text(receipt, R.id.acc_balance));
        assertEquals("XXXX XXXX 0124", text(receipt, R.id.aadhaar_no));
        assertEquals("State Bank of India", text(receipt, R.id.bank_name));
        assertEquals("FA100234", text(receipt, R.id.agent_id));

        click(receipt, R.id.submit_btn);
        Intent home = next(receipt);
        assertEquals(AEPS_HomeScreen.class.getName(), home.getComponent().getClassName());
        // OK on the receipt returns to home with from=retailer.
        assertEquals("retailer", home.getStringExtra("from"));
        JsonObject agent = TestSupport.user(AGENT).getAsJsonObject("extra");
        // The agent's AEPS balance grows by the cash paid out, 2500 + 500 = 3000, and cashback by
        // 5, 12 + 5 = 17.
        assertEquals(3000.0, agent.get("aeps_balance").getAsDouble(), 0.001);
        assertEquals(17.0, agent.get("aeps_cashback").getAsDouble(), 0.001);
        assertEquals(7700.0, records("aeps_accounts").get(0).getAsJsonObject().get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void aepsAndCashbackToWallet() throws Exception {
        AEPS_HomeScreen home = home();
        click(home, R.id.aeps_dmt);
        AepsDmtOptions options = open(next(home));
        // The options screen shows the AEPS balance behind a rupee sign.
        assertEquals("₹ 2500.00", text(options, R.id.main_bal));
        click(options, R.id.main_bal_layout);
        AEPS_DMTActivity main = open(next(options));
        type(main, R.id.amount, "3000");
        click(main, R.id.submit_btn);
        // 3000 exceeds the 2500 AEPS balance; the message is read without waiting, so the refusal
        // comes from the form itself.
        assertTrue(dialogText().contains("Your Balance is low than the transfer amount!"));
        type(main, R.id.amount, "1000");
        click(main, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Your request for balance transfer is accepted"));

        // Cashback moves through the same activity, opened from the incentive row.
        click(options, R.id.incentive_bal_layout);
        AEPS_DMTActivity cashback = open(next(options));
        type(cashback, R.id.amount, "12");
        click(cashback, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Your request for balance transfer is accepted"));
        JsonObject agent = TestSupport.user(AGENT);
        // Wallet is the seeded 1520.50 plus 1000 from AEPS and 12 from cashback; AEPS drops to
        // 2500 - 1000 = 1500 and cashback to 12 - 12 = 0.
        assertEquals(1520.50 + 1012, agent.get("balance").getAsDouble(), 0.001);
        assertEquals(1500.0, agent.getAsJsonObject("extra").get("aeps_balance").getAsDouble(), 0.001);
        assertEquals(0.0, agent.getAsJsonObject("extra").get("aeps_cashback").getAsDouble(), 0.001);
    }

    @Test
    public void payoutToPickedBeneficiary() throws Exception {
        AEPS_BankTransfer transfer = payoutForm();
        // The beneficiary list is opened for a result.
        click(transfer, R.id.benef_list);
        Intent pick = next(transfer);
        AEPS_BeneficiaryList list = open(pick);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        idleUntil(() -> row(rows, 0) != null);
        tap(rows, 0);
        // Tapping a row finishes the list with RESULT_OK; the test hands that result to the
        // transfer form itself.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(transfer).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The picked beneficiary fills in account number and IFSC.
        assertEquals("30112233445", text(transfer, R.id.account_number));
        assertEquals("SBIN0001234", text(transfer, R.id.ifsc_code));

        type(transfer, R.id.amount, "500");
        click(transfer, R.id.submit_btn);
        // The confirmation masks the account to its last four digits.
        idleUntil(() -> dialogText().contains("sent to A/c XXXX3445 by IMPS"));
        // 2500 less the 500 sent and the charge of 10 leaves 1990.
        assertEquals(1990.0, TestSupport.user(AGENT).getAsJsonObject("extra").get("aeps_balance").getAsDouble(), 0.001);
        assertEquals("Ravi Verma", records("aeps_payouts").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void historyListsTransactionsAndPrintsReceipt() throws Exception {
        AEPS_HomeScreen home = home();
        click(home, R.id.aeps_history);
        AEPS_History history = open(next(home));
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        // Waiting for the second row ensures both rows are bound before either is read.
        idleUntil(() -> row(rows, 1) != null);
        // Row 0 is a seeded successful cash withdrawal with commission 5.
        assertEquals("Cash Withdrawal", text(row(rows, 0), R.id.trans_type));
        assertEquals("Success", text(row(rows, 0), R.id.transstat));
        assertEquals("Commission: 5", text(row(rows, 0), R.id.commission));
        assertTrue(text(row(rows, 1), R.id.balance_txt).startsWith("Your Balance is Rs 9200.00"));

        // Print receipt starts a chooser; its EXTRA_INTENT is the share intent whose text carries
        // the bank RRN.
        row(rows, 0).findViewById(R.id.print_receipt).performClick();
        Intent share = next(history).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Bank RRN : 534812349999"));
    }

    @Test
    public void fingerprintFormRefusesBadInput() throws Exception {
        FingerPrintScanner screen = scanner(R.id.aeps_cw, "CW");
        // Each row is aadhaar, mobile, amount and the expected message, with one bad field per
        // row: the Aadhaar differs from the seeded one only in its last digit, the mobile has five
        // digits, and 20 is under the 50 floor the message states.
        String[][] cases = {
                {"234567890125", "9876543210", "500", "Please enter valid aadhaar number"},
                {AADHAAR, "98765", "500", "Please enter valid Mobile number"},
                {AADHAAR, "9876543210", "20", "Please Enter valid Amount between 50 to 10,000"},
        };
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2]);
            click(screen, R.id.submit_btn);
            // The expected text doubles as the assertion message, naming the case that broke.
            assertTrue(c[3], dialogText().contains(c[3]));
        }
        // Valid fields with the terms box unticked isolate the terms check.
        fill(screen, AADHAAR, "9876543210", "500");
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(false);
        click(screen, R.id.submit_btn);
        assertTrue(dialogText().contains("Please accept the terms and conditions"));
        // After all these refusals no activity, not even the capture request, has been started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void scanFailuresAndBankRefusalsMoveNoMoney() throws Exception {
        FingerPrintScanner screen = scanner(R.id.aeps_cw, "CW");
        // A null finger makes the capture time out.
        submit(screen, "500", null);
        idleUntil(() -> dialogText().contains("Capture timed out"));

        // The form keeps its values, so submitting again starts a new capture straight away.
        click(screen, R.id.submit_btn);
        capture(screen, "SOMEONE-ELSE");
        idleUntil(() -> dialogText().contains("Biometric data did not match"));

        // 9000 exceeds the customer's 8200, so the bank refuses.
        submit(screen, "9000", FINGER);
        idleUntil(() -> dialogText().contains("Insufficient funds in customer account"));
        // None of the three failures changed the agent's 2500 or the account's 8200, and the last
        // transaction is stored as FL.
        assertEquals(2500.0, TestSupport.user(AGENT).getAsJsonObject("extra").get("aeps_balance").getAsDouble(), 0.001);
        assertEquals(8200.0, records("aeps_accounts").get(0).getAsJsonObject().get("balance").getAsDouble(), 0.001);
        assertEquals("FL", records("aeps_transactions").get(0).getAsJsonObject().get("trans_status").getAsString());

        // Another retailer whose AEPS account is not activated is refused after submit, with no
        // capture answered.
        TestSupport.signIn("9800000003");
        FingerPrintScanner inactive = scanner(R.id.aeps, "BE");
        fill(inactive, AADHAAR, "9876543210", "");
        click(inactive, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Your AEPS account is not yet activated"));
    }

    @Test
    public void payoutFormChecksRangeBalanceAndIfsc() throws Exception {
        AEPS_BankTransfer transfer = payoutForm();
        type(transfer, R.id.cust_name, "Kiran Rao");
        type(transfer, R.id.mob_no, "9811100000");
        type(transfer, R.id.account_number, "50100099887766");
        // This IFSC has ten characters, one short of the eleven in the corrected one below.
        type(transfer, R.id.ifsc_code, "HDFC000123");
        type(transfer, R.id.amount, "500");
        click(transfer, R.id.submit_btn);
        assertTrue(dialogText().contains("Please enter valid IFSC Code"));
        type(transfer, R.id.ifsc_code, "HDFC0001234");
        // 50 lies under the Rs 100 floor the message states.
        type(transfer, R.id.amount, "50");
        click(transfer, R.id.submit_btn);
        assertTrue(dialogText().contains("Please enter amount between Rs 100 and Rs 25000"));
        // 2495 is under the 2500 balance on its own but 2505 with the charge of 10, and the form
        // calls the balance low.
        type(transfer, R.id.amount, "2495");
        click(transfer, R.id.submit_btn);
        assertTrue(dialogText().contains("Your Balance is low than the transfer amount!"));
        // No payout was recorded for any refused attempt.
        assertEquals(0, records("aeps_payouts").size());
    }

    @Test
    public void receiptOfAReplyWithoutItsDataStillLeadsHome() throws Exception {
        // A failed reply with no data still renders: its message shows and OK goes home.
        AEPSDetailTransact receipt = open(new Intent(RuntimeEnvironment.getApplication(), AEPSDetailTransact.class)
                .putExtra("aeps_response", "{\"status\":false,\"message\":\"Transaction failed\",\"statusCode\":\"10002\"}")
                .putExtra("bankName", "State Bank of India").putExtra("aadhaar_no", "XXXX XXXX 0124"));
        assertEquals("Transaction failed", text(receipt, R.id.status_message));
        click(receipt, R.id.submit_btn);
        assertEquals(AEPS_HomeScreen.class.getName(), shadowOf(receipt).getNextStartedActivity().getComponent().getClassName());
    }

    private static AEPS_HomeScreen home() throws Exception {
        AEPS_HomeScreen home = open(new Intent(RuntimeEnvironment.getApplication(), AEPS_HomeScreen.class).putExtra("from", "retailer"));
        // Waiting for the cashback text means the balances reply has arrived, so later taps see
        // loaded data.
        idleUntil(() -> !text(home, R.id.cash_back).isEmpty());
        return home;
    }

    private static AEPS_BankTransfer payoutForm() throws Exception {
        AEPS_HomeScreen home = home();
        click(home, R.id.aeps_payout);
        Intent intent = next(home);
        // The payout tile passes the AEPS balance and a charge of 10 on to the transfer form.
        assertEquals("2500.00", intent.getStringExtra("aeps_balance"));
        assertEquals("10", intent.getStringExtra("charges"));
        return open(intent);
    }

    /** The AEPS tile, then the scanner list with the Mantra RD app installed, then the fingerprint form with its banks. */
    private static FingerPrintScanner scanner(int tile, String from) throws Exception {
        AEPS_HomeScreen home = home();
        click(home, tile);
        ScannerList list = open(next(home));
        // Picks the scanner3 option, then Next opens the fingerprint form tagged with the tile's
        // type.
        click(list, R.id.scanner3);
        click(list, R.id.nxtBtn);
        Intent intent = next(list);
        assertEquals(from, intent.getStringExtra("from"));
        FingerPrintScanner screen = open(intent);
        Spinner banks = screen.findViewById(R.id.bank_spinner);
        // Tests begin only once the bank spinner holds the two seeded banks.
        idleUntil(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 2);
        return screen;
    }

    /**
     * Types the three fields and ticks the terms box, so only the typed values decide whether
     * submit is refused.
     */
    private static void fill(FingerPrintScanner screen, String aadhaar, String mobile, String amount) {
        type(screen, R.id.aadhaar_no, aadhaar);
        type(screen, R.id.cust_mob_no, mobile);
        type(screen, R.id.amount, amount);
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
    }

    /** Fills the form for the seeded customer with that amount, submits it and places the finger on the scanner. */
    private static void submit(FingerPrintScanner screen, String amount, String finger) throws Exception {
        fill(screen, AADHAAR, "9876543210", amount);
        click(screen, R.id.submit_btn);
        capture(screen, finger);
    }

    /** Plays Android's part: hands the RD CAPTURE request to the device stand-in and its PID_DATA back to the screen. */
    private static void capture(Activity screen, String finger) throws Exception {
        // The capture request must carry the RD capture action and request code 2.
        Intent request = next(screen);
        ShadowActivity.IntentForResult forResult = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", request.getAction());
        assertEquals(2, forResult.requestCode);
        // RdDevice answers the request's PID_OPTIONS with PID data for that finger, which goes
        // back to the screen as a RESULT_OK result.
        String pidData = RdDevice.capture(request.getStringExtra("PID_OPTIONS"), finger);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", pidData));
    }
}
