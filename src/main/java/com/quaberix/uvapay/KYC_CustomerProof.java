/*
 * Collects proof images into six numbered slots (owner photo, PAN, Aadhaar, shop, bank statement,
 * KYC form) and passes their file paths on to KYC_CustomerInfo. Tapping a tile stores the slot
 * number in imagecat, then opens the camera or a gallery/camera choice. The picker library calls
 * back onImagesChosen, which reads imagecat to decide which path field, flag and preview to fill.
 * uploadimage needs the first five flags set before it starts the next screen, and a successful
 * return from that screen clears every slot. Slot state is saved and restored across recreation so
 * a pending picker result can still land in the right slot.
 */
package com.quaberix.uvapay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.util.List;

/**
 * Acts as the click listener for all six tiles and as the picker callback for both the camera and
 * gallery pickers, so every chosen image arrives in one method.
 */
public class KYC_CustomerProof extends BaseActivity implements View.OnClickListener, ImagePickerCallback {
    LinearLayout layout1, layout2, layout3, layout4, layout5, layout6;
    ImageView pr1, pr2, pr3, pr4, pr5, pr6;
    String imagecat = "0"; // 0- default 1- owner pic 2- pan 3- aadhar 4- shop 5- bankstatement 6- kyc form
    long totalSize = 0;
    /**
     * Boxed flags, one per slot, are unboxed wherever they are tested or saved; they become true
     * only in onImagesChosen or on restore, and false again when KYC_CustomerInfo returns
     * RESULT_OK.
     */
    Boolean img1 = false, img2 = false, img3 = false, img4 = false, img5 = false, img6 = false;
    String fromactivity;
    Button upload;
    /**
     * Only kycfile starts as "0"; the other five start null. The KYC form slot is never required
     * by uploadimage, so "0" is what goes out as the kycform extra when no form was picked, and it
     * is set back to "0" after a successful submit.
     */
    String ownerfile, panfile, aadhaarfile, shopfile, bankstatementfile, kycfile = "0";
    ProgressDialog progress;


    /**
     * Both pickers are rebuilt on each pick and are not saved, so onActivityResult recreates them
     * when the activity was recreated while a picker was open.
     */
    private ImagePicker imagePicker;
    private CameraImagePicker cameraPicker;
    /**
     * Returned by the camera picker when it launches; the camera picker needs it through
     * reinitialize to resolve a result after recreation.
     */
    private String pickerPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kyc_customerproof);


        layout1 = (LinearLayout) findViewById(R.id.proof1);
        layout2 = (LinearLayout) findViewById(R.id.proof2);
        layout3 = (LinearLayout) findViewById(R.id.proof3);
        layout4 = (LinearLayout) findViewById(R.id.proof4);
        layout5 = (LinearLayout) findViewById(R.id.proof5);
        layout6 = (LinearLayout) findViewById(R.id.proof6);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        pr1 = (ImageView) findViewById(R.id.primg1);
        pr2 = (ImageView) findViewById(R.id.primg2);
        pr3 = (ImageView) findViewById(R.id.primg3);
        pr4 = (ImageView) findViewById(R.id.primg4);
        pr5 = (ImageView) findViewById(R.id.primg5);
        pr6 = (ImageView) findViewById(R.id.primg6);


        // Both up and back handling call equalsIgnoreCase on this value, so the starting intent is
        // expected to carry a "from" extra.
        fromactivity = getIntent().getStringExtra("from");

        upload = findViewById(R.id.uploadbtn);

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadimage();
            }
        });


        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        layout5.setOnClickListener(this);
        layout6.setOnClickListener(this);


    }


    /**
     * Checks slots in order and reports only the first missing one, e.g. with slots 1 and 3 empty
     * only the owner photo alert appears. Slot 6 is not checked. Request code 1 is the one
     * onActivityResult treats as a completed submission.
     */
    private void uploadimage() {
        if (!img1) {
            displayalert("Select Owner Photo");
        } else if (!img2) {
            displayalert("Select Pan Card Photo");
        } else if (!img3) {
            displayalert("Select Aadhaar Card Photo");
        } else if (!img4) {
            displayalert("Select Shop Photo");
        } else if (!img5) {
            displayalert("Select Bank statements");
        } else {
            Intent i = new Intent(KYC_CustomerProof.this, KYC_CustomerInfo.class);
            i.putExtra("ownerpath", ownerfile);
            i.putExtra("panpath", panfile);
            i.putExtra("aadhaarpath", aadhaarfile);
            i.putExtra("shoppath", shopfile);
            i.putExtra("bankstatement", bankstatementfile);
            i.putExtra("kycform", kycfile);
            i.putExtra("from", fromactivity);
            startActivityForResult(i, 1);
        }
    }

    private void displayalert(String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(KYC_CustomerProof.this);
        builder.setMessage(s);
        builder.setCancelable(true);

        builder.setPositiveButton(
                "ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    public void onClick(View view) {
        // Slots 1 and 4 go straight to the camera; slots 2, 3, 5 and 6 let the user choose gallery
        // or camera.
        switch (view.getId()) {


            case R.id.proof1:
                imagecat = "1";
                takePicture();

                break;

            case R.id.proof2:
                imagecat = "2";
                showOptions();

                break;

            case R.id.proof3:
                imagecat = "3";
                showOptions();
                break;

            case R.id.proof4:
                imagecat = "4";
                takePicture();
                break;

            case R.id.proof5:
                imagecat = "5";
                showOptions();
                break;

            case R.id.proof6:
                imagecat = "6";
                showOptions();
                break;

        }
    }


    /**
     * Index 0 of the array resource opens the gallery and index 1 the camera; any other index does
     * nothing. Item 2 is preselected, and choosing an item acts at once, before Proceed is
     * pressed.
     */
    public void showOptions() {
        new MaterialDialog.Builder(KYC_CustomerProof.this)
                .title(R.string.selectoptions)
                .items(R.array.uploadingchooseoption)
                .itemsCallbackSingleChoice(2, (dialog, view, which, text) -> {
                    if (which == 1) {
                        takePicture();
                    } else if (which == 0) {
                        pickImage1();
                    }
                    return true;
                })
                .positiveText(R.string.proceed)
                .show();
    }


    /**
     * The returned path is kept in pickerPath, which onSaveInstanceState stores so a camera result
     * can be resolved after recreation.
     */
    public void takePicture() {
        cameraPicker = new CameraImagePicker(KYC_CustomerProof.this);
        cameraPicker.setDebugglable(true);
        cameraPicker.setCacheLocation(200);
        cameraPicker.setImagePickerCallback(KYC_CustomerProof.this);
        cameraPicker.shouldGenerateMetadata(true);
        cameraPicker.shouldGenerateThumbnails(true);
        pickerPath = cameraPicker.pickImage();

    }

    public void pickImage1() {
        imagePicker = new ImagePicker(KYC_CustomerProof.this);
        imagePicker.setImagePickerCallback(KYC_CustomerProof.this);
        // With multiple selection the loop in onImagesChosen writes every image into the same
        // slot, so the last one wins; picking three images for slot 2 leaves panfile as the third
        // path.
        imagePicker.allowMultiple();
        imagePicker.pickImage();

    }


    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        Log.e("list size", String.valueOf(list.size()));
        for (int i = 0; i < list.size(); i++) {
            ChosenFile c = list.get(i);
            Log.e("file path", c.getOriginalPath());
            // imagecat is whatever the last tile tap or a restore set, so the result goes to the
            // tile most recently tapped.
            if (imagecat.equalsIgnoreCase("1")) {
                img1 = true;
                ownerfile = c.getOriginalPath();
                Glide.with(KYC_CustomerProof.this).load(Uri.fromFile(new File(c.getOriginalPath()))).into(pr1);
            } else if (imagecat.equalsIgnoreCase("2")) {
                img2 = true;
                panfile = c.getOriginalPath();
                Glide.with(KYC_CustomerProof.this).load(Uri.fromFile(new File(c.getOriginalPath()))).into(pr2);
            } else if (imagecat.equalsIgnoreCase("3")) {
                img3 = true;
                aadhaarfile = c.getOriginalPath();
                Glide.with(KYC_CustomerProof.this).load(Uri.fromFile(new File(c.getOriginalPath()))).into(pr3);
            } else if (imagecat.equalsIgnoreCase("4")) {
                img4 = true;
                shopfile = c.getOriginalPath();
                Glide.with(KYC_CustomerProof.this).load(Uri.fromFile(new File(c.getOriginalPath()))).into(pr4);
            } else if (imagecat.equalsIgnoreCase("5")) {
                img5 = true;
                bankstatementfile = c.getOriginalPath();
                Glide.with(KYC_CustomerProof.this).load(Uri.fromFile(new File(c.getOriginalPath()))).into(pr5);
            } else if (imagecat.equalsIgnoreCase("6")) {
                img6 = true;
                kycfile = c.getOriginalPath();
                Glide.with(KYC_CustomerProof.this).load(Uri.fromFile(new File(c.getOriginalPath()))).into(pr6);
            }
        }
    }

    /**
     * Picker errors are ignored; no flag changes, so uploadimage keeps asking for that slot.
     */
    @Override
    public void onError(String s) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Without the saved path, tile and images, a camera result arriving after the activity is
        // recreated could not be resolved.
        outState.putString("picker_path", pickerPath);
        outState.putString("imagecat", imagecat);
        // The array order here must match the index order read back in onRestoreInstanceState and
        // the previews array there.
        outState.putStringArray("paths", new String[]{ownerfile, panfile, aadhaarfile, shopfile, bankstatementfile, kycfile});
        outState.putBooleanArray("flags", new boolean[]{img1, img2, img3, img4, img5, img6});
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("picker_path")) {
                pickerPath = savedInstanceState.getString("picker_path");
            }
            // The paths, flags and imagecat are all saved together, so finding the flags key
            // implies the other two are present as well.
            if (savedInstanceState.containsKey("flags")) {
                imagecat = savedInstanceState.getString("imagecat");
                String[] paths = savedInstanceState.getStringArray("paths");
                boolean[] flags = savedInstanceState.getBooleanArray("flags");
                ownerfile = paths[0]; panfile = paths[1]; aadhaarfile = paths[2];
                shopfile = paths[3]; bankstatementfile = paths[4]; kycfile = paths[5];
                img1 = flags[0]; img2 = flags[1]; img3 = flags[2]; img4 = flags[3]; img5 = flags[4]; img6 = flags[5];
                // Same order as the flags and paths arrays, so index i reloads the preview for
                // slot i+1 only when that slot was filled.
                ImageView[] previews = {pr1, pr2, pr3, pr4, pr5, pr6};
                for (int i = 0; i < previews.length; i++) {
                    if (flags[i]) {
                        Glide.with(this).load(Uri.fromFile(new File(paths[i]))).into(previews[i]);
                    }
                }
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The gallery picker field is null after recreation, so a new one is built and given this
        // callback before the result is handed to it.
        if ((requestCode == Picker.PICK_IMAGE_DEVICE) && (resultCode == Activity.RESULT_OK)) {
            if (imagePicker == null) {
                imagePicker = new ImagePicker(this);
                imagePicker.setImagePickerCallback(this);
            }
            imagePicker.submit(data);
        } else if ((requestCode == Picker.PICK_IMAGE_CAMERA) && (resultCode == Activity.RESULT_OK)) {
            if (cameraPicker == null) {
                cameraPicker = new CameraImagePicker(this);
                cameraPicker.setImagePickerCallback(this);
                // A fresh camera picker has no record of the capture it launched, so the saved
                // pickerPath is passed in first.
                cameraPicker.reinitialize(pickerPath);
            }
            cameraPicker.submit(data);
        } else if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            img1 = false;
            img2 = false;
            img3 = false;
            img4 = false;
            img5 = false;
            img6 = false;
            kycfile = "0";

            pr1.setImageResource(R.drawable.noimage);
            pr2.setImageResource(R.drawable.noimage);
            pr3.setImageResource(R.drawable.noimage);
            pr4.setImageResource(R.drawable.noimage);
            pr5.setImageResource(R.drawable.noimage);
            pr6.setImageResource(R.drawable.noimage);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            // An "aeps" caller gets a plain back step; any other caller has to confirm before
            // leaving.
            if (fromactivity.equalsIgnoreCase("aeps")) {
                onBackPressed();
            } else {
                confirmexit();
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The "Yes" label is on the cancel button, and that button is the one that exits to Login;
     * "No" is the confirm button and only closes the dialog.
     */
    private void confirmexit() {

        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?")
                .setContentText("Want to Exit without filling KYC!")
                .setCancelText("Yes")
                .setConfirmText("No")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        // Clearing the top of the stack over Login removes the screens above it,
                        // including this one, which is also finished here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {

        // super is never called, so the default back behaviour never runs. The aeps path starts
        // AEPS_HomeScreen with from="retailer"; every other path asks for confirmation.
        if (fromactivity.equalsIgnoreCase("aeps")) {
            Intent i = new Intent(KYC_CustomerProof.this, AEPS_HomeScreen.class);
            i.putExtra("from", "retailer");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            confirmexit();
        }

    }

}
