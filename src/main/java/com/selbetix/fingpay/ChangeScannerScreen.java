/*
 * Lets the user pick a fingerprint scanner from a radio group, stores a numeric code for it under
 * the "SCANNER" preference, and hands that code back to the calling activity. On creation any
 * stored code preselects the matching radio button by comparing it with the codes in Constants.
 * Pressing the button saves the code first, then checks whether that vendor's RD service package
 * is installed. If it is, goNext returns the result; if not, the store page for the package opens
 * and this screen stays open. The activity finishes only in goNext.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.Constants;
import com.selbetix.fingpay.utils.Utils;

public class ChangeScannerScreen extends Activity {

    private RadioGroup radioGroup;
    private Button nextBtn;
    /**
     * Holds the activity itself so the anonymous click listener can pass it to Utils calls.
     */
    private Context context;
    /**
     * Its shardPreferences is shared by the click handler, the preselection code and goNext, which
     * reads back what the handler wrote.
     */
    private DataSource dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_screen);

        context = this;
        dataSource = new DataSource(context);

        radioGroup = (RadioGroup) findViewById(R.id.rg_scanner);
        nextBtn = (Button) findViewById(R.id.btn_next);
        nextBtn.setText(getString(R.string.done));

        nextBtn.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           // getCheckedRadioButtonId returns -1 when no button is
                                           // checked; the check below also treats 0 as no
                                           // selection, so a toast is shown and nothing is saved.
                                           int selectedId = radioGroup.getCheckedRadioButtonId();
                                           if (selectedId == 0 || selectedId==-1) {
                                               Utils.showToast(context, "Please select a scanner to proceed further");
                                           } else {
                                               String packageName = null;
                                               if (selectedId == R.id.rb_secugen) {
                                                   // The preference is written before the installed
                                                   // check, so the choice persists even when the user
                                                   // is sent to the store instead of returning.
                                                   dataSource.shardPreferences.set("SCANNER", "2");
                                                   packageName = "com.secugen.rdservice";
                                               } else if (selectedId == R.id.rb_precision) {
                                                   dataSource.shardPreferences.set("SCANNER", "3");
                                                   packageName = "com.precision.pb510.rdservice";
                                               } else if (selectedId == R.id.rb_mantra) {
                                                   dataSource.shardPreferences.set("SCANNER", "4");
                                                   packageName = "com.mantra.rdservice";
                                               } else if (selectedId == R.id.rb_morpho) {
                                                   dataSource.shardPreferences.set("SCANNER", "5");
                                                   packageName = "com.scl.rdservice";
                                               } else if (selectedId == R.id.rb_startek) {
                                                   dataSource.shardPreferences.set("SCANNER", "6");
                                                   packageName = "com.acpl.registersdk";
                                               } else if (selectedId == R.id.rb_evolute) {
                                                   dataSource.shardPreferences.set("SCANNER", "7");
                                                   packageName = "com.evolute.rdservice";
                                               }
                                               // This check decides the outcome: an installed
                                               // package returns a result, a missing one leads to
                                               // the store.
                                               boolean isInstalled = Utils.appInstalledOrNot(context, packageName);
                                               if (isInstalled) {
                                                   goNext();
                                               } else {
                                                   // RD service app missing: open its store page
                                                   final String appPackageName = packageName;
                                                   Intent i = new Intent(Intent.ACTION_VIEW);
                                                   i.setData(Uri.parse("market://details?id=" + appPackageName));
                                                   // The store opens in its own task while this screen
                                                   // remains underneath, so after installing the user
                                                   // can come back and press the button again.
                                                   i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                   startActivity(i);
                                               }
                                           }
                                       }
                                   }
        );

        // Runs after the listener is attached and only preselects a button; nothing is saved until
        // the button is pressed.
        String scanner = dataSource.shardPreferences.getValue("SCANNER");
        if (Utils.isValidString(scanner)) {
            // The listener stores "4" for the Mantra button, so here that value becomes the int 4
            // and checks whichever button's Constants code also parses to 4. The comparison is
            // numeric, not textual.
            int scannerInt = Integer.parseInt(scanner);
            if (scannerInt == Integer.parseInt(Constants.SECUGEN_CODE)) {
                radioGroup.check(R.id.rb_secugen);
            } else if (scannerInt == Integer.parseInt(Constants.PRECISION_CODE)) {
                radioGroup.check(R.id.rb_precision);
            } else if (scannerInt == Integer.parseInt(Constants.MANTRA_CODE)) {
                radioGroup.check(R.id.rb_mantra);
            } else if (scannerInt == Integer.parseInt(Constants.MORPHO_CODE)) {
                radioGroup.check(R.id.rb_morpho);
            } else if (scannerInt == Integer.parseInt(Constants.STARTEK_CODE)) {
                radioGroup.check(R.id.rb_startek);
            } else if (scannerInt == Integer.parseInt(Constants.EVOLUTE_CODE)) {
                radioGroup.check(R.id.rb_evolute);
            }
        }
    }

    private void goNext() {
        Intent intent = new Intent();
        // Reads back the value the click handler stored just before the installed check, so the
        // caller gets the same code that was saved.
        intent.putExtra("CHANGED_SCANNER", dataSource.shardPreferences.getValue("SCANNER"));
        // RESULT_OK is the only result this screen sets, and the caller receives the code through
        // the "CHANGED_SCANNER" extra.
        setResult(RESULT_OK, intent);
        finish();
    }

    // Back is ignored so a scanner has to be chosen
    @Override
    public void onBackPressed() {
    }
}
