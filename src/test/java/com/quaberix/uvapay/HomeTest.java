/*
 * Robolectric tests of the retailer and distributor home screens. Each test resets shared state
 * and then signs in its own user. The seeded users are a distributor with a balance of 25000, a
 * retailer with 1520.50 and a user with 5. Tests build the activity, wait with idleUntil for loads
 * that finish later, click tiles and check the next started activity or dialog. Helpers send a
 * back key press, start a pull-to-refresh through reflection and read the stored push token.
 */
package com.quaberix.uvapay;

import static com.quaberix.uvapay.TestSupport.click;
import static com.quaberix.uvapay.TestSupport.clickDialog;
import static com.quaberix.uvapay.TestSupport.dialogText;
import static com.quaberix.uvapay.TestSupport.idleUntil;
import static com.quaberix.uvapay.TestSupport.prefs;
import static com.quaberix.uvapay.TestSupport.records;
import static com.quaberix.uvapay.TestSupport.text;
import static com.quaberix.uvapay.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.widget.TextView;

import com.quaberix.uvapay.services.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The retailer and distributor homes: balance, ticker, tiles, push registration, logout and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * POOR's balance of 5 is what triggers the minimum-balance toast.
     */
    static final String DIST = "9800000001", RET = "9800000002", POOR = "9800000004";

    @Before
    public void setUp() throws Exception {
        // No sign-in here, because each test picks the user its home needs.
        TestSupport.reset();
    }

    @Test
    public void retailerHomeShowsBalanceTickerRegistersPushTokenAndOpensTiles() throws Exception {
        TestSupport.signIn(RET);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("push-token-1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> text(home, R.id.user_bal_main).equals("\u20B9 1520.50"));
        assertEquals("Welcome Ramesh", text(home, R.id.user_name));
        assertEquals(RET, text(home, R.id.user_id_main));
        // The ticker shows the message of the first ticker record.
        String ticker = records("ticker").get(0).getAsJsonObject().get("message").getAsString();
        idleUntil(() -> text(home, R.id.ticker_msg).equals(ticker));
        idleUntil(() -> "push-token-1".equals(fcmToken(RET)));

        ((TextView) home.findViewById(R.id.user_bal_main)).setText("");
        swipe(home);
        idleUntil(() -> text(home, R.id.user_bal_main).equals("\u20B9 1520.50"));

        Object[][] tiles = {{R.id.money_transfer, DMT_Options.class}, {R.id.mobile_recharge, MobileRecharge.class},
                {R.id.tv_layout, TvRecharge.class}, {R.id.bbps_layout, BBPS_MainActivity.class},
                {R.id.aeps, AEPS_HomeScreen.class}, {R.id.apply_loan, AepsLoanDocuments.class}};
        // Each getNextStartedActivity call removes the intent it returns, so every loop pass sees
        // only the activity its own click started.
        for (Object[] t : tiles) {
            click(home, (Integer) t[0]);
            Intent i = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) t[1]).getName(), i.getComponent().getClassName());
        }
        assertEquals("1", ApiClient.DMT_MENU);
        click(home, R.id.add_balance);
        // Add balance and mpos open dialogs rather than activities.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CreateLoadPopup);
        click(home, R.id.mpos);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HistoryPopup);

        shadowOf(home).clickMenuItem(R.id.logout);
        assertTrue(dialogText().contains("Logout App?"));
        clickDialog("Yes");
        assertTrue(home.isFinishing());
        // Logging out removes the useruniqueid preference.
        assertNull(prefs().getString("useruniqueid", null));
    }

    @Test
    public void retailerTilesSayMinimumBalanceAtTenOrLess() throws Exception {
        TestSupport.signIn(POOR);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> text(home, R.id.user_bal_main).equals("\u20B9 5.00"));
        // With a balance of 5, each of these four tiles shows the toast and starts nothing.
        for (int tile : new int[]{R.id.money_transfer, R.id.mobile_recharge, R.id.tv_layout, R.id.bbps_layout}) {
            click(home, tile);
            assertEquals("Minimum Balance Not Available", toast());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void distributorHomeShowsBalanceOpensTilesAndLogsOut() throws Exception {
        TestSupport.signIn(DIST);
        Distributor_home home = Robolectric.buildActivity(Distributor_home.class).setup().get();
        idleUntil(() -> text(home, R.id.user_bal_main).equals("\u20B9 25000.00"));
        assertEquals(DIST, text(home, R.id.user_id_main));

        // The third element is the expected from extra; null means the intent has no such extra.
        Object[][] tiles = {{R.id.view_retailer, ViewRetailer.class, "retailer"},
                {R.id.add_retailer_bal, ViewRetailer.class, "add_retailer_bal"},
                {R.id.payment_history_layout, DistPaymentHistory.class, null},
                {R.id.retailer_bal_history, DistRetailerPaymentHistory.class, null},
                {R.id.aeps, AEPS_HomeScreen.class, "Dist"}};
        for (Object[] t : tiles) {
            click(home, (Integer) t[0]);
            Intent i = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) t[1]).getName(), i.getComponent().getClassName());
            assertEquals(t[2], i.getStringExtra("from"));
        }
        click(home, R.id.add_balance);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CreateLoadPopup);

        shadowOf(home).clickMenuItem(R.id.logout);
        clickDialog("Yes");
        assertTrue(home.isFinishing());
        assertNull(prefs().getString("useruniqueid", null));
    }

    @Test
    public void backOnEitherHomeAsksAndStaysUntilConfirmed() throws Exception {
        TestSupport.signIn(DIST);
        // The same DIST sign-in is used for both home classes.
        for (Class<? extends Activity> type : new Class[]{MainActivity.class, Distributor_home.class}) {
            Activity home = Robolectric.buildActivity(type).setup().get();
            back(home);
            assertTrue(dialogText().contains("Quit App?"));
            // Back only shows the dialog; choosing No leaves the activity open.
            assertFalse(home.isFinishing());
            clickDialog("No");
            assertFalse(home.isFinishing());
            back(home);
            clickDialog("Yes");
            assertTrue(home.isFinishing());
        }
    }

    private static void back(Activity a) throws Exception {
        // Sends both the down and up key events, as a real key press would.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleUntil(() -> true);
    }

    /** A pull-down on the home, as SwipeRefreshLayout reports it to its listener. */
    private static void swipe(Activity a) throws Exception {
        // Reads the private listener field and calls onRefresh directly. getDeclaredField throws
        // NoSuchFieldException if SwipeRefreshLayout has no field by that name.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swipe_container))).onRefresh();
    }

    /** The push token the stand-in holds for the user ("" if none). */
    private static String fcmToken(String mobile) {
        try {
            com.google.gson.JsonObject extra = TestSupport.user(mobile).getAsJsonObject("extra");
            return extra.has("fcm_token") ? extra.get("fcm_token").getAsString() : "";
        } catch (Exception e) {
            // Wraps any failure in AssertionError, so the method needs no throws clause and a
            // failure still fails the test.
            throw new AssertionError(e);
        }
    }
}
