/*
 * Shows a UPI id and an OK button. Tapping the id copies its text to the clipboard and confirms
 * with a toast, and OK opens the CreateLoadOptions bottom sheet. onCreate reads session values
 * from shared preferences before binding the views.
 */
package com.quaberix.uvapay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class CreateLoadAd extends BaseActivity {
    SharedPreferences mPrefs;
    CreateLoadOptions myBottomSheet;
    HttpCustomPost postobj = new HttpCustomPost();
    SecureHttp sec = new SecureHttp();
    String usersname, usersuniqid, usermobno, sessionkey;
    String postparameter;
    private ProgressDialog dialog;

    TextView upi_id;
    Button ok_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createload_advertisement);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Context context = getApplicationContext();
        mPrefs = context.getSharedPreferences("myAppPrefs", context.MODE_PRIVATE);
        usersname = mPrefs.getString("username", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");
        initUI();
    }
    /**
     * The action-bar up arrow behaves like the back button, and other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Must run after setContentView so that findViewById can find the views.
     */
    private void initUI() {
        ok_btn = (Button) findViewById(R.id.ok_btn);
        upi_id = (TextView) findViewById(R.id.upi_id);
        upi_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label describes the clip, and the copied text is whatever upi_id shows at
                // the moment of the tap.
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("UPI ID Copied", upi_id.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(CreateLoadAd.this, "UPI ID Copied to Clipboard", Toast.LENGTH_LONG).show();
            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new sheet through CreateLoadOptions.newInstance and shows it
                // with the support fragment manager.
                myBottomSheet = CreateLoadOptions.newInstance();
                myBottomSheet.show(getSupportFragmentManager(), myBottomSheet.getTag());
            }
        });
    }
}
