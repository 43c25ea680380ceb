/*
 * Robolectric tests of the distributor's screens, driven through real activities against data that
 * TestSupport seeds and resets. setUp resets that data and signs in the distributor; fromHome
 * opens Distributor_home, taps a tile and opens the screen it starts, search narrows the retailer
 * list to one mobile number, and confirmation opens the add/less confirmation screen directly with
 * fixed extras. Tests check list rows and visibility, intents passed between screens, dialog and
 * toast texts, and balances read back after each move, including that refused moves leave both
 * balances unchanged and that a new move shows up in later histories.
 */
package com.quaberix.uvapay;

import static com.quaberix.uvapay.TestSupport.balance;
import static com.quaberix.uvapay.TestSupport.click;
import static com.quaberix.uvapay.TestSupport.clickDialog;
import static com.quaberix.uvapay.TestSupport.dialogText;
import static com.quaberix.uvapay.TestSupport.idleUntil;
import static com.quaberix.uvapay.TestSupport.next;
import static com.quaberix.uvapay.TestSupport.open;
import static com.quaberix.uvapay.TestSupport.row;
import static com.quaberix.uvapay.TestSupport.tap;
import static com.quaberix.uvapay.TestSupport.text;
import static com.quaberix.uvapay.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Distributor tools: retailers, their balance history, add/less balance, DSEs and payment reports against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DistributorTest {
    /**
     * The distributor, seeded with a balance of 25000.
     */
    static final String DIST = "9800000001";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn(DIST);
    }

    @Test
    public void viewRetailersSearchesByMobileAndShowsNoneFound() throws Exception {
        ViewRetailer view = fromHome(R.id.view_retailer);
        RecyclerView list = view.findViewById(R.id.recycler_view);
        // Waits for at least three retailers and a bound first row before reading.
        idleUntil(() -> list.getAdapter().getItemCount() >= 3 && row(list, 0) != null);
        assertEquals("View Retailer", view.getSupportActionBar().getTitle());

        search(view, "9800000002");
        // A full number leaves one row showing that retailer's name, number, INR balance and
        // status.
        assertEquals("RameshKumar", text(row(list, 0), R.id.title));
        assertEquals("9800000002", text(row(list, 0), R.id.retmobile));
        assertEquals("INR 1520.50", text(row(list, 0), R.id.amount));
        assertEquals("Active", text(row(list, 0), R.id.stat));

        // An unknown number empties the list, which swaps the list for the empty view.
        type(view, R.id.retailer_search_no, "9811111111");
        idleUntil(() -> view.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // Clearing the box brings the full list back.
        type(view, R.id.retailer_search_no, "");
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void distributorScreensSayWhenTheServerCannotBeReached() throws Exception {
        // Built before going offline so that only its submit runs without the server.
        AddLess_RetailerBalConfirmation confirm = confirmation("100236", "0", "250");
        // The server is unreachable only inside this block; closing the handle ends it.
        try (AutoCloseable offline = TestSupport.serverUnreachable()) {
            unreachable(() -> fromHome(R.id.view_retailer));
            unreachable(() -> fromHome(R.id.payment_history_layout));
            unreachable(() -> fromHome(R.id.retailer_bal_history));
            unreachable(() -> open(new Intent(RuntimeEnvironment.getApplication(), RetailerDetailView.class).putExtra("userid", "100235")));
            // The confirmation's submit is wrapped to fit the Callable shape; every step must
            // raise the same toast.
            unreachable(() -> { click(confirm, R.id.submit_btn); return confirm; });
        }
    }

    /** Runs the step and waits for the screen's own connection message. */
    private static void unreachable(java.util.concurrent.Callable<Activity> step) throws Exception {
        // Clearing toasts first ensures the toast checked was raised by this step.
        ShadowToast.reset();
        step.call();
        idleUntil(() -> "Unable to Connect Internet".equals(TestSupport.toast()));
    }

    @Test
    public void tappingRetailerShowsItsBalanceHistory() throws Exception {
        ViewRetailer view = fromHome(R.id.view_retailer);
        tap(search(view, "9800000003"), 0);
        Intent intent = next(view);
        assertEquals(RetailerDetailView.class.getName(), intent.getComponent().getClassName());
        // The detail screen is keyed by the retailer's user id, not the mobile number.
        assertEquals("100235", intent.getStringExtra("userid"));

        RetailerDetailView detail = open(intent);
        RecyclerView history = detail.findViewById(R.id.recycler_view);
        idleUntil(() -> row(history, 0) != null);
        // That retailer's history holds one seeded entry, a LESS of 200.00.
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals("2024-03-10 09:30:00", text(row(history, 0), R.id.title));
        assertEquals("LESS", text(row(history, 0), R.id.amount));
        assertEquals("INR 200.00", text(row(history, 0), R.id.stat));
    }

    @Test
    public void lessTakesBalanceBackFromRetailer() throws Exception {
        ViewRetailer view = fromHome(R.id.add_retailer_bal);
        tap(search(view, "9800000003"), 0);
        Intent intent = next(view);
        assertEquals("100235", intent.getStringExtra("userid"));
        assertEquals("SureshPatel", intent.getStringExtra("name"));

        AddLess_RetailerBal form = open(intent);
        // The form shows the retailer's current balance, 640.00.
        assertEquals("640.00", text(form, R.id.credit));
        // Selects the less mode before typing amount and remarks.
        click(form, R.id.lessamnt);
        type(form, R.id.amount, "140");
        type(form, R.id.remarks, "Cash back");
        click(form, R.id.submit_btn);
        AddLess_RetailerBalConfirmation confirm = open(next(form));
        // The confirmation echoes the amount as typed, without formatting.
        assertEquals("140", text(confirm, R.id.ret_amount));

        click(confirm, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Success..."));
        // 640 - 140 = 500 for the retailer; the message shows both sums as INR with two decimals.
        assertTrue(dialogText().contains("INR 140.00 taken back from Suresh Patel. Retailer balance INR 500.00"));
        clickDialog("ok");
        Intent home = next(confirm);
        assertEquals(Distributor_home.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to the home already in the stack instead of stacking another above the
        // form and confirmation.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(500.0, balance("9800000003"), 0.001);
        // The distributor gains what the retailer lost: 25000 + 140 = 25140.
        assertEquals(25140.0, balance(DIST), 0.001);
    }

    @Test
    public void viewDseListsTheDistributorsDses() throws Exception {
        // from=dse reuses the retailer list screen for DSEs, with its own title and no search box.
        ViewRetailer view = open(new Intent(RuntimeEnvironment.getApplication(), ViewRetailer.class).putExtra("from", "dse"));
        RecyclerView list = view.findViewById(R.id.recycler_view);
        idleUntil(() -> row(list, 1) != null);
        assertEquals("View DSE", view.getSupportActionBar().getTitle());
        assertEquals(View.GONE, view.findViewById(R.id.search_layout).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Vikram Singh", text(row(list, 0), R.id.title));
        assertEquals("INR 1200.00", text(row(list, 0), R.id.amount));
        // DSE rows hide the arrow and open nothing when tapped.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.arrow1).getVisibility());
        tap(list, 0);
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void paymentLogShowsReceiptsAndMovesNewestFirst() throws Exception {
        DistPaymentHistory log = fromHome(R.id.payment_history_layout);
        RecyclerView list = log.findViewById(R.id.recycler_view);
        // Four seeded entries, with row 0 a LESS of 200.
        idleUntil(() -> list.getAdapter().getItemCount() == 4 && row(list, 1) != null);
        View last = row(list, 0);
        assertEquals("LESS", text(last, R.id.mode));
        assertEquals("INR 200.00", text(last, R.id.crdt));
        // Row 1 is a received payment with its detail text.
        View receipt = row(list, 1);
        assertEquals("2024-03-09 16:40:00", text(receipt, R.id.date));
        assertEquals("RECV", text(receipt, R.id.mode));
        assertEquals("INR 8000.00", text(receipt, R.id.crdt));
        assertEquals("Cash deposit", text(receipt, R.id.detail));
    }

    @Test
    public void retailerPaymentReportListsMoves() throws Exception {
        DistRetailerPaymentHistory report = fromHome(R.id.retailer_bal_history);
        RecyclerView list = report.findViewById(R.id.recycler_view);
        idleUntil(() -> row(list, 1) != null);
        // Two seeded moves; row 1 is an ADD of 1500.00.
        assertEquals(2, list.getAdapter().getItemCount());
        View r = row(list, 1);
        assertEquals("2024-03-02 11:00:00", text(r, R.id.txt_distr));
        assertEquals("9800000002", text(r, R.id.shw_distr));
        assertEquals("ADD", text(r, R.id.txt_name));
        assertEquals("INR 1500.00", text(r, R.id.shw_name));
        assertEquals("Opening float", text(r, R.id.txt_cr));
    }

    @Test
    public void balanceFormChecksAndServerRefusals() throws Exception {
        // Opened directly with a balance of 5.00, so the less case below has too little to take.
        AddLess_RetailerBal form = open(new Intent(RuntimeEnvironment.getApplication(), AddLess_RetailerBal.class)
                .putExtra("userid", "100236").putExtra("mobile", "9800000004").putExtra("name", "MeenaShah").putExtra("credit", "INR 5.00"));
        // An empty amount is refused first, then an amount without remarks; neither opens the
        // confirmation.
        click(form, R.id.submit_btn);
        assertTrue(dialogText().contains("Please Enter the Valid Amount"));
        type(form, R.id.amount, "50");
        click(form, R.id.submit_btn);
        assertTrue(dialogText().contains("Please Enter the some comments"));
        assertNull(shadowOf(form).getNextStartedActivity());

        // With this mode, 50 against the retailer's 5.00 is refused and no screen follows.
        AddLess_RetailerBalConfirmation less = confirmation("100236", "1", "50");
        click(less, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Oops..."));
        assertTrue(dialogText().contains("Retailer balance is less than INR 50.00"));
        assertNull(shadowOf(less).getNextStartedActivity());

        // 30000 exceeds the distributor's 25000, so the add is refused.
        AddLess_RetailerBalConfirmation add = confirmation("100236", "0", "30000");
        click(add, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Insufficient Balance"));
        // Both refusals leave the balances as seeded.
        assertEquals(5.0, balance("9800000004"), 0.001);
        assertEquals(25000.0, balance(DIST), 0.001);
    }

    @Test
    public void historiesReadBackANewMove() throws Exception {
        // The retailer starts with an empty history.
        RetailerDetailView before = open(new Intent(RuntimeEnvironment.getApplication(), RetailerDetailView.class).putExtra("userid", "100236"));
        idleUntil(() -> before.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        AddLess_RetailerBalConfirmation add = confirmation("100236", "0", "250");
        click(add, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Success..."));

        RetailerDetailView detail = open(new Intent(RuntimeEnvironment.getApplication(), RetailerDetailView.class).putExtra("userid", "100236"));
        RecyclerView history = detail.findViewById(R.id.recycler_view);
        idleUntil(() -> row(history, 0) != null);
        assertEquals("ADD", text(row(history, 0), R.id.amount));
        assertEquals("INR 250.00", text(row(history, 0), R.id.stat));

        DistRetailerPaymentHistory report = open(new Intent(RuntimeEnvironment.getApplication(), DistRetailerPaymentHistory.class));
        RecyclerView moves = report.findViewById(R.id.recycler_view);
        // The report grows from two moves to three, with the new one in row 0 carrying its
        // remarks.
        idleUntil(() -> moves.getAdapter().getItemCount() == 3 && row(moves, 0) != null);
        assertEquals("9800000004", text(row(moves, 0), R.id.shw_distr));
        assertEquals("Top up", text(row(moves, 0), R.id.txt_cr));
    }

    /** Types a full mobile number in the retailer search box; returns the list once it shows only that retailer. */
    private static RecyclerView search(ViewRetailer view, String mobile) throws Exception {
        RecyclerView list = view.findViewById(R.id.recycler_view);
        // Waits for the full list first so the search filters loaded data rather than an empty
        // adapter.
        idleUntil(() -> row(list, 0) != null);
        type(view, R.id.retailer_search_no, mobile);
        // Waiting for exactly one row with that number avoids reading a stale row before the
        // filter applies.
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && row(list, 0) != null && text(row(list, 0), R.id.retmobile).equals(mobile));
        return list;
    }

    private static AddLess_RetailerBalConfirmation confirmation(String retailer, String mode, String amount) throws Exception {
        // Every confirmation uses the same name, credit of 5.00 and remarks; only user id, amount
        // and mode vary.
        return open(new Intent(RuntimeEnvironment.getApplication(), AddLess_RetailerBalConfirmation.class)
                .putExtra("userid", retailer).putExtra("name", "MeenaShah").putExtra("credit", "5.00")
                .putExtra("remarks", "Top up").putExtra("amount", amount).putExtra("mode", mode));
    }

    /** Opens the distributor's home, taps one of its tiles and opens the screen it starts. */
    private static <T extends Activity> T fromHome(int tile) throws Exception {
        // setup() takes the activity through create, start and resume before the tap.
        Distributor_home home = Robolectric.buildActivity(Distributor_home.class).setup().get();
        click(home, tile);
        return open(next(home));
    }
}
