/*
 * Robolectric tests that pay recharges and bills through the app's screens as the seeded user
 * AGENT. Each then checks the dialog text and the balance and transaction records held by the
 * local test server. setUp resets the server and writes AGENT's login preferences, so every test
 * opens its screen already signed in with the seed balance of 1520.50. Each successful payment is
 * checked as that balance minus the amount paid, and refusals as the balance unchanged. The
 * helpers pick spinner items, fetch a bill up to its payment screen and wait for dialogs with a
 * failure message that shows what did appear.
 */
package com.quaberix.uvapay;

import static com.quaberix.uvapay.TestSupport.balance;
import static com.quaberix.uvapay.TestSupport.click;
import static com.quaberix.uvapay.TestSupport.dialogText;
import static com.quaberix.uvapay.TestSupport.idleUntil;
import static com.quaberix.uvapay.TestSupport.next;
import static com.quaberix.uvapay.TestSupport.prefs;
import static com.quaberix.uvapay.TestSupport.records;
import static com.quaberix.uvapay.TestSupport.start;
import static com.quaberix.uvapay.TestSupport.text;
import static com.quaberix.uvapay.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Recharges and bill payments driven through their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    static final String AGENT = "9800000002";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // signIn stores the session the server knows, so screens start without going through
        // login.
        TestSupport.signIn(AGENT);
    }

    /**
     * Selects the spinner entry whose text equals item. If none matches, the assertion fails
     * showing the current selection. The 100 ms idle lets work posted by the selection change run
     * before the caller types or clicks.
     */
    static void select(Activity a, int id, String item) {
        Spinner s = a.findViewById(id);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(item)) s.setSelection(i);
        }
        assertEquals(item, s.getSelectedItem().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The stand-in's transactions of kind "recharge", newest last. */
    static JsonObject lastRecord() throws Exception {
        // Indexing size() - 1 throws when the server has no such records, so this is only called
        // after a payment was recorded.
        JsonArray a = records("recharge");
        return a.get(a.size() - 1).getAsJsonObject();
    }

    /** Fills the bill request, submits it and opens the payment screen it starts. */
    private static BBPS_Billpayment fetchBill(BBPS_BillRequest req, String operator, String account, String mobile) throws Exception {
        select(req, R.id.operator_spinner, operator);
        type(req, R.id.acc_no, account);
        type(req, R.id.cust_no, mobile);
        click(req, R.id.submit_btn);
        // peekNextStartedActivity leaves the intent in place, so next(req, type) can then take it,
        // check its class and start the payment screen.
        idleUntil(() -> shadowOf(req).peekNextStartedActivity() != null);
        return next(req, BBPS_Billpayment.class);
    }

    static void awaitDialog(String text) throws InterruptedException {
        try {
            idleUntil(() -> dialogText().contains(text));
        } catch (AssertionError e) {
            // The timeout error is replaced by one naming the expected text plus the dialog and
            // toast currently shown.
            throw new AssertionError("no '" + text + "' in dialog: " + dialogText() + " toast: " + TestSupport.toast());
        }
    }

    @Test
    public void mobileRechargeLowersBalanceAndIsRecorded() throws Exception {
        MobileRecharge a = start(MobileRecharge.class);
        type(a, R.id.mobno, "9811100001");
        select(a, R.id.operator_spinner, "JIO");
        type(a, R.id.amount, "149");
        click(a, R.id.submit_btn);
        awaitDialog("Recharge is Processed Successfully");
        // 1520.50 minus the 149 recharge leaves 1371.50; the record's number and operator must
        // match the form.
        assertEquals(1371.50, balance(AGENT), 0.001);
        JsonObject r = lastRecord();
        assertEquals("9811100001", r.get("number").getAsString());
        assertEquals("JIO", r.get("operator").getAsString());
        TestSupport.clickDialog("Ok");
        assertTrue(a.isFinishing());
    }

    @Test
    public void mobileRechargeRefusesEmptyFieldsWrongAmountAndMissingCredit() throws Exception {
        MobileRecharge a = start(MobileRecharge.class);
        // The number is checked before the amount, both on the screen without a request.
        click(a, R.id.submit_btn);
        assertTrue(dialogText().contains("Please enter valid Number!"));
        type(a, R.id.mobno, "9811100001");
        click(a, R.id.submit_btn);
        assertTrue(dialogText().contains("Please enter valid Amount!"));
        // 20000 is refused by toast, and the balance staying at 1520.50 shows nothing was charged.
        type(a, R.id.amount, "20000");
        click(a, R.id.submit_btn);
        idleUntil(() -> "Please Enter Right Amount".equals(TestSupport.toast()));
        assertEquals(1520.50, balance(AGENT), 0.001);

        // After switching the preferences to a user holding 5.00, a 50 recharge is refused and the
        // balance is untouched.
        TestSupport.signIn("9800000004");
        MobileRecharge poor = start(MobileRecharge.class);
        type(poor, R.id.mobno, "9811100001");
        type(poor, R.id.amount, "50");
        click(poor, R.id.submit_btn);
        awaitDialog("You dont have enough Balance");
        assertEquals(5.00, balance("9800000004"), 0.001);

        // With the session key replaced, the screen reports the transaction as processing, and its
        // OK button leads to Report_History.
        prefs().edit().putString("usersessionkey", "EXPIRED").commit();
        MobileRecharge expired = start(MobileRecharge.class);
        type(expired, R.id.mobno, "9811100001");
        type(expired, R.id.amount, "1");
        click(expired, R.id.submit_btn);
        awaitDialog("Transaction is processing. Check the Status in Reports");
        TestSupport.clickDialog("OK");
        assertEquals(Report_History.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dthInfoShowsSubscriberAndRechargeTopsUpTheAccount() throws Exception {
        TvRecharge a = start(TvRecharge.class);
        select(a, R.id.operator_spinner, "TATASKY");
        type(a, R.id.dthno, "1012345678");
        // The subscriber lookup runs before any recharge and shows the account holder and plan in
        // a dialog.
        click(a, R.id.dth_info);
        awaitDialog("RAVI KUMAR");
        assertTrue(dialogText().contains("Gold HD"));
        TestSupport.clickDialog("OK");
        type(a, R.id.mobno, "9876543210");
        type(a, R.id.amount, "300");
        click(a, R.id.submit_btn);
        awaitDialog("Recharge is Processed Successfully");
        // 1520.50 minus 300 leaves 1220.50; the lookup after the recharge must then show 550.00.
        assertEquals(1220.50, balance(AGENT), 0.001);
        click(a, R.id.dth_info);
        awaitDialog("550.00");
    }

    @Test
    public void landlineBillFromTheBbpsMenu() throws Exception {
        BBPS_MainActivity menu = start(BBPS_MainActivity.class);
        click(menu, R.id.landline_recharge);
        // next(menu, type) takes the intent the click already started, without waiting.
        LandlineRecharge a = next(menu, LandlineRecharge.class);
        type(a, R.id.mobno, "01123456789");
        select(a, R.id.operator_spinner, "MTNL");
        type(a, R.id.amount, "520");
        click(a, R.id.submit_btn);
        awaitDialog("Recharge is Processed Successfully");
        // 1520.50 minus 520 leaves 1000.50; the record holds the code "70", not the label chosen
        // in the spinner.
        assertEquals(1000.50, balance(AGENT), 0.001);
        assertEquals("70", lastRecord().get("operator").getAsString());
    }

    @Test
    public void electricityBillIsSentEncryptedWithTheConsumerNumber() throws Exception {
        // The electricity screen is opened with the "section" extra set to "electricity".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ElectricityRecharge.class).putExtra("section", "electricity");
        ElectricityRecharge a = start(ElectricityRecharge.class, i);
        select(a, R.id.operator_spinner, "NPCL");
        type(a, R.id.acc_name, "Ravi Kumar");
        type(a, R.id.acc_no, "NP4455667");
        type(a, R.id.amount, "610");
        click(a, R.id.submit_btn);
        awaitDialog("Recharge is Processed Successfully");
        JsonObject r = lastRecord();
        assertEquals("NP4455667", r.get("number").getAsString());
        assertEquals("NPCL", r.get("operator").getAsString());
        // 1520.50 minus 610 leaves 910.50.
        assertEquals(910.50, balance(AGENT), 0.001);
    }

    @Test
    public void bbpsBillIsFetchedPaidAndTheMenuReturns() throws Exception {
        BBPS_MainActivity menu = start(BBPS_MainActivity.class);
        click(menu, R.id.electricity_layout);
        BBPS_BillRequest req = next(menu, BBPS_BillRequest.class);
        BBPS_Billpayment pay = fetchBill(req, "BSES-RAJDHANI", "CA100200300", "9876543210");
        // The amount and account name on the payment screen come from the fetched bill, not from
        // typed input.
        assertEquals("450.00", text(pay, R.id.amount));
        assertEquals("RAVI KUMAR", text(pay, R.id.acc_name));
        click(pay, R.id.submit_btn);
        awaitDialog("Bill Paid Successfully");
        // 1520.50 minus 450 leaves 1070.50, and "Ok" returns to the BBPS menu.
        assertEquals(1070.50, balance(AGENT), 0.001);
        TestSupport.clickDialog("Ok");
        assertEquals(BBPS_MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // Submitting the same request again after payment is answered with "Unable to Get the Bill
        // Data".
        click(req, R.id.submit_btn);
        awaitDialog("Unable to Get the Bill Data");
    }

    @Test
    public void bbpsBillWithABlankNameIsForwardedAndALostPaymentReplyIsReported() throws Exception {
        BBPS_MainActivity menu = start(BBPS_MainActivity.class);
        click(menu, R.id.electricity_layout);
        BBPS_BillRequest req = next(menu, BBPS_BillRequest.class);
        BBPS_Billpayment pay = fetchBill(req, "BSES-YAMUNA", "CA400500600", "9876543210");
        assertEquals("275.00", text(pay, R.id.amount));
        // serverUnreachable drops pooled connections and points the proxies at a closed port.
        // Try-with-resources restores the ports even if the wait fails. With no reply to the
        // payment, the app must tell the user to check the transaction.
        try (AutoCloseable offline = TestSupport.serverUnreachable()) {
            click(pay, R.id.submit_btn);
            awaitDialog("Please check Transaction for Details");
        }
    }

    @Test
    public void bbpsExpiredBillAsksFirstAndPartPaymentIsChecked() throws Exception {
        Intent water = new Intent(RuntimeEnvironment.getApplication(), BBPS_BillRequest.class).putExtra("section", "water");
        BBPS_BillRequest req = start(BBPS_BillRequest.class, water);
        type(req, R.id.acc_no, "DJB7788");
        type(req, R.id.cust_no, "9876543210");
        click(req, R.id.submit_btn);
        // An expired bill asks before going on: no activity starts until "Yes" is clicked.
        awaitDialog("Bill Date is Expired");
        assertEquals(null, shadowOf(req).peekNextStartedActivity());
        TestSupport.clickDialog("Yes");
        assertEquals(BBPS_Billpayment.class.getName(), shadowOf(req).getNextStartedActivity().getComponent().getClassName());

        Intent gas = new Intent(RuntimeEnvironment.getApplication(), BBPS_BillRequest.class).putExtra("section", "gas");
        BBPS_BillRequest gasReq = start(BBPS_BillRequest.class, gas);
        BBPS_Billpayment pay = fetchBill(gasReq, "IGL", "IG5550001", "9876501234");
        // An empty amount is refused on the screen, so the dialog is read without waiting.
        type(pay, R.id.amount_edittext, "");
        click(pay, R.id.submit_btn);
        assertTrue(dialogText().contains("Enter Valid Amount"));
        TestSupport.clickDialog("Ok");
        type(pay, R.id.amount_edittext, "900");
        click(pay, R.id.submit_btn);
        // 900 is refused by the server; 300 is then paid, leaving 1520.50 minus 300 = 1220.50, so
        // the failed attempt took nothing.
        awaitDialog("Bill Payment Failed!");
        type(pay, R.id.amount_edittext, "300");
        click(pay, R.id.submit_btn);
        awaitDialog("Bill Paid Successfully");
        assertEquals(1220.50, balance(AGENT), 0.001);
    }

    @Test
    public void rechargeHubOpensEachScreen() {
        Recharge_MainActivity hub = start(Recharge_MainActivity.class);
        // tiles and screens are parallel arrays; getNextStartedActivity removes each intent, so
        // every pass sees only the one its own click started.
        int[] tiles = {R.id.mobile_recharge, R.id.tv_layout, R.id.bbps_layout, R.id.wallet_layout};
        Class<?>[] screens = {MobileRecharge.class, TvRecharge.class, BBPS_MainActivity.class, WalletMain.class};
        for (int i = 0; i < tiles.length; i++) {
            click(hub, tiles[i]);
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
