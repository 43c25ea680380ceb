/*
 * Collects photos into six slots and hands their file paths to the loan info screen. A tap on a
 * slot stores its number in imagecat and starts the camera, or first a gallery-or-camera dialog.
 * The picker's result goes from onActivityResult to the picker's submit, then through the callback
 * to onImagesChosen, which files the path, sets the flag and loads the preview of the slot
 * imagecat names. The upload button needs slots one to five before it starts the info screen with
 * request code 1, and a successful return clears the flags and previews. Picker path, open slot,
 * paths and flags survive recreation through the saved state.
 */
package com.quaberix.uvapay;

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

public class AepsLoanDocuments extends BaseActivity implements View.OnClickListener , ImagePickerCallback {

    /**
     * Tap targets for slots one to six; all of them share this activity's onClick, which tells
     * them apart by view id.
     */
    LinearLayout layout1,layout2,layout3,layout4,layout5,layout6;
    private CameraImagePicker cameraPicker;
    private ImagePicker imagePicker;
    private String pickerPath;
    /**
     * Preview images for slots one to six, filled by Glide once a slot has a path and reset to the
     * noimage drawable after a successful return from the info screen.
     */
    ImageView pr1,pr2,pr3,pr4,pr5,pr6;
    Button upload;
    /**
     * Slot the next picked image belongs to, as a digit string from "1" to "6". The starting "0"
     * matches no branch in onImagesChosen, so a result that arrives before any tap is dropped.
     */
    String imagecat="0";
    /**
     * File paths per slot, in the same order as the layouts; each stays null until its slot gets
     * an image, and the six-element arrays in the saved state use this order too.
     */
    String ownerfile,panfile,aadhaarfile,shopfile,bankstatementfile,kycfile;
    ProgressDialog progress;
    long totalSize = 0;
    /**
     * Whether each slot holds an image; uploadimage tests these, not the paths, to decide whether
     * a slot is filled.
     */
    Boolean img1=false,img2=false,img3=false,img4=false,img5=false,img6=false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kyc_customerproof);

        layout1=findViewById(R.id.proof1);
        layout2=findViewById(R.id.proof2);
        layout3=findViewById(R.id.proof3);
        layout4=findViewById(R.id.proof4);
        layout5=findViewById(R.id.proof5);
        layout6=findViewById(R.id.proof6);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pr1=findViewById(R.id.primg1);
        pr2=findViewById(R.id.primg2);
        pr3=findViewById(R.id.primg3);
        pr4=findViewById(R.id.primg4);
        pr5=findViewById(R.id.primg5);
        pr6=findViewById(R.id.primg6);
        upload=findViewById(R.id.uploadbtn);

        // The button only validates and moves on to the next screen; the files themselves are sent
        // from the info screen.
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadimage();
            }
        });

        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener( this);
        layout4.setOnClickListener(this);
        layout5.setOnClickListener(this);
        layout6.setOnClickListener(this);

    }
    //check required images and open the loan info screen
    private void uploadimage() {

        // Checks slots one to five in order and alerts only for the first empty one; slot six, the
        // KYC form, is optional. For example, with slots 1, 2 and 4 filled, the alert asks for the
        // Aadhaar card photo and nothing starts.
        if(!img1){
            displayalert("Select Owner Photo");
        }
        else if(!img2){
            displayalert("Select Pan Card Photo");
        }
        else if(!img3){
            displayalert("Select Aadhaar Card Photo");
        }
        else if(!img4){
            displayalert("Select Shop Photo");
        }
        else if(!img5){
            displayalert("Select Bank statements");
        }

        else {
            // Slot six's path is passed as null when that slot was never filled. Request code 1 is
            // what onActivityResult matches to reset the slots afterwards.
            Intent intt = new Intent(AepsLoanDocuments.this, AepsLoanInfo.class);
            intt.putExtra("ownerpath", ownerfile);
            intt.putExtra("panpath", panfile);
            intt.putExtra("aadhaarpath", aadhaarfile);
            intt.putExtra("shoppath", shopfile);
            intt.putExtra("bankstatement", bankstatementfile);
            intt.putExtra("kycform", kycfile);
            startActivityForResult(intt,1);
        }
    }
    /**
     * Shows a cancelable dialog whose single ok button closes it; nothing else happens, so the
     * user stays on this screen to pick the missing photo.
     */
    private void displayalert(String message) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message);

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

    //click event calls here
    @Override
    public void onClick(View view) {
        // imagecat must be set before the picker starts, because the result is filed by its value.
        // Slots 1 and 4 go straight to the camera, and the others offer gallery or camera. A tap
        // on proof4, for example, sets "4", and the photo lands in shopfile and pr4.
        switch (view.getId()){

            case R.id.proof1 : imagecat="1";

                takePicture();
                break;
            case R.id.proof2 : imagecat="2";
                showOptions();
                break;
            case R.id.proof3 : imagecat="3";
                showOptions();
                break;
            case R.id.proof4 : imagecat="4";
                takePicture();
                break;
            case R.id.proof5 : imagecat="5";
                showOptions();
                break;
            case R.id.proof6 : imagecat="6";
                showOptions();
                break;
            default : break;
        }
    }

    //show options for image chooser
    public void showOptions(){
        // Preselects index 2, which neither branch below handles, so only a choice of 0 (gallery)
        // or 1 (camera) starts a picker; the slot in imagecat stays as the tap set it.
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title(R.string.selectoptions)
                .items(R.array.uploadingchooseoption)
                .itemsCallbackSingleChoice(2, (dialog, view, which, text) ->
                {

                    if (which == 1){
                        takePicture();
                    }
                    else if(which == 0){
                        pickImage1();
                    }

                    return true;
                })
                .positiveText(R.string.proceed)
                .show();
    }

    //take a photo with the camera
    public void takePicture() {
        // A fresh picker is built on every call, so its callback and settings do not carry over
        // from an earlier slot.
        cameraPicker = new CameraImagePicker(this);
        cameraPicker.setDebugglable(true);
        cameraPicker.setCacheLocation(200);
        cameraPicker.setImagePickerCallback(this);
        cameraPicker.shouldGenerateMetadata(true);
        cameraPicker.shouldGenerateThumbnails(true);
        // The returned path is kept so that onActivityResult can rebuild the picker with
        // reinitialize if the activity was recreated while the camera was open.
        pickerPath = cameraPicker.pickImage();
    }
    //pick an image from the gallery
    public void pickImage1() {
        // With multiple selection allowed, several images can arrive at once, and onImagesChosen
        // files all of them into the one slot in imagecat.
        imagePicker = new ImagePicker(this);
        imagePicker.setImagePickerCallback(this);
        imagePicker.allowMultiple();

        imagePicker.pickImage();
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        Log.e("list size", String.valueOf(list.size()));
        // Every image in the list goes to the same slot, so when the gallery returns several, each
        // overwrites the previous one and the last one's path and preview are kept.
        for(int i = 0;i<list.size();i++){
            ChosenFile file = list.get(i);
            Log.e("file path",file.getOriginalPath());

            // The slot comes from imagecat as the last tap set it, not from the image itself.
            if(imagecat.equalsIgnoreCase("1")){
                img1=true;
                ownerfile=file.getOriginalPath();
                Glide.with(this)
                        .load(Uri.fromFile(new File(file.getOriginalPath())))
                        .into(pr1);

            }else if(imagecat.equalsIgnoreCase("2")){
                img2=true;
                panfile=file.getOriginalPath();
                Glide.with(this)
                        .load(Uri.fromFile(new File(file.getOriginalPath())))
                        .into(pr2);
            }else if(imagecat.equalsIgnoreCase("3")){
                img3=true;
                aadhaarfile=file.getOriginalPath();
                Glide.with(this)
                        .load(Uri.fromFile(new File(file.getOriginalPath())))
                        .into(pr3);
            }
            else if(imagecat.equalsIgnoreCase("4")){
                img4=true;
                shopfile=file.getOriginalPath();
                Glide.with(this)
                        .load(Uri.fromFile(new File(file.getOriginalPath())))
                        .into(pr4);
            }else if(imagecat.equalsIgnoreCase("5")){
                img5=true;
                bankstatementfile=file.getOriginalPath();
                Glide.with(this)
                        .load(Uri.fromFile(new File(file.getOriginalPath())))
                        .into(pr5);
            }
            else if(imagecat.equalsIgnoreCase("6")){
                img6=true;
                kycfile=file.getOriginalPath();
                Glide.with(this)
                        .load(Uri.fromFile(new File(file.getOriginalPath())))
                        .into(pr6);
            }

        }
    }

    @Override
    public void onError(String s) {

    }


    //keep the camera picker path, the open slot and the chosen images across recreation
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The two arrays follow slot order, from index 0 for slot one to index 5 for slot six;
        // onRestoreInstanceState reads them back by those indexes.
        outState.putString("picker_path", pickerPath);
        outState.putString("imagecat", imagecat);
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
            // The flags key stands for the whole group written together in onSaveInstanceState, so
            // imagecat and the paths array are read under it as well.
            if (savedInstanceState.containsKey("flags")) {
                imagecat = savedInstanceState.getString("imagecat");
                String[] paths = savedInstanceState.getStringArray("paths");
                boolean[] flags = savedInstanceState.getBooleanArray("flags");
                ownerfile = paths[0]; panfile = paths[1]; aadhaarfile = paths[2];
                shopfile = paths[3]; bankstatementfile = paths[4]; kycfile = paths[5];
                img1 = flags[0]; img2 = flags[1]; img3 = flags[2]; img4 = flags[3]; img5 = flags[4]; img6 = flags[5];
                ImageView[] previews = {pr1, pr2, pr3, pr4, pr5, pr6};
                // Only flagged slots are reloaded, so the null path of an empty slot never reaches
                // new File.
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
        // Gallery and camera results are handed to the matching picker's submit, which processes
        // them and calls back into onImagesChosen; picker results are processed only with
        // RESULT_OK.
        if (requestCode == Picker.PICK_IMAGE_DEVICE && resultCode == RESULT_OK) {

            // The picker is null here when the activity was recreated while the gallery was open;
            // a new one with this activity as callback takes the result.
            if (imagePicker == null) {
                imagePicker = new ImagePicker(this);
                imagePicker.setImagePickerCallback(this);
            }
            imagePicker.submit(data);
        } else if (requestCode == Picker.PICK_IMAGE_CAMERA && resultCode == RESULT_OK) {

            // After recreation the camera picker is rebuilt and pointed back at pickerPath, which
            // onRestoreInstanceState restored, so it can locate the captured photo.
            if (cameraPicker == null) {
                cameraPicker = new CameraImagePicker(this);
                cameraPicker.setImagePickerCallback(this);
                cameraPicker.reinitialize(pickerPath);
            }
            cameraPicker.submit(data);
        }else if (requestCode == 1){
            // Request code 1 is the info screen started by uploadimage; only a RESULT_OK return
            // resets the slots, and any other result leaves every photo in place for another try.
            if (resultCode == RESULT_OK){
                // The required paths are not cleared, only the flags and previews, so uploadimage
                // will demand new photos before reusing them; the optional KYC form path is cleared.
                img1=false;
                img2=false;
                img3=false;
                img4=false;
                img5=false;
                img6=false;
                kycfile=null;
                pr1.setImageResource(R.drawable.noimage);
                pr2.setImageResource(R.drawable.noimage);
                pr3.setImageResource(R.drawable.noimage);
                pr4.setImageResource(R.drawable.noimage);
                pr5.setImageResource(R.drawable.noimage);
                pr6.setImageResource(R.drawable.noimage);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow, enabled in onCreate, behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
