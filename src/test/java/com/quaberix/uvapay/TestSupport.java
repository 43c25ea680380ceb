package com.quaberix.uvapay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers for Robolectric tests that drive the app against the stand-in server (stubs/server). */
public final class TestSupport {
    private static boolean serverUp;

    /** Runs the main looper until cond holds (background replies arrive meanwhile); fails after 30 s. */
    public static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 30 s");
        }
    }

    /** GET http://standin.test + pathAndQuery through the proxy (waiting for the server once); returns the body. */
    public static String standIn(String pathAndQuery) throws Exception {
        int port = Integer.getInteger("standin.port", 18443);
        for (long end = System.currentTimeMillis() + 30_000; !serverUp; Thread.sleep(200)) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 1000);
                serverUp = true;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw new AssertionError("stand-in server not up on " + port);
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://standin.test" + pathAndQuery).openConnection();
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code < 400) return body;
            throw new AssertionError(pathAndQuery + " -> " + code + " " + body);
        }
    }

    /** Points the proxy at a closed port, so that every call fails, until the returned handle is closed. */
    public static AutoCloseable serverUnreachable() throws IOException {
        for (Retrofit api : new Retrofit[]{ApiClient.getClient(), ApiClient.getClient1(), ApiClient.getLoadNodeUrl(),
                ApiClient.getLoadUrl(), ApiClient.getUPIUrl()}) {
            ((OkHttpClient) api.callFactory()).connectionPool().evictAll(); // a kept-alive connection would bypass the proxy change
        }
        String port = System.getProperty("https.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
            System.setProperty("https.proxyPort", "" + closed.getLocalPort());
        }
        return () -> {
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyPort", port);
        };
    }

    /** Puts the stand-in back to its seed data. */
    public static void reset() throws Exception { standIn("/_standin/reset"); }

    /** The last SMS the server sent to the number ("" if none). */
    public static String sms(String mobile) throws Exception { return standIn("/_standin/sms?mobile=" + mobile); }

    /** The server's record of a user: mobile, password, mpin, type, name, uid, parent, session, balance, extra. */
    public static JsonObject user(String mobile) throws Exception {
        return JsonParser.parseString(standIn("/_standin/user?mobile=" + mobile)).getAsJsonObject();
    }

    /** The user's wallet balance on the server. */
    public static double balance(String mobile) throws Exception { return user(mobile).get("balance").getAsDouble(); }

    /** The server's records of one kind (e.g. "loads", "aeps_transactions"), oldest first. */
    public static JsonArray records(String kind) throws Exception {
        return JsonParser.parseString(standIn("/_standin/records?kind=" + kind)).getAsJsonArray();
    }

    /** The app's preferences, where LoginSecond keeps the session. */
    public static SharedPreferences prefs() { return RuntimeEnvironment.getApplication().getSharedPreferences("myAppPrefs", 0); }

    /** Stores what LoginSecond stores after a successful login of that user, so a test can start at a home screen. */
    public static void signIn(String mobile) throws Exception {
        JsonObject u = user(mobile);
        prefs().edit()
                .putBoolean("firstRun", false)
                .putString("usermail", mobile)
                .putString("useruniqueid", u.get("uid").getAsString())
                .putString("username", u.get("name").getAsString().split(" ")[0])
                .putString("cust_type", u.get("type").getAsString())
                .putString("usermobno", mobile)
                .putString("m_pin", u.get("mpin").getAsString())
                .putString("usersessionkey", u.get("session").getAsString())
                .commit();
    }

    /** Grants the app these runtime permissions. */
    public static void grant(String... permissions) { shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions); }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Creates, starts and resumes the activity, then runs the main looper 100 ms on. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return a;
    }

    /** start(type, intent) with a plain intent for type. */
    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity a starts, once the stand-in has answered. */
    public static Intent next(Activity a) throws Exception {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The activity that from has already started (no waiting), checked to be of type, then created with start(type, intent). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return start(type, i);
    }

    /** The view of the bottom sheet (or other fragment) of that type, once it shows. */
    public static View sheet(AppCompatActivity a, Class<? extends Fragment> type) throws Exception {
        View[] found = new View[1];
        idleUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && f.isAdded()) found[0] = f.getView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The row view at that adapter position, or null while it is not laid out. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** A finger tap (down, up) on a row, as the app's touch-based row click listeners receive it. */
    public static void tap(RecyclerView list, int position) throws Exception {
        View v = row(list, position);
        float x = v.getLeft() + v.getWidth() / 2f;
        float y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> true);
    }

    /** The text of the TextView with that id in the activity. */
    public static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** The text of the TextView with that id in the view (e.g. a row or sheet). */
    public static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** Sets the text of the TextView (or EditText) with that id. */
    public static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    /** Clicks the view with that id. */
    public static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    /** The text of the latest toast (null if none). */
    public static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /** The visible texts (title, message, buttons) of the latest dialog, one per line; "" if none. */
    public static String dialogText() {
        StringBuilder sb = new StringBuilder();
        dialogTexts().forEach(t -> sb.append(t.getText()).append('\n'));
        return sb.toString();
    }

    /** Clicks the view of the latest dialog whose text is buttonText (ignoring case), e.g. "ok". */
    public static void clickDialog(String buttonText) {
        for (TextView t : dialogTexts()) {
            if (t.getText().toString().equalsIgnoreCase(buttonText) && t.performClick()) return;
        }
        throw new AssertionError("no '" + buttonText + "' in dialog: " + dialogText());
    }

    private static List<TextView> dialogTexts() {
        List<TextView> found = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null) collect(d.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View v, List<TextView> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) found.add((TextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), found);
    }
}
