package com.quaberix.uvapay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    public static void reset() throws Exception { standIn("/_standin/reset"); }

    /** The last SMS the server sent to the number ("" if none). */
    public static String sms(String mobile) throws Exception { return standIn("/_standin/sms?mobile=" + mobile); }

    /** The server's record of a user: mobile, password, mpin, type, name, uid, parent, session, balance, extra. */
    public static JsonObject user(String mobile) throws Exception {
        return JsonParser.parseString(standIn("/_standin/user?mobile=" + mobile)).getAsJsonObject();
    }

    /** Stores what LoginSecond stores after a successful login of that user, so a test can start at a home screen. */
    public static void signIn(String mobile) throws Exception {
        JsonObject u = user(mobile);
        RuntimeEnvironment.getApplication().getSharedPreferences("myAppPrefs", 0).edit()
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

    public static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }
    public static void click(Activity a, int id) { a.findViewById(id).performClick(); }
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
