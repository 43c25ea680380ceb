/*
 * Checks that the mobile and amount fields are not empty and shows a blocking progress dialog. It
 * then posts a form body with the stored unique id and session key on a background AsyncTask. The
 * reply arrives on the UI thread. A timefail string becomes a toast. Otherwise the id and desc of
 * the XML record elements choose between a success dialog, whose confirm leaves the screen, and an
 * error dialog.
 */
package com.quaberix.uvapay;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * MobiKwik wallet refill: posts a MobikwikRefill request for a mobile number and amount. Unlike
 * UDIO_Wallet it needs no customer session, so WalletMain opens it directly.
 */
public class MobiwikWallet extends BaseActivity {

    HttpCustomPost postobj = new HttpCustomPost();
    final String posturl = "https://anew.rechargehub.example/distapi.aspx";
    /**
     * Tag names read from the reply: each record element named by TITLE carries an id element and
     * a desc element.
     */
    public static final String IID = "id";
    public static final String DESC = "desc";
    static final String TITLE = "root";

    EditText mobno, amount;
    Button submit_btn;
    String usersuniqid, sessionkey, respid, respdesc;
    SharedPreferences mPrefs;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.udio_wallet_recharge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Mobikwik Wallet");
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        // Missing preferences give "", which is sent as is.
        sessionkey = mPrefs.getString("usersessionkey", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");

        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return (super.onOptionsItemSelected(item));
    }

    private void initUI() {
        amount = (EditText) findViewById(R.id.amount);
        mobno = (EditText) findViewById(R.id.mobno);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected here.
                if (mobno.getText().toString().isEmpty()) {
                    new SweetAlertDialog(MobiwikWallet.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter Valid Mobile No!")
                            .show();
                } else if (amount.getText().toString().isEmpty()) {
                    new SweetAlertDialog(MobiwikWallet.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter Valid Amount!")
                            .show();
                } else {
                    dialog = new ProgressDialog(MobiwikWallet.this, ProgressDialog.THEME_HOLO_LIGHT);
                    // Not cancelable, so the user can't leave or submit again until onPostExecute
                    // dismisses it.
                    dialog.setCancelable(false);
                    dialog.setMessage("Loading...");
                    dialog.show();
                    // skey goes last so the log line below can cut it off.
                    String recharge_url = "function=MobikwikRefill" + "&uniqueid=" + usersuniqid + "&mobile=" + mobno.getText().toString() + "&amount=" + amount.getText().toString() + "&skey=" + sessionkey;
                    // Everything before "&skey=" is logged, which keeps the session key out of the
                    // log.
                    Log.e("parameter", recharge_url.substring(0, recharge_url.indexOf("&skey=")));
                    new WalletRecharge().execute(posturl, recharge_url);
                }
            }
        });
    }

    class WalletRecharge extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // sendpost never returns null, so onPostExecute can call contains on the result
            // without a check.
            return postobj.sendpost(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("Mobikwik Wallet", s);
            // dialog was created in the click handler before execute, so it is set here.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // contains, not startsWith, so any reply with that word anywhere is handled as a
            // failure.
            if (s.contains("timefail")) {
                StringTokenizer st = new StringTokenizer(s, "|");
                // Skips the "timefail" token. The next token is the message up to any further "|".
                st.nextToken();
                Toast.makeText(MobiwikWallet.this, st.nextToken(), Toast.LENGTH_LONG).show();
            } else {
                Document doc = postobj.getDomElement(s);
                NodeList nl = doc.getElementsByTagName(TITLE);
                // With several record elements, the values of the last one are kept.
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    respid = postobj.getValue(e, IID).trim();
                    respdesc = postobj.getValue(e, DESC).trim();
                }
                // "000" marks success. Putting the constant first keeps this from throwing when no
                // record set respid.
                if ("000".equals(respid)) {
                    new SweetAlertDialog(MobiwikWallet.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Success!")
                            .setContentText(respdesc)
                            .setConfirmText("ok")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    // Leaves the screen once the user confirms the success.
                                    onBackPressed();
                                }
                            })
                            .show();
                } else {
                    new SweetAlertDialog(MobiwikWallet.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText(respdesc)
                            .show();
                }
            }
        }
    }
}
