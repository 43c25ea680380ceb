/*
 * Robolectric tests that walk the app's login, MPIN unlock, forgot-password and sign-up screens by
 * typing into views and clicking them through TestSupport. Each test then checks the next activity
 * started, the dialog or toast shown, the saved preferences and the server's own records. Every
 * test starts from setUp, which resets the local test server to its seed users. That keeps one
 * test's password change, new account or texted code from reaching another. The private helpers
 * open step two directly, fill the sign-up form, pull codes out of texted messages and run the
 * refused-then-accepted OTP sequence.
 */
package com.quaberix.uvapay;

import static com.quaberix.uvapay.TestSupport.click;
import static com.quaberix.uvapay.TestSupport.clickDialog;
import static com.quaberix.uvapay.TestSupport.dialogText;
import static com.quaberix.uvapay.TestSupport.grant;
import static com.quaberix.uvapay.TestSupport.idleUntil;
import static com.quaberix.uvapay.TestSupport.next;
import static com.quaberix.uvapay.TestSupport.open;
import static com.quaberix.uvapay.TestSupport.prefs;
import static com.quaberix.uvapay.TestSupport.sms;
import static com.quaberix.uvapay.TestSupport.text;
import static com.quaberix.uvapay.TestSupport.toast;
import static com.quaberix.uvapay.TestSupport.type;
import static com.quaberix.uvapay.TestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Login (both steps), resend MPIN, quick unlock, forgot password and sign up, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * DIST and RET are seeded users whose server records the tests read with user(); NEW has no
     * account until a sign-up test registers it.
     */
    static final String DIST = "9800000001", RET = "9800000002", NEW = "9800000099";

    /**
     * Resetting first matters because tests change server state, such as the forgot-password test
     * replacing RET's password; the permissions are granted before any activity is built.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        grant(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    @Test
    public void appStartsAtLoginWhichAsksForMobileAndTerms() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, so this checks that the manifest
        // makes Login the entry activity.
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, launch).setup().get();

        // With nothing typed, the mobile check fires first; only once a number is present is the
        // unticked terms box reported. Both messages appear without waiting on the looper, and no
        // activity is started.
        click(login, R.id.submit_btn);
        assertTrue(dialogText().contains("Please enter Mobile Number!"));
        type(login, R.id.mobno, RET);
        click(login, R.id.submit_btn);
        assertTrue(dialogText().contains("Please Agree Terms & Conditions!"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginStepOneOpensStepTwoAndRefusesUnknownNumber() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.checkBox);
        type(login, R.id.mobno, "9811111111");
        click(login, R.id.submit_btn);
        // The unknown number is refused by the server, so the toast appears only after the reply;
        // idleUntil keeps running the main looper until then.
        idleUntil(() -> "Invalid Credentials".equals(toast()));

        // The same screen is reused: RET is accepted, and the intent carries it to step two as the
        // "mobilenumber" extra.
        type(login, R.id.mobno, RET);
        click(login, R.id.submit_btn);
        Intent i = next(login);
        assertEquals(LoginSecond.class.getName(), i.getComponent().getClassName());
        assertEquals(RET, i.getStringExtra("mobilenumber"));
    }

    @Test
    public void loginStepTwoSavesSessionAndOpensHomeOfUserType() throws Exception {
        // Each row holds mobile, password, MPIN, expected unique id and expected home activity, so
        // one loop checks that both users reach their own home screen.
        String[][] cases = {{RET, "ret1234", "1234", "100234", MainActivity.class.getName()},
                {DIST, "dist1234", "1111", "100500", Distributor_home.class.getName()}};
        SharedPreferences p = prefs();
        for (String[] c : cases) {
            // Clearing the prefs on each pass makes the wait on "usersessionkey" below see this
            // login's write, not the one left by the previous row.
            p.edit().clear().commit();
            LoginSecond second = loginSecond(c[0]);
            type(second, R.id.name, c[1]);
            type(second, R.id.mpin, c[2]);
            click(second, R.id.submit_btn);
            assertEquals(c[4], next(second).getComponent().getClassName());
            idleUntil(() -> p.contains("usersessionkey"));
            // The stored session must equal the session the server holds for that user, and the
            // MPIN, unique id and mobile must match the row.
            assertEquals(user(c[0]).get("session").getAsString(), p.getString("usersessionkey", null));
            assertEquals(c[2], p.getString("m_pin", null));
            assertEquals(c[3], p.getString("useruniqueid", null));
            assertEquals(c[0], p.getString("usermobno", null));
        }
    }

    @Test
    public void loginTravelsOverTlsWithPlainHttpClosed() throws Exception {
        // The current proxy port is saved so the finally block can put it back for later tests.
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 gets a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so any plain HTTP request through the proxy is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        // Both login steps must still reach their next screens, which shows their requests do not
        // go through the plain HTTP proxy; the HTTPS proxy port is left untouched.
        try {
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            click(login, R.id.checkBox);
            type(login, R.id.mobno, RET);
            click(login, R.id.submit_btn);
            assertEquals(LoginSecond.class.getName(), next(login).getComponent().getClassName());
            LoginSecond second = loginSecond(RET);
            type(second, R.id.name, "ret1234");
            type(second, R.id.mpin, "1234");
            click(second, R.id.submit_btn);
            assertEquals(MainActivity.class.getName(), next(second).getComponent().getClassName());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void loginStepTwoRefusesMissingOrWrongPasswordAndMpin() throws Exception {
        LoginSecond second = loginSecond(RET);
        // With both fields empty the password check fires first; filling the password alone then
        // brings up the MPIN check, and neither needs a server reply.
        click(second, R.id.submit_btn);
        assertTrue(dialogText().contains("Please enter valid Password!"));
        type(second, R.id.name, "ret1234");
        click(second, R.id.submit_btn);
        assertTrue(dialogText().contains("Please enter valid MPIN!"));

        // A wrong password with the right MPIN, then the right password with a wrong MPIN, each
        // fail on the server with a different toast.
        type(second, R.id.name, "wrong");
        type(second, R.id.mpin, "1234");
        click(second, R.id.submit_btn);
        idleUntil(() -> "Login Failed".equals(toast()));

        type(second, R.id.name, "ret1234");
        type(second, R.id.mpin, "4321");
        click(second, R.id.submit_btn);
        idleUntil(() -> "M-PIN Validation Failed".equals(toast()));
        // After both failures no MPIN is stored and step two has opened nothing.
        assertNull(prefs().getString("m_pin", null));
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void resendMpinShowsServersAnswerAndTextsTheMpin() throws Exception {
        LoginSecond second = loginSecond(RET);
        // The toast echoes the server's reply, and sms() returns the last text sent to RET, which
        // must contain RET's MPIN 1234.
        click(second, R.id.mpin_resend);
        idleUntil(() -> "MPIN sent to your registered mobile number".equals(toast()));
        assertTrue(sms(RET).contains("1234"));
    }

    @Test
    public void quickUnlockWithStoredMpinOpensHomeAndLogoutReturnsToLogin() throws Exception {
        // Each row holds mobile, stored MPIN and expected home activity.
        String[][] cases = {{RET, "1234", MainActivity.class.getName()}, {DIST, "1111", Distributor_home.class.getName()}};
        for (String[] c : cases) {
            TestSupport.signIn(c[0]);
            // signIn writes the preferences a finished login leaves, so Login is expected to hand
            // straight over to the MPIN screen, which open() builds from the started intent.
            MpinLogin mpin = open(next(Robolectric.buildActivity(Login.class).setup().get()));
            // The MPIN is checked as soon as it is typed, with no button click; a wrong one gives
            // a dialog and the right one opens that user's home.
            type(mpin, R.id.otp_view, "9999");
            assertTrue(dialogText().contains("Wrong MPIN!"));
            type(mpin, R.id.otp_view, c[1]);
            assertEquals(c[2], next(mpin).getComponent().getClassName());
        }

        // After the loop the preferences belong to DIST, the last row; confirming logout with
        // "Yes" must return to Login and remove the stored MPIN.
        MpinLogin mpin = Robolectric.buildActivity(MpinLogin.class).setup().get();
        click(mpin, R.id.logout);
        clickDialog("Yes");
        assertEquals(Login.class.getName(), next(mpin).getComponent().getClassName());
        assertNull(prefs().getString("m_pin", null));
    }

    @Test
    public void forgotPasswordSendsNewPasswordAfterOtp() throws Exception {
        LoginSecond second = loginSecond(RET);
        click(second, R.id.forgot_pass);
        // The forgot-password screen is prefilled with the mobile passed from step two, and
        // submitting it opens the OTP screen for that number.
        ForgotPassword forgot = open(next(second));
        assertEquals(RET, text(forgot, R.id.mobno));
        click(forgot, R.id.submit_btn);
        ForgotOTPVerify verify = open(next(forgot));

        wrongThenRightOtp(verify, RET);
        idleUntil(() -> dialogText().contains("New password sent to your registered mobile number"));
        clickDialog("ok");
        assertEquals(Login.class.getName(), next(verify).getComponent().getClassName());

        // The server's password must now differ from the seeded one and appear in the last text
        // sent to RET.
        String password = user(RET).get("password").getAsString();
        assertNotEquals("ret1234", password);
        assertTrue(sms(RET).contains(password));
    }

    @Test
    public void signupRegistersRetailerWhoCanThenLogIn() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.signup_btn);
        Signup signup = open(next(login));
        fill(signup, NEW);
        click(signup, R.id.submit_btn);
        // Signup passes the form to the OTP screen as intent extras; the first name and zip are
        // checked here.
        Intent i = next(signup);
        assertEquals("Asha", i.getStringExtra("userfname"));
        assertEquals("560001", i.getStringExtra("zip"));
        OTPVerify verify = open(i);

        // The six-digit OTP is taken from the text sent to NEW; a correct code creates the account
        // and, after the dialog, opens KYC with "from" set to "otp".
        type(verify, R.id.otp, find("\\d{6}", sms(NEW)));
        click(verify, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Account Created Successfully.."));
        clickDialog("Ok");
        Intent kyc = next(verify);
        assertEquals(KYC_CustomerProof.class.getName(), kyc.getComponent().getClassName());
        assertEquals("otp", kyc.getStringExtra("from"));
        // The new account is stored with type "R". Logging in with its password and the MPIN
        // texted during sign-up must reach MainActivity.
        assertEquals("R", user(NEW).get("type").getAsString());

        LoginSecond second = loginSecond(NEW);
        type(second, R.id.name, "asha1234");
        type(second, R.id.mpin, find("MPIN: (\\d{4})", sms(NEW)));
        click(second, R.id.submit_btn);
        assertEquals(MainActivity.class.getName(), next(second).getComponent().getClassName());
    }

    @Test
    public void signupAndLoginKeepPasswordAndNameWithAmpersandPlusOrPercent() throws Exception {
        Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
        fill(signup, NEW);
        // The last name and password are overwritten after fill with characters that have meaning
        // in URL and form encoding. The server must store the password verbatim, and the name as
        // the first name, a space and this last name unchanged.
        type(signup, R.id.lname, "Rao & Sons");
        type(signup, R.id.password, "a&b+c%1=");
        click(signup, R.id.submit_btn);
        OTPVerify verify = open(next(signup));
        type(verify, R.id.otp, find("\\d{6}", sms(NEW)));
        click(verify, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Account Created Successfully.."));
        assertEquals("a&b+c%1=", user(NEW).get("password").getAsString());
        assertEquals("Asha Rao & Sons", user(NEW).get("name").getAsString());

        LoginSecond second = loginSecond(NEW);
        // The same password must then be accepted at login.
        type(second, R.id.name, "a&b+c%1=");
        type(second, R.id.mpin, find("MPIN: (\\d{4})", sms(NEW)));
        click(second, R.id.submit_btn);
        assertEquals(MainActivity.class.getName(), next(second).getComponent().getClassName());
    }

    @Test
    public void signupRefusesMissingFieldsBadNumberWrongOtpAndTakenNumber() throws Exception {
        Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
        // On an empty form the first-name check fires before any request is made.
        click(signup, R.id.submit_btn);
        assertTrue(dialogText().contains("Please enter First Name!"));
        // A five-digit mobile is not caught by the screen; the OTP request fails and the error
        // dialog appears only after the reply.
        fill(signup, "98000");
        click(signup, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Error while sending OTP!"));

        // RET's existing number gets through OTP, but registration is refused and RET's seeded
        // password stays unchanged.
        fill(signup, RET);
        click(signup, R.id.submit_btn);
        OTPVerify verify = open(next(signup));
        wrongThenRightOtp(verify, RET);
        idleUntil(() -> dialogText().contains("Registration Failed....!"));
        assertEquals("ret1234", user(RET).get("password").getAsString());
    }

    /**
     * Fills every sign-up field with valid values; callers overwrite single fields afterwards to
     * test one change at a time.
     */
    private static void fill(Signup s, String mobile) {
        type(s, R.id.fname, "Asha");
        type(s, R.id.lname, "Rao");
        type(s, R.id.mobno, mobile);
        type(s, R.id.email, "asha@mail.example");
        type(s, R.id.password, "asha1234");
        type(s, R.id.aadhar, "123412341234");
        type(s, R.id.panno, "ABCDE1234F");
        type(s, R.id.zip, "560001");
    }

    /**
     * Builds step two directly with the "mobilenumber" extra step one would pass, so tests skip
     * the first screen and its server call.
     */
    private static LoginSecond loginSecond(String mobile) {
        return Robolectric.buildActivity(LoginSecond.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginSecond.class).putExtra("mobilenumber", mobile)).setup().get();
    }

    /** The first group of the pattern (or the whole match) in text. */
    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // The searched text is the failure message, so a missing code shows what was actually
        // received.
        assertTrue(text, m.find());
        // With a group such as "MPIN: (\\d{4})" only the digits come back; "\\d{6}" has no group
        // and returns the whole six-digit match.
        return m.groupCount() > 0 ? m.group(1) : m.group();
    }

    /** Enters an OTP one digit off the one texted to mobile (refused), then the right one. */
    private static void wrongThenRightOtp(Activity verify, String mobile) throws Exception {
        String otp = find("\\d{6}", sms(mobile));
        // Only the last digit changes, raised by one modulo 10: a code ending in 9 is sent ending
        // in 0. The typed code therefore always differs from the real one while keeping six
        // digits.
        type(verify, R.id.otp, otp.substring(0, 5) + (char) ('0' + (otp.charAt(5) - '0' + 1) % 10));
        click(verify, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Invalid OTP!"));
        // The right code is entered only after the refusal is seen; callers wait for the outcome
        // of this final submit themselves.
        type(verify, R.id.otp, otp);
        click(verify, R.id.submit_btn);
    }
}
