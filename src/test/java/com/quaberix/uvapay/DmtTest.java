/*
 * Robolectric tests that walk the money transfer screens the way a user would, starting from the
 * state that setUp resets and then signs in as the agent. Each step opens an activity from an
 * intent, types into fields and clicks, then follows the activity it started through next and
 * open. Assertions read views, dialogs and toasts, plus the records and balances that TestSupport
 * keeps, such as dmt_transfers and dmt_tickets. The helper intents copy the extras the bottom
 * sheets would pass, so a test can start mid-flow. Other helpers repeat shared paths, such as
 * opening MoneyTransfer once its balance has loaded.
 */
package com.quaberix.uvapay;

import static com.quaberix.uvapay.TestSupport.balance;
import static com.quaberix.uvapay.TestSupport.click;
import static com.quaberix.uvapay.TestSupport.clickDialog;
import static com.quaberix.uvapay.TestSupport.dialogText;
import static com.quaberix.uvapay.TestSupport.idleUntil;
import static com.quaberix.uvapay.TestSupport.next;
import static com.quaberix.uvapay.TestSupport.open;
import static com.quaberix.uvapay.TestSupport.records;
import static com.quaberix.uvapay.TestSupport.row;
import static com.quaberix.uvapay.TestSupport.sheet;
import static com.quaberix.uvapay.TestSupport.tap;
import static com.quaberix.uvapay.TestSupport.text;
import static com.quaberix.uvapay.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Money transfer (DMT): providers, remitters, beneficiaries, transfers, charges and reports against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DmtTest {
    /**
     * Signed in before every test; the provider test expects this agent's balance to load as
     * 20000, and sendMoneyInPartsThenRepeat subtracts from that figure.
     */
    static final String AGENT = "9800000610";
    static final String REMITTER = "9811111111";
    /**
     * Sent as the dmt_url extra by the dmt helper, and checked as the URL that the DMT2 provider
     * row hands to MoneyTransfer.
     */
    static final String URL = "dmt2/dmtservice.aspx";

    @Before
    public void setUp() throws Exception {
        // Reset comes before signIn so every test starts from the seeded records; count assertions
        // such as a single dmt_transfers record rely on this.
        TestSupport.reset();
        TestSupport.signIn(AGENT);
    }

    @Test
    public void providersOpenMoneyTransferWithBalance() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // HomeTest shows the tiles give a minimum-balance toast instead of opening when the
        // balance is 5, so the click waits until the 20000 balance has loaded.
        idleUntil(() -> text(home, R.id.user_bal_main).contains("20000"));
        click(home, R.id.money_transfer);
        DMT_Options options = open(next(home));
        RecyclerView list = options.findViewById(R.id.recyclerView);
        // Three providers are expected, and row 2 must also be laid out before its views can be
        // read.
        idleUntil(() -> list.getAdapter().getItemCount() == 3 && row(list, 2) != null);

        assertEquals("DMT3 - Under Maintenance", text(row(list, 2), R.id.dmt_name));
        // The maintenance provider is drawn at half alpha, and tapping it starts no activity.
        assertEquals(0.5f, row(list, 2).getAlpha(), 0.01);
        tap(list, 2);
        assertNull(shadowOf(options).getNextStartedActivity());

        // Row 1 is DMT2; its intent carries both the display name and the service URL.
        tap(list, 1);
        Intent intent = next(options);
        assertEquals("DMT2", intent.getStringExtra("dmt_name"));
        assertEquals(URL, intent.getStringExtra("dmt_url"));
        MoneyTransfer money = open(intent);
        // The balance label uses the rupee sign and two decimals, so 20000 shows as "₹ 20000.00".
        idleUntil(() -> text(money, R.id.user_bal_main).equals("₹ 20000.00"));
    }

    @Test
    public void upArrowOfMoneyTransferLeadsHome() throws Exception {
        MoneyTransfer money = moneyTransfer();
        // The toolbar up button arrives as android.R.id.home, and it starts MainActivity.
        shadowOf(money).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), next(money).getComponent().getClassName());
    }

    @Test
    public void findRemitterShowsSheetOrLeadsToRegistration() throws Exception {
        MoneyTransfer money = moneyTransfer();
        click(money, R.id.send_money);
        SearchRemitter search = open(next(money));

        // The empty-field check shows its dialog at once, with no wait, because no request is
        // sent.
        click(search, R.id.submit_btn);
        assertTrue(dialogText().contains("Please enter Mobile Number!"));

        // REMITTER is a seeded remitter; the sheet shows the name Ravi Kumar and the limit
        // 25000.00.
        type(search, R.id.mobno, REMITTER);
        click(search, R.id.submit_btn);
        View sheet = sheet(search, Remitter_Modalsheet_Fragment.class);
        assertEquals("Ravi Kumar", text(sheet, R.id.remitter_name));
        assertEquals("25000.00", text(sheet, R.id.credit_limit));
        sheet.findViewById(R.id.submit_btn).performClick();
        // The sheet's submit passes the mobile number and limit on to SearchBeneficiary.
        Intent benef = next(search);
        assertEquals(SearchBeneficiary.class.getName(), benef.getComponent().getClassName());
        assertEquals(REMITTER, benef.getStringExtra("remitterno"));
        assertEquals("25000.00", benef.getStringExtra("limit"));

        // An unknown number gets a reply only after the request returns, so this waits for the
        // dialog; its Register button leads to CreateRemitter.
        type(search, R.id.mobno, "9833333333");
        click(search, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Remitter not registered"));
        clickDialog("Register");
        assertEquals(CreateRemitter.class.getName(), next(search).getComponent().getClassName());
    }

    @Test
    public void registerRemitterWithOtp() throws Exception {
        MoneyTransfer money = moneyTransfer();
        click(money, R.id.create_remitter_layout);
        CreateRemitter create = open(next(money));
        type(create, R.id.mobno, "9844444444");
        type(create, R.id.first_name, "Asha");
        type(create, R.id.last_name, "Rao");
        click(create, R.id.submit_btn);
        RemitterVerify verify = open(next(create));
        // Reads the OTP from the SMS that TestSupport captured for this number, keeping only
        // digits.
        String otp = TestSupport.sms("9844444444").replaceAll("\\D", "");

        // Builds a wrong OTP that cannot match the real one: if the real OTP is 000000 it sends
        // 111111, otherwise 000000.
        type(verify, R.id.otp, "000000".equals(otp) ? "111111" : "000000");
        click(verify, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Invalid OTP"));

        type(verify, R.id.otp, otp);
        click(verify, R.id.submit_btn);
        Intent done = next(verify);
        assertEquals(CreateRemitter_Response.class.getName(), done.getComponent().getClassName());
        assertEquals("9844444444", done.getStringExtra("remittermobno"));
        // After verification the remitter record joins the first and last names into "Asha Rao",
        // has the limit 25000 and is marked verified Y.
        assertTrue(records("dmt_remitters").toString().contains("\"mobile\":\"9844444444\",\"name\":\"Asha Rao\",\"limit\":\"25000\",\"verified\":\"Y\""));
    }

    @Test
    public void pickBeneficiaryFillsTransferForm() throws Exception {
        // Starts SearchBeneficiary directly with the remitter sheet's extras, skipping the search
        // screen.
        SearchBeneficiary search = open(fromRemitterSheet());
        RecyclerView list = search.findViewById(R.id.recyclerView);
        idleUntil(() -> row(list, 0) != null);
        assertEquals("Sita Devi", text(row(list, 0), R.id.beneficiary_name));
        tap(list, 0);
        View sheet = sheet(search, Beneficiary_Modalsheet_Fragment.class);
        assertEquals("123456789012", text(sheet, R.id.acc_no));
        sheet.findViewById(R.id.submit_btn).performClick();

        DMT_MainActivity form = open(next(search));
        assertEquals("Ravi Kumar", text(form, R.id.remitter_name));
        assertEquals("Sita Devi", text(form, R.id.beneficiary_name));
        // Tapping the beneficiary area on the form goes back to selection and keeps the limit and
        // remitter name in the intent.
        click(form, R.id.benficiary_layout);
        Intent again = next(form);
        assertEquals("25000.00", again.getStringExtra("limit"));
        assertEquals("Ravi Kumar", again.getStringExtra("remittername"));
    }

    @Test
    public void addBeneficiaryReturnsToListWithRemitter() throws Exception {
        SearchBeneficiary search = open(fromRemitterSheet());
        // Adding a beneficiary is a menu item on the search list.
        shadowOf(search).clickMenuItem(R.id.add_benef);
        CreateBeneficiary create = open(next(search));
        fillBeneficiary(create, "Mohan", "50100012345678");
        click(create, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Beneficiary Added Successfully"));
        clickDialog("ok");

        // After the success dialog's ok, CreateBeneficiary returns to SearchBeneficiary with the
        // remitter's name and limit, so that screen can reload its list.
        Intent back = next(create);
        assertEquals(SearchBeneficiary.class.getName(), back.getComponent().getClassName());
        assertEquals("Ravi Kumar", back.getStringExtra("remittername"));
        assertEquals("25000.00", back.getStringExtra("limit"));
        // Bank index 2, chosen in fillBeneficiary, is saved as HDFC BANK.
        assertTrue(records("dmt_beneficiaries").toString().contains("\"name\":\"Mohan\",\"account\":\"50100012345678\",\"bank\":\"HDFC BANK\""));
    }

    @Test
    public void addBeneficiaryRefusesPlaceholderBank() throws Exception {
        // The from extra says the screen was reached from the remitter sheet.
        CreateBeneficiary create = open(dmt(CreateBeneficiary.class).putExtra("remitter_number", REMITTER).putExtra("from", "remitter_sheet"));
        fillBeneficiary(create, "Mohan", "50100012345678");
        ((Spinner) create.findViewById(R.id.bank_spinner)).setSelection(0);
        idleUntil(() -> !text(create, R.id.bank_ifsc).equals("HDFC0000001"));
        click(create, R.id.submit_btn);
        assertTrue(dialogText().contains("Please select valid Bank!"));
        // The count stays at the one seeded beneficiary, so nothing was saved.
        assertEquals(1, records("dmt_beneficiaries").size());
    }

    @Test
    public void verifyAccountNameThenAddBeneficiary() throws Exception {
        CreateBeneficiary create = open(dmt(CreateBeneficiary.class).putExtra("remitter_number", REMITTER).putExtra("from", "remitter_sheet"));
        // The typed name "M" is replaced by the name the account check returns, "Mohan Lal".
        // Unlike a plain add, this path ends on MoneyTransfer.
        fillBeneficiary(create, "M", "50100012345678");
        click(create, R.id.verify_btn);
        BeneficiaryVerify verify = open(next(create));
        assertEquals("Mohan Lal", text(verify, R.id.benef_name));
        click(verify, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Beneficiary Added Successfully"));
        clickDialog("ok");
        assertEquals(MoneyTransfer.class.getName(), next(verify).getComponent().getClassName());
        assertTrue(records("dmt_beneficiaries").toString().contains("\"name\":\"Mohan Lal\""));
    }

    @Test
    public void sendMoneyInPartsThenRepeat() throws Exception {
        DMT_MainActivity form = open(transferForm());
        // 6000 is sent in two parts, 5000 and 1000. The records grow from 1 seeded entry to 3, and
        // charges of 50 and 10 are taken along with the amount.
        type(form, R.id.amount, "6000");
        click(form, R.id.submit_btn);
        DMT_Confirmation confirm = open(next(form));
        assertEquals("6000", text(confirm, R.id.amount));

        // A wrong I-PIN gets a dialog and adds no transfer record; 6100 is this agent's I-PIN.
        type(confirm, R.id.ipin, "9999");
        click(confirm, R.id.submit_btn);
        assertTrue(dialogText().contains("Please enter Valid I-PIN!"));
        assertEquals(1, records("dmt_transfers").size());

        type(confirm, R.id.ipin, "6100");
        click(confirm, R.id.submit_btn);
        DMT_ResponseScreen result = open(next(confirm));
        assertEquals("success", text(result, R.id.status));
        assertEquals("1. Rs 5000", text(result, R.id.amount1));
        assertEquals("2. Rs 1000", text(result, R.id.amount2));
        assertTrue(text(result, R.id.response2).contains("Name: Sita Devi"));
        // Worked example: 20000 - 6000 - 50 - 10 = 13940.
        assertEquals(20000 - 6000 - 50 - 10, balance(AGENT), 0.001);
        assertEquals(3, records("dmt_transfers").size());

        click(result, R.id.repeat_btn);
        DMT_MainActivity again = open(next(result));
        // Repeat reopens the form with the same beneficiary 7001 and the full 6000 amount.
        assertEquals("7001", again.getIntent().getStringExtra("beneficiary_no"));
        assertEquals("6000", text(again, R.id.amount));
    }

    @Test
    public void retryAfterTimedOutTransferShowsAndRepeatsOnlyTheNewAttempt() throws Exception {
        DMT_MainActivity form = open(transferForm());
        // No amount is typed, so the form keeps the 1000 from the transferForm extras.
        click(form, R.id.submit_btn);
        DMT_Confirmation confirm = open(next(form));
        type(confirm, R.id.ipin, "6100");
        // While the server is unreachable, confirming sends the user to the transaction history;
        // closing the resource at the end of the try block restores the server.
        try (AutoCloseable down = TestSupport.serverUnreachable()) {
            click(confirm, R.id.submit_btn);
            assertEquals(DMT_TransactionHistory.class.getName(), next(confirm).getComponent().getClassName());
        }
        // The same confirmation screen is reused for the retry; the result lists only the single
        // 1000 part, and repeat carries only that amount.
        click(confirm, R.id.submit_btn);
        DMT_ResponseScreen result = open(next(confirm));
        assertEquals("1. Rs 1000", text(result, R.id.amount1));
        click(result, R.id.repeat_btn);
        assertEquals("1000", text(open(next(result)), R.id.amount));
    }

    @Test
    public void chargesShownAsTable() throws Exception {
        MoneyTransfer money = moneyTransfer();
        shadowOf(money).clickMenuItem(R.id.dmt_charges);
        DMT_Charges charges = open(next(money));
        RecyclerView list = charges.findViewById(R.id.recyclerView);
        idleUntil(() -> row(list, 1) != null);
        // Row 1 is the 1001 to 5000 slab, charged by percent.
        assertEquals("1001", text(row(list, 1), R.id.amount_from));
        assertEquals("5000", text(row(list, 1), R.id.amount_to));
        assertEquals("Percent", text(row(list, 1), R.id.margin_type));
    }

    @Test
    public void refundReportRaisesTicket() throws Exception {
        // The seeded refund DMT400101 is the first row.
        RecyclerView list = refunds();
        assertEquals("DMT400101", text(row(list, 0), R.id.transaction_id));
        tap(list, 0);
        idleUntil(() -> dialogText().contains("Ticket Raising"));
        clickDialog("Yes");
        // Confirming Yes on the ticket dialog raises a ticket for that row's transaction id and
        // stores one dmt_tickets record.
        idleUntil(() -> dialogText().contains("Ticket raised successfully for DMT400101"));
        assertEquals(1, records("dmt_tickets").size());
    }

    @Test
    public void refundStatusRequestThatFailsIsReported() throws Exception {
        RecyclerView list = refunds();
        try (AutoCloseable down = TestSupport.serverUnreachable()) {
            tap(list, 0);
            // If the status request fails, a toast is shown instead of the ticket dialog.
            idleUntil(() -> "Failed. Please Contact Admin".equals(TestSupport.toast()));
        }
    }

    @Test
    public void historyRowPrintsReceiptAndBooksTicket() throws Exception {
        DMT_MainActivity form = open(transferForm());
        type(form, R.id.amount, "500");
        // A 500 transfer is sent first, so the history shows it at row 0, above the seeded
        // DMT400101.
        send(form, "6100");

        MoneyTransfer money = moneyTransfer();
        click(money, R.id.transaction_history);
        DMT_TransactionHistory history = open(next(money));
        RecyclerView list = history.findViewById(R.id.recyclerView);
        idleUntil(() -> row(list, 1) != null);
        assertEquals("Success", text(row(list, 0), R.id.ticketstat));
        assertEquals("DMT400101", text(row(list, 1), R.id.transaction_id));

        tap(list, 0);
        View sheet = sheet(history, StatusModalsheet.class);
        String tid = text(sheet, R.id.ticket_id);
        assertEquals("Rs.500", text(sheet, R.id.amount));
        sheet.findViewById(R.id.print_layout).performClick();
        // The print action starts a chooser; the share intent sits inside it as EXTRA_INTENT and
        // carries the receipt text.
        Intent share = next(history).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Transaction ID: " + tid));

        // The ticket action raises a ticket for the same transaction id the sheet shows.
        sheet.findViewById(R.id.ticket_layout).performClick();
        idleUntil(() -> dialogText().contains("Ticket raised successfully for " + tid));
    }

    @Test
    public void neftIsProcessingAndLowBalanceFails() throws Exception {
        DMT_MainActivity form = open(transferForm());
        // 30000 is over the 25000 limit, so the field is cleared to an empty string.
        type(form, R.id.amount, "30000");
        assertEquals("", text(form, R.id.amount));
        // NEFT needs an IFSC code, so submitting without one shows a dialog.
        click(form, R.id.neft);
        type(form, R.id.amount, "1500");
        click(form, R.id.submit_btn);
        assertTrue(dialogText().contains("Please enter Valid IFSC Code!"));
        type(form, R.id.ifsc_code, "SBIN0001234");
        // A valid NEFT transfer comes back as processing rather than success.
        DMT_ResponseScreen result = open(send(form, "6100"));
        assertEquals("processing", text(result, R.id.status));

        // User 9800000004 has a balance of 5 and the I-PIN 5678; the 1000 transfer fails and the
        // balance stays at 5.
        TestSupport.signIn("9800000004");
        form = open(transferForm());
        result = open(send(form, "5678"));
        assertEquals("fail", text(result, R.id.status));
        assertEquals("Insufficient Balance", text(result, R.id.response1));
        assertEquals(5.0, balance("9800000004"), 0.001);
    }

    private static Intent dmt(Class<?> c) {
        // Every DMT screen in these tests gets the DMT2 name and URL, as the provider list passes
        // them.
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("dmt_url", URL).putExtra("dmt_name", "DMT2");
    }

    /** What Remitter_Modalsheet_Fragment hands SearchBeneficiary for the seeded remitter. */
    private static Intent fromRemitterSheet() {
        // The amount is empty here; transferForm is where 1000 is set.
        return dmt(SearchBeneficiary.class).putExtra("remitterno", REMITTER).putExtra("remittername", "Ravi Kumar")
                .putExtra("amount", "").putExtra("limit", "25000.00");
    }

    /** What Beneficiary_Modalsheet_Fragment hands DMT_MainActivity for the seeded beneficiary. */
    private static Intent transferForm() {
        // The amount 1000 is the form's starting value, used by tests that type no amount.
        return dmt(DMT_MainActivity.class).putExtra("remitter_name", "Ravi Kumar").putExtra("remitter_no", REMITTER)
                .putExtra("amount", "1000").putExtra("limit", "25000.00").putExtra("beneficiary_no", "7001")
                .putExtra("beneficiary_name", "Sita Devi").putExtra("benef_accno", "123456789012")
                .putExtra("benef_bank", "STATE BANK OF INDIA").putExtra("benefmobno", "9822222222");
    }

    private static MoneyTransfer moneyTransfer() throws Exception {
        MoneyTransfer money = open(dmt(MoneyTransfer.class));
        // Waits until the balance label has its rupee prefix, so later clicks act on a loaded
        // screen.
        idleUntil(() -> text(money, R.id.user_bal_main).startsWith("₹"));
        return money;
    }

    /** Opens the refund report from the money transfer menu; returns its list once the first row shows. */
    private static RecyclerView refunds() throws Exception {
        MoneyTransfer money = moneyTransfer();
        click(money, R.id.refund_report);
        DMT_RefundReport report = open(next(money));
        RecyclerView list = report.findViewById(R.id.recyclerView);
        idleUntil(() -> row(list, 0) != null);
        return list;
    }

    /** Submits the transfer form and confirms with the I-PIN; returns the activity the confirmation starts. */
    private static Intent send(DMT_MainActivity form, String ipin) throws Exception {
        click(form, R.id.submit_btn);
        DMT_Confirmation confirm = open(next(form));
        type(confirm, R.id.ipin, ipin);
        click(confirm, R.id.submit_btn);
        // Returns the intent without opening it, so callers can open it or check its class.
        return next(confirm);
    }

    private static void fillBeneficiary(CreateBeneficiary create, String name, String account) throws Exception {
        Spinner banks = create.findViewById(R.id.bank_spinner);
        // The bank list loads asynchronously; four entries means it has arrived.
        idleUntil(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 4);
        type(create, R.id.benef_mobno, "9855555555");
        type(create, R.id.first_name, name);
        banks.setSelection(2);
        // Selecting a bank fills its IFSC through a listener; the account number is typed only
        // after that has run.
        idleUntil(() -> text(create, R.id.bank_ifsc).equals("HDFC0000001"));
        type(create, R.id.acc_no, account);
    }
}
