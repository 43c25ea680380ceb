/*
 * Drives the KYC and AEPS loan screens end to end under Robolectric and reads back what the server
 * stored. The documents screens collect five images through simulated camera and gallery apps and
 * pass the file paths to a form screen as Intent extras. The form then posts its fields and the
 * images to the test server. Each test starts from TestSupport.reset and a sign-in as AGENT, so
 * the records lists begin empty. pick and pickAll play the outside apps, and image(n) tags each
 * picture with its tile number so server-side copies can be matched to tiles. infoIntent opens a
 * form without going through a documents screen.
 */
package com.quaberix.uvapay;

import static com.quaberix.uvapay.TestSupport.click;
import static com.quaberix.uvapay.TestSupport.clickDialog;
import static com.quaberix.uvapay.TestSupport.dialogText;
import static com.quaberix.uvapay.TestSupport.idleUntil;
import static com.quaberix.uvapay.TestSupport.next;
import static com.quaberix.uvapay.TestSupport.open;
import static com.quaberix.uvapay.TestSupport.records;
import static com.quaberix.uvapay.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

/** KYC upload (after sign-up and from the AEPS home) and the AEPS loan application, images and fields, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KycTest {
    /**
     * The signed-in agent; the AEPS-home KYC test types this number as the form's mobile and
     * expects this user's record to be marked.
     */
    static final String AGENT = "9800000002";
    /**
     * The mobile that fillKyc types, so the KYC from sign-up is filed for this user rather than
     * for the signed-in AGENT.
     */
    static final String NEW_AGENT = "9800000003";
    /** A 1x1 PNG; image(n) appends n after its end so each document can be told apart on the server. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Runs before every test, so each test sees empty kyc_uploads and loan_applications lists and
     * index 0 is its own upload.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn(AGENT);
    }

    @Test
    public void kycAfterSignUpUploadsImagesAndFieldsThenOpensLogin() throws Exception {
        KYC_CustomerProof proof = open(new Intent(RuntimeEnvironment.getApplication(), KYC_CustomerProof.class).putExtra("from", "otp"));
        // Uploading with no tile filled is refused on the client, which prompts for the first
        // missing image, the owner photo.
        click(proof, R.id.uploadbtn);
        assertTrue(dialogText().contains("Select Owner Photo"));
        pickAll(proof);
        click(proof, R.id.uploadbtn);
        // With no optional sixth image picked, the documents screen passes "0" as kycform and
        // carries from over unchanged.
        Intent intent = next(proof);
        assertEquals("otp", intent.getStringExtra("from"));
        assertEquals("0", intent.getStringExtra("kycform"));

        KYC_CustomerInfo info = open(intent);
        fillKyc(info, "ABCDE1234F");
        // Clearing one field after fillKyc shows that the PAN name is checked on the client before
        // anything is sent.
        type(info, R.id.pan_name, "");
        click(info, R.id.submit_btn);
        assertTrue(dialogText().contains("Please enter PAN Name!"));
        type(info, R.id.pan_name, "SURESH PATEL");
        click(info, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("KYC Upload Success"));
        clickDialog("OK");
        Intent login = next(info);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Login is opened with CLEAR_TOP and the form finishes, so Back does not return to the KYC
        // screens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(info.isFinishing());

        JsonObject kyc = records("kyc_uploads").get(0).getAsJsonObject();
        assertEquals("kyc", kyc.get("service").getAsString());
        assertEquals("Patel Stores", kyc.get("firm_name").getAsString());
        assertEquals("12 MG Road, Pune", kyc.get("address").getAsString());
        // agent_id and uid are compared with what the server stored for this upload, not with
        // anything typed into the form.
        assertEquals("0", kyc.get("agent_id").getAsString());
        assertEquals("100235", kyc.get("uid").getAsString());
        // Tile n, in pickAll order, must arrive under the n-th part name; for n = 3, aadhaar_image
        // must decode to the PNG followed by byte 3, so two swapped files fail here.
        for (int n = 1; n <= 5; n++) {
            String part = new String[]{"owner_image", "pancard_image", "aadhaar_image", "shop_image", "bank_image"}[n - 1];
            assertArrayEquals(part, image(n), Base64.getDecoder().decode(kyc.getAsJsonObject(part).get("data").getAsString()));
        }
        // The status is set on NEW_AGENT, the mobile typed in the form, not on the signed-in
        // AGENT.
        assertEquals("submitted", TestSupport.user(NEW_AGENT).getAsJsonObject("extra").get("kyc").getAsString());
    }

    @Test
    public void kycFromAepsHomeUploadsToMposAndReturnsHome() throws Exception {
        AEPS_HomeScreen home = open(new Intent(RuntimeEnvironment.getApplication(), AEPS_HomeScreen.class).putExtra("from", "retailer"));
        click(home, R.id.user_kyc);
        Intent intent = next(home);
        // Opening KYC from the AEPS home sets from to "aeps", which decides where the form returns
        // and which service is recorded.
        assertEquals("aeps", intent.getStringExtra("from"));
        KYC_CustomerProof proof = open(intent);
        pickAll(proof);
        click(proof, R.id.uploadbtn);
        KYC_CustomerInfo info = open(next(proof));
        fillKyc(info, "ABCDE1234F");
        // Overrides fillKyc's mobile so the upload is filed for the signed-in agent, whose
        // extra.mpos is checked below.
        type(info, R.id.mobno, AGENT);
        click(info, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("KYC Upload Success"));
        clickDialog("OK");
        Intent back = next(info);
        assertEquals(AEPS_HomeScreen.class.getName(), back.getComponent().getClassName());
        // This path returns to the AEPS home with the "retailer" origin instead of opening login
        // as the sign-up path does.
        assertEquals("retailer", back.getStringExtra("from"));
        assertEquals("mpos", records("kyc_uploads").get(0).getAsJsonObject().get("service").getAsString());
        assertEquals("submitted", TestSupport.user(AGENT).getAsJsonObject("extra").get("mpos").getAsString());
    }

    @Test
    public void loanFromHomeUploadsApplicationThenOpensAepsHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.apply_loan);
        AepsLoanDocuments docs = open(next(main));
        // A null choice means the tile starts its capture at once, with no chooser dialog.
        pick(docs, R.id.proof1, null, 1);
        click(docs, R.id.uploadbtn);
        // With only the owner photo taken, the upload button names the next missing tile, the PAN
        // card.
        assertTrue(dialogText().contains("Select Pan Card Photo"));
        pick(docs, R.id.proof2, "Choose from Gallery", 2);
        pick(docs, R.id.proof3, "Take a Photo", 3);
        pick(docs, R.id.proof4, null, 4);
        pick(docs, R.id.proof5, "Choose from Gallery", 5);
        click(docs, R.id.uploadbtn);
        AepsLoanInfo info = open(next(docs));
        type(info, R.id.loan_amount, "50000");
        type(info, R.id.fname, "Kumar Mobiles");
        type(info, R.id.owner_name, "Ramesh Kumar");
        type(info, R.id.mobno, AGENT);
        type(info, R.id.aadhaar, "456789012346");
        type(info, R.id.aadhaar_name, "RAMESH KUMAR");
        type(info, R.id.panno, "FGHIJ5678K");
        type(info, R.id.pan_name, "RAMESH KUMAR");
        type(info, R.id.address, "4 Station Road, Jaipur");
        type(info, R.id.pincode, "302001");
        click(info, R.id.submit_btn);
        // Every text field is filled, so the only client check left to fail is the unticked terms
        // box.
        assertTrue(dialogText().contains("Please Agree Our Terms and Conditions!"));
        ((CheckBox) info.findViewById(R.id.privacy_policy)).setChecked(true);
        click(info, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("We will verify and get back to you soon"));
        clickDialog("OK");
        Intent home = next(info);
        assertEquals(AEPS_HomeScreen.class.getName(), home.getComponent().getClassName());
        assertEquals("retailer", home.getStringExtra("from"));

        JsonObject loan = records("loan_applications").get(0).getAsJsonObject();
        assertEquals("50000", loan.get("loan_amount").getAsString());
        assertEquals("4 Station Road, Jaipur", loan.get("address").getAsString());
        assertEquals("302001", loan.get("pincode").getAsString());
        assertEquals("456789012346", loan.get("aadhaar_number").getAsString());
        assertEquals("RAMESH KUMAR", loan.get("aadhaar_name").getAsString());
        assertEquals("pending", loan.get("status").getAsString());
        // Tile 5, the bank statement, must arrive byte for byte as bank_image.
        assertArrayEquals(image(5), Base64.getDecoder().decode(loan.getAsJsonObject("bank_image").get("data").getAsString()));
    }

    @Test
    public void serverRefusalsShowTheirReasonAndCloseTheForm() throws Exception {
        KYC_CustomerInfo info = open(infoIntent(KYC_CustomerInfo.class).putExtra("from", "otp"));
        // ABCD12345F has four letters and five digits, where ABCDE1234F has five and four; the
        // server refuses it and the reply comes in a Failed dialog.
        fillKyc(info, "ABCD12345F");
        click(info, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Invalid PAN number"));
        assertTrue(dialogText().contains("Failed"));
        type(info, R.id.panno, "ABCDE1234F");
        // No user has this mobile; unlike the PAN refusal, this one closes the form once OK is
        // tapped.
        type(info, R.id.mobno, "9811111111");
        click(info, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Mobile number is not registered"));
        clickDialog("OK");
        assertTrue(info.isFinishing());
        // Neither refusal leaves an upload stored.
        assertEquals(0, records("kyc_uploads").size());

        AepsLoanInfo loan = open(infoIntent(AepsLoanInfo.class));
        // Zero gets past the client checks, because the terms box is ticked below, and is refused
        // by the server; a refused application must not be stored.
        type(loan, R.id.loan_amount, "0");
        for (int id : new int[]{R.id.fname, R.id.owner_name, R.id.pan_name, R.id.address}) type(loan, id, "X");
        type(loan, R.id.mobno, AGENT);
        type(loan, R.id.panno, "FGHIJ5678K");
        type(loan, R.id.pincode, "302001");
        ((CheckBox) loan.findViewById(R.id.privacy_policy)).setChecked(true);
        click(loan, R.id.submit_btn);
        idleUntil(() -> dialogText().contains("Invalid loan amount"));
        assertEquals(0, records("loan_applications").size());
    }

    @Test
    public void aFormImageIsNotPassedOnAgainAfterASuccessfulUpload() throws Exception {
        // Runs the same steps on both documents screens, which differ only in what they pass as
        // kycform once the form image has been used.
        for (Class<?> type : new Class<?>[]{KYC_CustomerProof.class, AepsLoanDocuments.class}) {
            Activity docs = open(new Intent(RuntimeEnvironment.getApplication(), type).putExtra("from", "aeps"));
            pickAll(docs);
            // Tile 6 is the optional form image; on the first upload its file path travels as
            // kycform.
            pick(docs, R.id.proof6, "Choose from Gallery", 6);
            click(docs, R.id.uploadbtn);
            Intent first = next(docs);
            assertArrayEquals(image(6), Files.readAllBytes(new File(first.getStringExtra("kycform")).toPath()));
            // Plays the form screen returning RESULT_OK after a successful upload, which is what
            // drops the form image.
            shadowOf(docs).receiveResult(first, Activity.RESULT_OK, null);
            pickAll(docs);
            click(docs, R.id.uploadbtn);
            // After that result the KYC screen passes "0", as when no form image was picked, and
            // the loan screen passes no kycform extra at all.
            assertEquals(type == KYC_CustomerProof.class ? "0" : null, next(docs).getStringExtra("kycform"));
        }
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedKeepsItsTileAndTheOthers() throws Exception {
        // Recreates each documents screen while its camera is open, as the platform may do to a
        // backgrounded activity, and delivers the photo only to the new instance.
        for (Class<? extends Activity> type : Arrays.asList(KYC_CustomerProof.class, AepsLoanDocuments.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type,
                    new Intent(RuntimeEnvironment.getApplication(), type).putExtra("from", "aeps")).setup();
            Activity docs = controller.get();
            pick(docs, R.id.proof1, null, 1);
            pick(docs, R.id.proof2, "Choose from Gallery", 2);
            pick(docs, R.id.proof3, "Take a Photo", 3);
            pick(docs, R.id.proof5, "Choose from Gallery", 5);
            // Tile 4 is tapped without being finished: the camera Intent is read by hand so the
            // photo can be written before the screen is destroyed.
            click(docs, R.id.proof4);
            Intent camera = shadowOf(docs).getNextStartedActivity();
            try (FileOutputStream f = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
                f.write(image(4));
            }
            Bundle state = new Bundle();
            // Follows a real teardown: state is saved after pause and before stop, so everything
            // the screen needs to rebuild must be in this Bundle.
            controller.pause().saveInstanceState(state).stop().destroy();
            // Rebuilds from the same Intent and state in the platform's order; the result is
            // delivered after postCreate and before resume.
            ActivityController<? extends Activity> again = Robolectric.buildActivity(type, docs.getIntent())
                    .create(state).start().restoreInstanceState(state).postCreate(state);
            Activity recreated = again.get();
            // The camera result carries an empty Intent because the photo is already in the file,
            // which the new instance can find only through the output path it restored from state.
            if (recreated instanceof KYC_CustomerProof) {
                ((KYC_CustomerProof) recreated).onActivityResult(4222, Activity.RESULT_OK, new Intent());
            } else {
                ((AepsLoanDocuments) recreated).onActivityResult(4222, Activity.RESULT_OK, new Intent());
            }
            again.resume();
            shadowOf(Looper.getMainLooper()).idle();
            // The upload shows that tile 4 now holds the photo and that tile 1, picked before
            // recreation, was restored too.
            click(recreated, R.id.uploadbtn);
            Intent info = shadowOf(recreated).getNextStartedActivity();
            assertArrayEquals(image(4), Files.readAllBytes(new File(info.getStringExtra("shoppath")).toPath()));
            assertArrayEquals(image(1), Files.readAllBytes(new File(info.getStringExtra("ownerpath")).toPath()));
        }
    }

    /** The five required tiles: camera-only owner and shop, gallery for PAN and bank statement, camera for Aadhaar. */
    private static void pickAll(Activity proof) throws Exception {
        pick(proof, R.id.proof1, null, 1);
        pick(proof, R.id.proof2, "Choose from Gallery", 2);
        pick(proof, R.id.proof3, "Take a Photo", 3);
        pick(proof, R.id.proof4, null, 4);
        pick(proof, R.id.proof5, "Choose from Gallery", 5);
    }

    /**
     * Taps a tile, chooses the dialog item if one is given, then plays the camera app (writes image(n) where
     * EXTRA_OUTPUT points) or the gallery (hands back a content Uri holding image(n)).
     */
    private static void pick(Activity screen, int tile, String choice, int n) throws Exception {
        click(screen, tile);
        // When a chooser dialog is shown, its item is found by its text and confirmed with Proceed
        // before any Intent is started.
        if (choice != null) {
            // Lets the dialog finish showing before getLatestDialog looks it up.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            ArrayList<View> found = new ArrayList<>();
            // If no view carries the text, found.get(0) throws and fails the test; the label's
            // parent row, not the label, receives the click.
            d.getWindow().getDecorView().findViewsWithText(found, choice, View.FIND_VIEWS_WITH_TEXT);
            ((View) found.get(0).getParent()).performClick();
            clickDialog("Proceed");
        }
        Intent request = shadowOf(screen).getNextStartedActivity();
        Intent result = new Intent();
        // The camera returns no data: the photo goes to the file the screen named in EXTRA_OUTPUT,
        // and the screen must read it from there.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream f = new FileOutputStream(out.getPath())) {
                f.write(image(n));
            }
        } else {
            // Any request that is neither an image capture nor GET_CONTENT fails here.
            assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
            // Each n gets its own Uri, registered with the shadow content resolver so that opening
            // it yields image(n).
            Uri uri = Uri.parse("content://gallery.test/images/" + n);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image(n)));
            result.setData(uri);
        }
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
        // Runs the work the screen posted on receiving the result, such as filling the tile,
        // before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills every KYC text field with accepted values; the PAN is a parameter so that a test can
     * send one the server refuses.
     */
    private static void fillKyc(Activity info, String pan) {
        type(info, R.id.fname, "Patel Stores");
        type(info, R.id.owner_name, "Suresh Patel");
        type(info, R.id.mobno, NEW_AGENT);
        type(info, R.id.aadhaar, "345678901235");
        type(info, R.id.aadhaar_name, "SURESH PATEL");
        type(info, R.id.panno, pan);
        type(info, R.id.pan_name, "SURESH PATEL");
        type(info, R.id.address, "12 MG Road, Pune");
    }

    /** What the documents screens hand their form: five image files. */
    private static Intent infoIntent(Class<?> form) throws Exception {
        // Each file is named doc<n>.png in the cache directory and holds image(n), with keys in
        // tile order; key 4, shoppath, points at image(4).
        Intent i = new Intent(RuntimeEnvironment.getApplication(), form);
        String[] keys = {"ownerpath", "panpath", "aadhaarpath", "shoppath", "bankstatement"};
        for (int n = 1; n <= 5; n++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc" + n + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(image(n));
            }
            i.putExtra(keys[n - 1], f.getAbsolutePath());
        }
        return i;
    }

    private static byte[] image(int n) {
        // Returns a copy one byte longer than PNG with n in the last byte, leaving PNG itself
        // unchanged; for n = 2 the array ends in byte 2. The cast keeps only the low eight bits,
        // so n = 258 would carry the same tag as n = 2.
        byte[] b = Arrays.copyOf(PNG, PNG.length + 1);
        b[PNG.length] = (byte) n;
        return b;
    }
}
