/*
 * Robolectric tests that drive the retailer app's wallet-refill screens and its two history
 * reports through their views, then check dialogs, started intents and the balances TestSupport
 * keeps. setUp resets TestSupport and signs in AGENT before each test, so every balance starts
 * from the same seeded state. The report tests share january, which opens a report through
 * HistoryPopup and waits for its empty first view. january then widens the date range with pick
 * and waits until rows has laid out two rows.
 */
package com.quaberix.uvapay;

import static com.quaberix.uvapay.TestSupport.balance;
import static com.quaberix.uvapay.TestSupport.click;
import static com.quaberix.uvapay.TestSupport.dialogText;
import static com.quaberix.uvapay.TestSupport.idleUntil;
import static com.quaberix.uvapay.TestSupport.next;
import static com.quaberix.uvapay.TestSupport.start;
import static com.quaberix.uvapay.TestSupport.text;
import static com.quaberix.uvapay.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Wallet refills, the ledger and the transaction report against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletReportTest {
    /** A retailer whose seeded history lies in January 2024. */
    static final String AGENT = "9800000003";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn(AGENT);
    }

    /**
     * A RecyclerView only attaches row views during layout, so this helper measures and lays out
     * the list itself at a fixed 1080 by 4000 pixel size on every call. getChildCount then counts
     * the rows that fit, which is enough for the two-row histories used here.
     */
    static RecyclerView rows(android.app.Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** Taps the date button, picks that day in the picker it opens and confirms with OK. */
    static void pick(android.app.Activity a, int button, int year, int month, int day) throws Exception {
        // The picker appears as a fragment after the click, so waiting on its tag avoids reading
        // it before the fragment transaction has run.
        click(a, button);
        idleUntil(() -> a.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        DatePickerDialog dpd = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The month is zero-based, as in java.util.Calendar, so the callers' 0 selects the first
        // month of the year.
        dpd.onDayOfMonthSelected(year, month, day);
        // The OK view is taken from the dialog's own view tree and clicked only after the day has
        // been set, so the day confirmed is the one just selected.
        dpd.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    /** Opens a report from the history popup, empty for today, then picks 1 January 2024 as FROM DATE and waits for its two rows. */
    private static <T extends BaseActivity> T january(int tile, Class<T> type) throws Exception {
        // The popup needs a host activity; Recharge_MainActivity serves as that host and as the
        // activity whose started report intent next fetches.
        Recharge_MainActivity host = start(Recharge_MainActivity.class);
        HistoryPopup popup = new HistoryPopup(host);
        popup.show();
        popup.findViewById(tile).performClick();
        T a = next(host, type);
        // Waiting for the empty view first lets the initial load finish before the range changes,
        // so the later row wait sees rows from the new range and not from the first load.
        idleUntil(() -> a.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        pick(a, R.id.from_date, 2024, 0, 1);
        // The condition calls rows on each check, which lays the list out again, so newly
        // delivered rows get counted.
        idleUntil(() -> rows(a).getChildCount() == 2);
        return a;
    }

    @Test
    public void udioWalletRefillUsesTheCustomerSession() throws Exception {
        WalletMain menu = start(WalletMain.class);
        // The Bookmyshow tile is tapped first, and its intent is read with getNextStartedActivity,
        // which also removes it from the queue; the later next call therefore gets the UDIO intent
        // and not this one.
        click(menu, R.id.bookmyshow_layout);
        idleUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals("Bookmyshow", shadowOf(menu).getNextStartedActivity().getStringExtra("section"));
        click(menu, R.id.udio_layout);
        idleUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        UDIO_Wallet a = next(menu, UDIO_Wallet.class);
        assertEquals("UDIO Wallet Recharge", a.getSupportActionBar().getTitle().toString());
        type(a, R.id.mobno, "9822233344");
        type(a, R.id.amount, "200");
        click(a, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("recharged with Rs 200.00"));
        // 440.00 is the balance after the 200 refill; the Mobikwik test ends at 490.00 after a 150
        // refill, so both start from 640.00 after reset.
        assertEquals(440.00, balance(AGENT), 0.001);
    }

    @Test
    public void udioWalletOpensForACustomerWithoutEmailAndKeepsTheReplyOutOfTheLog() throws Exception {
        // A different account is signed in for this test only, so the final balance check reads
        // this account and not AGENT.
        TestSupport.signIn("9800000620");
        WalletMain menu = start(WalletMain.class);
        click(menu, R.id.udio_layout);
        idleUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        UDIO_Wallet a = next(menu, UDIO_Wallet.class);
        // The session id handed to the screen is read back so that every line logged under the
        // Udio Wallet tag can be checked for it.
        String session = a.getIntent().getStringExtra("SessionID");
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Udio Wallet")) assertFalse(log.msg.contains(session));
        type(a, R.id.mobno, "9822233344");
        type(a, R.id.amount, "100");
        click(a, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("recharged with Rs 100.00"));
        // 800.00 after the 100 refill means this account held 900.00 before the refill.
        assertEquals(800.00, balance("9800000620"), 0.001);
    }

    @Test
    public void mobikwikWalletRefillFromTheWalletMenu() throws Exception {
        WalletMain menu = start(WalletMain.class);
        click(menu, R.id.mobiwik_layout);
        MobiwikWallet a = next(menu, MobiwikWallet.class);
        type(a, R.id.mobno, "9822233344");
        type(a, R.id.amount, "700");
        click(a, R.id.submit_btn);
        // The 700 attempt is refused because it is above AGENT's 640.00; the same screen is then
        // reused with 150, which fits.
        idleUntil(() -> dialogText().contains("Insufficient balance"));
        type(a, R.id.amount, "150");
        click(a, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Mobikwik wallet of 9822233344 recharged"));
        assertEquals(490.00, balance(AGENT), 0.001);
        // Confirming the success dialog is what finishes the refill screen, which the next
        // assertion checks.
        TestSupport.clickDialog("ok");
        assertTrue(a.isFinishing());
    }

    @Test
    public void ledgerListsTheRecordedTransactionsOfTheDateRange() throws Exception {
        LedgerReport a = january(R.id.ledger_layout, LedgerReport.class);
        View first = rows(a).getChildAt(0);
        // The first ledger row carries the transaction id in its title, the signed amount in
        // add_credit and the running balance after that entry.
        assertTrue(text(first, R.id.title).contains("TID400101"));
        assertEquals("-199.00", text(first, R.id.add_credit));
        assertEquals("840.00", text(first, R.id.balance));
        // Setting a TO DATE of day 5 of the same month leaves no rows in range, so the list is set
        // to GONE and the empty view is shown instead.
        pick(a, R.id.to_date, 2024, 0, 5);
        idleUntil(() -> a.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void transactionReportShowsRowsPrintsAReceiptAndRaisesATicket() throws Exception {
        Report_History a = january(R.id.transaction_layout, Report_History.class);
        // Index 0 of the transaction report holds TID400102, the newest of the two rows in range.
        View newest = rows(a).getChildAt(0);
        assertEquals("TID400102", text(newest, R.id.trans_id));
        assertEquals("1012345678", text(newest, R.id.number));
        // This row has no bank, so its bank_name view is hidden.
        assertEquals(View.GONE, newest.findViewById(R.id.bank_name).getVisibility());

        newest.findViewById(R.id.print_receipt).performClick();
        // Printing starts a chooser; the receipt text sits in the target intent wrapped under
        // EXTRA_INTENT, not on the chooser itself.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        String receipt = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(receipt.contains("Transaction ID: TID400102") && receipt.contains("Amount: Rs 200.00"));

        // Tapping the remitter area first asks for confirmation in a Ticket Raising dialog, and
        // only the Yes answer sends the ticket.
        newest.findViewById(R.id.remitter_layout).performClick();
        assertTrue(dialogText().contains("Ticket Raising"));
        TestSupport.clickDialog("Yes");
        idleUntil(() -> dialogText().contains("Ticket raised successfully for TID400102"));
    }
}
