/*
 * Drives the wallet top-up screens under Robolectric and checks what each path leaves on the test
 * server: load records, uploaded slips and the agent's balance. The tests play the outside parties
 * themselves. Camera and gallery apps are simulated for ImagePickerActivity. upiApp plays a UPI
 * app by paying a link on the test server and returning its response string. Razorpay payments are
 * switched on or off through the static Checkout.paid. Each test starts from a reset and a sign-in
 * as AGENT. Balance assertions measure from 1520.50, the balance after a pending or failed load,
 * so a credited load shows as that sum plus its amount.
 */
package com.quaberix.uvapay;

import static com.quaberix.uvapay.TestSupport.balance;
import static com.quaberix.uvapay.TestSupport.click;
import static com.quaberix.uvapay.TestSupport.dialogText;
import static com.quaberix.uvapay.TestSupport.grant;
import static com.quaberix.uvapay.TestSupport.idleUntil;
import static com.quaberix.uvapay.TestSupport.next;
import static com.quaberix.uvapay.TestSupport.open;
import static com.quaberix.uvapay.TestSupport.records;
import static com.quaberix.uvapay.TestSupport.sheet;
import static com.quaberix.uvapay.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.razorpay.Checkout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** Adding money to the wallet: load menu, offline load request with a slip photo, Razorpay, dynamic UPI and BHIM. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoneyTest {
    static final String AGENT = "9800000002";
    /**
     * The uid the server stores on AGENT's load records, as the offline camera test asserts.
     */
    static final String UID = "100234";
    /**
     * The Robolectric application, used to reach the clipboard, the package manager and the
     * content resolver shadows.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn(AGENT);
    }

    @After
    public void tearDown() {
        // Checkout.paid is static and outlives a test, so it is cleared after each one; otherwise
        // a paid run would make the next test's first payment succeed.
        Checkout.paid = false;
    }

    @Test
    public void loadMenuLeadsToUpiOnlineAndOfflineScreens() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home, R.id.add_balance);
        // The load dialog's UPI row opens UPI_CreateLoad; the dialog is opened again below for the
        // load-request row.
        ShadowDialog.getLatestDialog().findViewById(R.id.upi_layout).performClick();
        assertEquals(UPI_CreateLoad.class.getName(), next(home).getComponent().getClassName());

        click(home, R.id.add_balance);
        ShadowDialog.getLatestDialog().findViewById(R.id.load_req_layout).performClick();
        Intent adIntent = next(home);
        // The load-request screen is opened with NO_HISTORY, so it leaves the back stack once the
        // user moves on.
        assertTrue((adIntent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        CreateLoadAd ad = open(adIntent);
        click(ad, R.id.upi_id);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the UPI id copies the wallet's UPI address, the same payee the UPI form later
        // puts in its pay link.
        assertEquals("uvapay@upi", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("UPI ID Copied to Clipboard", TestSupport.toast());

        click(ad, R.id.ok_btn);
        // ok_btn opens a CreateLoadOptions sheet; its online row leads to OnlineMoney, and on a
        // second opening its offline row leads to createload.
        sheet(ad, CreateLoadOptions.class).findViewById(R.id.online_payment).performClick();
        assertEquals(OnlineMoney.class.getName(), next(ad).getComponent().getClassName());
        click(ad, R.id.ok_btn);
        sheet(ad, CreateLoadOptions.class).findViewById(R.id.offline_payment).performClick();
        assertEquals(createload.class.getName(), next(ad).getComponent().getClassName());
    }

    @Test
    public void offlineLoadRequestWithSlipPhotoFromCamera() throws Exception {
        // Bank index 1 and type index 3 are stored as AXIS and NEFT, as asserted below.
        createload form = offlineForm("750", 1, 3, "NEFT778899");
        attachPhoto(form, 1);
        click(form, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Success..."));
        // The amount typed as 750 is shown with two decimals.
        assertTrue(dialogText().contains("Load request of Rs 750.00 submitted"));

        JsonObject upload = records("load_uploads").get(0).getAsJsonObject();
        assertEquals("NEFT778899", upload.get("transaction_id").getAsString());
        assertTrue(upload.get("image_bytes").getAsInt() > 0);
        JsonObject load = records("loads").get(0).getAsJsonObject();
        assertEquals(UID, load.get("uid").getAsString());
        assertEquals("NEFT", load.get("ttype").getAsString());
        assertEquals("AXIS", load.get("bank").getAsString());
        assertEquals("Pending", load.get("status").getAsString());
        // The load's remark ends with the stored image name, which links a pending load to its
        // slip.
        assertTrue(load.get("remark").getAsString().endsWith(upload.get("image").getAsString()));
        // A pending offline load leaves the balance unchanged.
        assertEquals(1520.50, balance(AGENT), 0.001);
    }

    @Test
    public void offlineFormChecksAndRefusesUsedTransactionNo() throws Exception {
        createload form = offlineForm("", 1, 3, "NEFT1");
        click(form, R.id.submit_btn);
        // Client checks run in order, amount, then bank, then photo; each fix below meets the next
        // check.
        assertTrue(dialogText().contains("Please Enter Valid Amount"));
        type(form, R.id.amount, "100");
        ((Spinner) form.findViewById(R.id.bank_spinner)).setSelection(0);
        // With a condition that is already true, idleUntil serves only to run queued main-looper
        // work, such as spinner selection callbacks, before the click.
        idleUntil(() -> true);
        click(form, R.id.submit_btn);
        assertTrue(dialogText().contains("Please Select Valid Bank Name"));
        ((Spinner) form.findViewById(R.id.bank_spinner)).setSelection(5);
        ((Spinner) form.findViewById(R.id.type_spinner)).setSelection(1);
        idleUntil(() -> true);
        click(form, R.id.submit_btn);
        assertTrue(dialogText().contains("Please Upload transaction Image"));

        attachPhoto(form, 0);
        click(form, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Success..."));
        // Bank index 5 is stored as UPI.
        assertEquals("UPI", records("loads").get(0).getAsJsonObject().get("bank").getAsString());
        // Resubmitting the same transaction number is refused by the server, so only the first
        // load is kept.
        click(form, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Something went wrong. Please try again."));
        assertEquals(1, records("loads").size());
    }

    @Test
    public void imagePickerCropsGalleryImageAndShrinksCameraPhoto() throws Exception {
        Uri content = Uri.parse("content://media/external/images/media/42");
        // A 300x200 blank PNG served at a media content Uri, as a gallery app would hand back.
        shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(png(300, 200)));
        ImagePickerActivity gallery = picker(1, false);
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(content));
        // With a locked 1:1 aspect ratio, the 300x200 gallery image is cropped to 200x200, the
        // size of its shorter side.
        assertEquals(200, size(gallery)[0]);
        assertEquals(200, size(gallery)[1]);

        ImagePickerActivity camera = picker(0, true);
        takePhoto(camera, 2400, 1600);
        // With a 1000x1000 limit, the 2400x1600 camera photo is scaled down until its width is
        // 1000.
        assertEquals(1000, size(camera)[0]);

        ImagePickerActivity cancelled = picker(0, true);
        // When the camera is cancelled, the picker passes RESULT_CANCELED on and finishes without
        // a path.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void onlineLoadFailsUnpaidAndIsCreditedWhenPaid() throws Exception {
        OnlineMoney online = Robolectric.buildActivity(OnlineMoney.class).setup().get();
        click(online, R.id.submit_btn);
        assertTrue(dialogText().contains("Please enter valid Amount"));
        type(online, R.id.payable_bal, "500");
        type(online, R.id.remarks, "top up");
        click(online, R.id.submit_btn);
        // Checkout.paid is still false, so the payment fails with a toast and no load is stored.
        idleUntil(() -> "Payment Failed".equals(TestSupport.toast()));
        assertEquals(0, records("loads").size());

        Checkout.paid = true;
        click(online, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Success..."));
        assertTrue(dialogText().contains("Rs 500.00 loaded to your wallet"));
        JsonObject load = records("loads").get(0).getAsJsonObject();
        assertEquals("RazorPay", load.get("ttype").getAsString());
        // utrno holds the payment id, which starts with pay_.
        assertTrue(load.get("utrno").getAsString().startsWith("pay_"));
        // Credited at once: 1520.50 + 500 = 2020.50.
        assertEquals(2020.50, balance(AGENT), 0.001);
    }

    @Test
    public void upiLoadPaidInUpiAppIsCredited() throws Exception {
        UPI_CreateLoad upi = upiForm("250");
        Intent pay = next(upi);
        // The link pays the same UPI address that the load-request screen copies.
        assertTrue(pay.getDataString().startsWith("upi://pay?pa=uvapay@upi"));
        String response = upiApp(pay.getData(), "");
        shadowOf(upi).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("response", response));
        idleUntil(() -> dialogText().contains("Success..."));
        // The response starts with txnId=, six characters, so substring(6, first '&') is the
        // transaction id; for txnId=T1&responseCode=ZD it is T1.
        assertTrue(dialogText().contains("Transaction ID: " + response.substring(6, response.indexOf('&'))));
        assertTrue(dialogText().contains("Transaction Amount: 250.00"));
        // Credited at once: 1520.50 + 250 = 1770.50.
        assertEquals(1770.50, balance(AGENT), 0.001);
    }

    @Test
    public void upiDeclinedFailsAndQrWithoutUpiAppStaysPending() throws Exception {
        UPI_CreateLoad upi = upiForm("250");
        Intent pay = next(upi);
        // Appending &decline=1 to the paid query makes the test server decline the payment.
        shadowOf(upi).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("response", upiApp(pay.getData(), "&decline=1")));
        idleUntil(() -> dialogText().contains("Failed..."));
        assertEquals(1520.50, balance(AGENT), 0.001);

        // startActivity now throws when no app resolves the Intent, so the pay link finds no UPI
        // app and the form falls back to a QR code.
        shadowOf(app).checkActivities(true);
        UPI_CreateLoad qr = upiForm("300");
        idleUntil(() -> qr.findViewById(R.id.qr_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, qr.findViewById(R.id.input_layout).getVisibility());
        // Back from the QR view restores the input view and reports the load as Processing,
        // neither success nor failure.
        qr.onBackPressed();
        idleUntil(() -> dialogText().contains("Processing..."));
        assertEquals(View.VISIBLE, qr.findViewById(R.id.input_layout).getVisibility());
    }

    @Test
    public void bhimLoadIsRecordedForVerification() throws Exception {
        AddBalance add = Robolectric.buildActivity(AddBalance.class).setup().get();
        type(add, R.id.amount, "100");
        type(add, R.id.remark, "bhim");
        click(add, R.id.submit_btn);
        // Without the BHIM package installed, the form refuses before starting anything.
        assertTrue(dialogText().contains("BHIM App not installed"));

        PackageInfo bhim = new PackageInfo();
        bhim.packageName = "in.org.npci.upiapp";
        shadowOf(app.getPackageManager()).installPackage(bhim);
        click(add, R.id.submit_btn);
        Intent pay = next(add);
        // The pay Intent names an activity inside the BHIM package.
        assertEquals("in.org.npci.upiapp.HomeActivity", pay.getComponent().getClassName());
        shadowOf(add).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("response", upiApp(pay.getData(), "&decline=1")));
        // A declined reply fails at once and nothing is recorded.
        assertTrue(dialogText().contains("Payment Failed"));
        assertEquals(0, records("loads").size());

        click(add, R.id.submit_btn);
        pay = next(add);
        String response = upiApp(pay.getData(), "");
        shadowOf(add).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("response", response));
        idleUntil(() -> dialogText().contains("Success..."));
        assertTrue(dialogText().contains("Load request of Rs 100.00 submitted"));
        JsonObject load = records("loads").get(0).getAsJsonObject();
        // The regex keeps only the ApprovalRefNo value, so a reply holding
        // ApprovalRefNo=AB12&Status=SUCCESS yields AB12.
        assertEquals(response.replaceAll(".*ApprovalRefNo=([^&]*).*", "$1"), load.get("utrno").getAsString());
        assertEquals("UPI", load.get("ttype").getAsString());
        // BHIM loads are recorded as Pending for verification, unlike Razorpay and UPI-form loads,
        // which credit the balance.
        assertEquals("Pending", load.get("status").getAsString());
    }

    @Test
    public void bhimCancelledPaymentFailsAndALostLoadReplyIsReported() throws Exception {
        AddBalance add = bhimForm("100", "bhim");
        Intent pay = next(add);
        // A cancelled BHIM activity that returns an empty Intent counts as a failed payment.
        shadowOf(add).receiveResult(pay, Activity.RESULT_CANCELED, new Intent());
        assertTrue(dialogText().contains("Payment Failed"));
        click(add, R.id.submit_btn);
        pay = next(add);
        // A well-formed reply whose Status is FAILURE also ends in Payment Failed.
        shadowOf(add).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T1&responseCode=ZD&Status=FAILURE&txnRef=R1"));
        assertTrue(dialogText().contains("Payment Failed"));

        click(add, R.id.submit_btn);
        pay = next(add);
        String response = upiApp(pay.getData(), "");
        // The payment succeeds but its load record cannot reach the server; try-with-resources
        // brings the server back even if the wait below times out.
        try (AutoCloseable offline = TestSupport.serverUnreachable()) {
            shadowOf(add).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("response", response));
            idleUntil(() -> dialogText().contains("Please check Transaction for Details"));
        }
    }

    @Test
    public void remarksWithAnAmpersandReachTheServerWhole() throws Exception {
        createload form = offlineForm("750", 1, 3, "NEFT778899");
        type(form, R.id.remarks, "rent & food");
        attachPhoto(form, 1);
        click(form, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Success..."));
        // The remark keeps its '&' and is followed by a newline and whatever the screen appends;
        // cut at the '&', it would read only "rent ".
        assertTrue(records("loads").get(0).getAsJsonObject().get("remark").getAsString().startsWith("rent & food\n"));

        Checkout.paid = true;
        OnlineMoney online = Robolectric.buildActivity(OnlineMoney.class).setup().get();
        type(online, R.id.payable_bal, "500");
        type(online, R.id.remarks, "rent & food");
        click(online, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("loaded to your wallet"));
        assertTrue(records("loads").get(1).getAsJsonObject().get("remark").getAsString().startsWith("rent & food\n"));

        AddBalance add = bhimForm("100", "rent & food");
        Intent pay = next(add);
        // getQueryParameter decodes the value, so the whole remark travels in tn as one parameter.
        assertEquals("rent & food", pay.getData().getQueryParameter("tn"));
        shadowOf(add).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("response", upiApp(pay.getData(), "")));
        idleUntil(() -> dialogText().contains("Load request of Rs 100.00 submitted"));
        // BHIM loads store the remark exactly as typed, with nothing appended.
        assertEquals("rent & food", records("loads").get(2).getAsJsonObject().get("remark").getAsString());
    }

    @Test
    public void onlinePaymentWhoseRecordCannotBeSentIsReported() throws Exception {
        Checkout.paid = true;
        OnlineMoney online = Robolectric.buildActivity(OnlineMoney.class).setup().get();
        type(online, R.id.payable_bal, "500");
        type(online, R.id.remarks, "top up");
        // Razorpay reports the payment as paid, but the record cannot be sent, and the user gets
        // the generic error.
        try (AutoCloseable offline = TestSupport.serverUnreachable()) {
            click(online, R.id.submit_btn);
            idleUntil(() -> dialogText().contains("Something went wrong. Please try again."));
        }
    }

    @Test
    public void upiRefusedOrderAndPaymentWithoutResponseAreReported() throws Exception {
        // The server refuses a zero amount.
        upiForm("0");
        idleUntil(() -> dialogText().contains("Invalid Amount"));

        UPI_CreateLoad upi = upiForm("250");
        Intent pay = next(upi);
        // A cancelled UPI app with no response leaves the load Processing rather than failed.
        shadowOf(upi).receiveResult(pay, Activity.RESULT_CANCELED, new Intent());
        idleUntil(() -> dialogText().contains("Processing..."));
    }

    /** AddBalance with the BHIM app installed, amount and remark typed and submitted. */
    private AddBalance bhimForm(String amount, String remark) {
        // The package is installed before the screen is built, so submit starts the pay Intent
        // instead of the not-installed dialog.
        PackageInfo bhim = new PackageInfo();
        bhim.packageName = "in.org.npci.upiapp";
        shadowOf(app.getPackageManager()).installPackage(bhim);
        AddBalance add = Robolectric.buildActivity(AddBalance.class).setup().get();
        type(add, R.id.amount, amount);
        type(add, R.id.remark, remark);
        click(add, R.id.submit_btn);
        return add;
    }

    private createload offlineForm(String amount, int bank, int type, String txn) throws Exception {
        // Fills the offline form without a photo; remarks are fixed to "deposit slip" unless a
        // test types over them.
        createload form = Robolectric.buildActivity(createload.class).setup().get();
        type(form, R.id.amount, amount);
        ((Spinner) form.findViewById(R.id.bank_spinner)).setSelection(bank);
        ((Spinner) form.findViewById(R.id.type_spinner)).setSelection(type);
        type(form, R.id.transaction_id, txn);
        type(form, R.id.remarks, "deposit slip");
        // Lets the spinner selections settle before the caller clicks submit.
        idleUntil(() -> true);
        return form;
    }

    /** Taps the photo box, picks camera (1) or gallery (0), and plays the camera or gallery app for the picker. */
    private void attachPhoto(createload form, int choice) throws Exception {
        // The camera and storage permissions are granted before the tap, so the photo box can go
        // straight to its chooser.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(form, R.id.load_req_layout);
        // Waits for the chooser, whose item index selects camera or gallery.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        ShadowActivity.IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
        // The indices are reversed: dialog item 1, camera, becomes picker option 0, and item 0,
        // gallery, becomes option 1.
        assertEquals(choice == 1 ? 0 : 1, open.intent.getIntExtra("image_picker_option", -1));
        // The picker is built from the exact Intent the form started, so it runs with the form's
        // options.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, open.intent).setup().get();
        if (choice == 1) {
            takePhoto(picker, 640, 480);
        } else {
            Uri content = Uri.parse("content://media/external/images/media/7");
            shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(png(640, 480)));
            shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(content));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result Intent, which carries the image path, to the form as the
        // answer to its request.
        shadowOf(form).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private ImagePickerActivity picker(int option, boolean maxSize) {
        // Option 0 captures with the camera and option 1 picks from the gallery; the aspect ratio
        // is locked at 1:1.
        Intent intent = new Intent(app, ImagePickerActivity.class).putExtra("image_picker_option", option)
                .putExtra("lock_aspect_ratio", true).putExtra("aspect_ratio_x", 1).putExtra("aspect_ratio_Y", 1);
        // Only with maxSize is the output capped at 1000 pixels per side.
        if (maxSize) intent.putExtra("set_bitmap_max_width_height", true).putExtra("max_width", 1000).putExtra("max_height", 1000);
        return Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
    }

    /** Plays the camera app: writes a photo where the picker asked and returns RESULT_OK. */
    private void takePhoto(ImagePickerActivity picker, int width, int height) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        // The picker must have started an image capture, or the test fails here.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = new FileOutputStream(out.getPath())) {
            o.write(png(width, height));
        }
        // The data is null because the camera writes its photo to the file and returns nothing
        // else.
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** Width and height of the image the picker returned, which must be a file:// Uri of a file that exists. */
    private static int[] size(ImagePickerActivity picker) {
        Uri path = shadowOf(picker).getResultIntent().getParcelableExtra("path");
        assertEquals("file", path.getScheme());
        assertTrue(new File(path.getPath()).isFile());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header, filling outWidth and outHeight without
        // decoding pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path.getPath(), o);
        return new int[]{o.outWidth, o.outHeight};
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank RGB image as a real PNG, so the sizes the picker reads are true
        // dimensions.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private UPI_CreateLoad upiForm(String amount) throws Exception {
        UPI_CreateLoad upi = Robolectric.buildActivity(UPI_CreateLoad.class).setup().get();
        type(upi, R.id.mobile_no, AGENT);
        type(upi, R.id.amount, amount);
        type(upi, R.id.remark, "wallet top up");
        // Submits the form; callers take the resulting pay Intent, if one starts, with next.
        click(upi, R.id.submit_btn);
        return upi;
    }

    /** Plays the payer's UPI app: pays the link through the stand-in's UPI network and returns the app's response. */
    private static String upiApp(Uri link, String extra) throws Exception {
        // getEncodedQuery keeps percent escapes, so an '&' inside tn stays inside that parameter;
        // extra is appended raw and must begin with '&'.
        return TestSupport.standIn("/upi/pay?" + link.getEncodedQuery() + extra);
    }
}
