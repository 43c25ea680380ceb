/*
 * Lets the user pick a fingerprint scanner from a radio group and maps the checked button's tag to
 * an RD service package name. On Next, the screen opens the app store page for that package if it
 * is not installed, or moves on to FingerPrintScanner if it is. The uri field is written by the
 * change listener and read by the click listener, so Next uses whichever button was last checked,
 * or the starting value if none was. The "from" extra is passed on unchanged.
 */
package com.quaberix.uvapay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class ScannerList extends AppCompatActivity{
    RadioGroup scannerList;
    Button nxtBtn;
    /**
     * Starting package when no button has been checked; it equals the value that tag "3" sets.
     */
    String uri = "com.mantra.rdservice";
    SharedPreferences mPrefs;
    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_list);
        Context tc = getApplicationContext();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPrefs = tc.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);

        // Kept only so it can be forwarded to FingerPrintScanner when Next is pressed.
        from = getIntent().getStringExtra("from");
        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initUI(){
        scannerList = (RadioGroup) findViewById(R.id.scannerList);
        nxtBtn = (Button) findViewById(R.id.nxtBtn);

        // Each radio button's tag selects the RD service package to use
        scannerList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) findViewById(checkedId);

                // Tags are compared as strings; a tag outside "1" to "6" matches no branch and
                // leaves uri at its previous value.
                if(checkedRadioButton.getTag().toString().equalsIgnoreCase("1")){
                    uri = "com.secugen.rdservice";
                }else if(checkedRadioButton.getTag().toString().equalsIgnoreCase("2")){
                    uri = "com.precision.pb510.rdservice";
                }else if(checkedRadioButton.getTag().toString().equalsIgnoreCase("3")){
                    uri = "com.mantra.rdservice";
                }else if(checkedRadioButton.getTag().toString().equalsIgnoreCase("4")){
                    uri = "com.scl.rdservice";
                }else if(checkedRadioButton.getTag().toString().equalsIgnoreCase("5")){
                    uri = "com.acpl.registersdk";
                }else if(checkedRadioButton.getTag().toString().equalsIgnoreCase("6")){
                    uri = "com.evolute.rdservice";
                }
            }
        });

        nxtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!appInstalledOrNot(ScannerList.this,uri)){
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + uri));
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(ScannerList.this,FingerPrintScanner.class);
                    intent.putExtra("from",from);
                    // CLEAR_TOP removes activities above an existing FingerPrintScanner instance,
                    // and finish() drops this chooser so Back does not return to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package name, which this maps to
     * false; any package the package manager reports gives true.
     */
    public static boolean appInstalledOrNot(Context context,String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
