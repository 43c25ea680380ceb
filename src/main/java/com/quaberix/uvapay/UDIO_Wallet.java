/*
 * Recharges a wallet for a mobile number by posting a function call to a distributor API and
 * parsing the XML reply. onCreate reads the user id, mobile number and session key from
 * preferences, and the SessionID and section extras from the launching intent; the section extra
 * picks the action-bar title. The submit handler validates the two fields, shows a blocking
 * progress dialog and runs WalletRecharge. Its onPostExecute reads id and desc from the reply's
 * root elements and shows success only when the id is 000.
 */
package com.quaberix.uvapay;

import android.app.ProgressDialog;
import android.content.Context;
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

public class UDIO_Wallet extends BaseActivity {

    HttpCustomPost postobj = new HttpCustomPost();
    final String posturl = "https://anew.rechargehub.example/distapi.aspx";
    /**
     * These tag names are passed to getValue and getElementsByTagName when the reply is read.
     */
    public static final String IID = "id";
    public static final String DESC = "desc";
    static final String TITLE = "root";


    EditText mobno,amount;
    Button submit_btn;
    String usersuniqid,usermobno,sessionkey,sessionid,respid,respdesc, from;
    SharedPreferences mPrefs;
    private ProgressDialog dialog;

    /**
     * lgnobj sends the request, while postobj is used only to parse the reply.
     */
    HttpCustomPost lgnobj = new HttpCustomPost();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.udio_wallet_recharge);

        Context context = getApplicationContext();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPrefs = context.getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usermobno = mPrefs.getString("usermobno", "");

        sessionkey = mPrefs.getString("usersessionkey", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        // SessionID comes from the launching intent rather than from preferences, and it is sent
        // as sid.
        sessionid = getIntent().getStringExtra("SessionID");

        initUI();

        from = getIntent().getStringExtra("section");
        // The section extra must be present, because equals is called on it directly. Only the
        // exact string UDIO gets the first title; any other value gets the second.
        if(from.equals("UDIO"))
        {
            getSupportActionBar().setTitle("UDIO Wallet Recharge");
        }
        else
        {
            getSupportActionBar().setTitle("Bookmyshow Wallet");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return(super.onOptionsItemSelected(item));
    }

    private void initUI() {

        amount = (EditText)findViewById(R.id.amount);
        mobno = (EditText)findViewById(R.id.mobno);
        submit_btn = (Button)findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only emptiness is checked; the mobile number and amount are sent as typed.
                if(mobno.getText().toString().isEmpty()){
                    new SweetAlertDialog(UDIO_Wallet.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter Valid Mobile No!")
                            .show();
                }else if(amount.getText().toString().isEmpty()){
                    new SweetAlertDialog(UDIO_Wallet.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter Valid Amount!")
                            .show();
                }else{
                    dialog = new ProgressDialog(UDIO_Wallet.this, ProgressDialog.THEME_HOLO_LIGHT);
                    dialog.setCancelable(false);
                    dialog.setMessage("Loading...");
                    dialog.show();
                    // pid is fixed at 24 for every request from this screen, and the values are
                    // joined without URL encoding.
                    String recharge_url = "function=UDIORefill" + "&uniqueid=" + usersuniqid + "&mobile=" + mobno.getText().toString() + "&amount=" + amount.getText().toString() + "&pid=24" + "&sid=" + sessionid + "&skey="+ sessionkey;
                    // session key is left out of the log
                    Log.e("parameter", recharge_url.substring(0, recharge_url.indexOf("&skey=")));
                    // posturl and the body are passed in this order to match how doInBackground
                    // reads them.
                    UDIO_Wallet.WalletRecharge balnceupdatetask = new UDIO_Wallet.WalletRecharge();
                    balnceupdatetask.execute(posturl,recharge_url);

                }

            }
        });
    }

    /**
     * Runs the POST off the main thread and handles the reply on the main thread; it expects
     * execute(url, body).
     */
    class WalletRecharge extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... strings) {

            String urldisplay = strings[0];

            String postparams = strings[1];

            String result = lgnobj.sendpost(urldisplay, postparams);

            return result;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            Log.i("Udio Wallet",s);

            // The dialog is dismissed before the reply is examined, so it closes on every outcome.
            if(dialog.isShowing())
            {
                dialog.dismiss();
            }

            // The second '|'-separated token after timefail is the message. For example,
            // timefail|Session expired shows Session expired.
            if (s.contains("timefail")) {
                StringTokenizer st = new StringTokenizer(s, "|");
                st.nextToken();
                String msge =st.nextToken();
                Toast.makeText(UDIO_Wallet.this, msge, Toast.LENGTH_LONG).show();

            }
            else
            {
                Document doc = postobj.getDomElement(s);
                NodeList nl = doc.getElementsByTagName(TITLE);
                // If no root element is found, the reply is shown as a failure.
                respid = "";
                respdesc = "Please check Transaction for Details";
                // If the reply holds several root elements, each one overwrites the values of the
                // one before, so only the last decides the result.
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    respid = postobj.getValue(e, IID).trim();
                    respdesc = postobj.getValue(e, DESC).trim();
                }

                // Only an id of exactly 000 after trimming counts as success. Anything else,
                // including the empty default, shows respdesc as the error text.
                if(respid.equals("000"))
                {
                    new SweetAlertDialog(UDIO_Wallet.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Success!")
                            .setContentText(respdesc)
                            .setConfirmText("ok")
                            .showCancelButton(false)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog)
                                {
                                    // Confirming the success dialog leaves the screen through
                                    // onBackPressed.
                                    onBackPressed();
                                }
                            })

                            .show();
                }
                else
                {
                    new SweetAlertDialog(UDIO_Wallet.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText(respdesc)
                            .show();
                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
