/*
 * Opens one of three wallet screens from a menu of tappable layouts. Two of them share calludio:
 * the click handler sets callingframe, and calludio posts a customer-detail request with the
 * stored mobile number and session key. UdioWalletProcess then reads the id and desc of the
 * reply's root element. On id "000", the pipe-separated desc yields a session id that is passed to
 * UDIO_Wallet along with a section chosen from callingframe; otherwise desc is shown as an error.
 * The third layout opens MobiwikWallet directly with no request.
 */
package com.quaberix.uvapay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Response;

public class WalletMain extends BaseActivity {

    LinearLayout udio_layout, mobiwik_layout, bookmyshow_layout;
    HttpCustomPost postobj = new HttpCustomPost();
    final String posturl = "https://anew.api-host.example/distapi.aspx";
    HttpCustomPost lgnobj = new HttpCustomPost();
    /**
     * url, parmtr and respid are fields, so the catch block can report the exact request, and
     * respid keeps its value from one response to the next.
     */
    String parmtr, postparameter, sessionkey, url, respdesc, usruniqid,respid,callingframe;

    private ProgressDialog dialog;
    static final String TITLE = "root";
    public static final String IID = "id";
    public static final String DESC = "desc";
    SharedPreferences mPrefs;
    String usermobno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_main);
        Context context = getApplicationContext();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPrefs = context.getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        // These values are read once per creation, so a change in stored login data takes effect
        // only when the screen is recreated.
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");
        usruniqid = mPrefs.getString("useruniqueid", "");

        initUI();
    }

    private void initUI() {
        udio_layout = (LinearLayout) findViewById(R.id.udio_layout);
        udio_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "24" is sent as pid and later selects the "UDIO" section.
                callingframe = "24";
                calludio();
            }
        });

        bookmyshow_layout = (LinearLayout) findViewById(R.id.bookmyshow_layout);
        bookmyshow_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any value other than "24", here "23", selects the "Bookmyshow" section.
                callingframe = "23";
                calludio();
            }
        });

        mobiwik_layout = (LinearLayout) findViewById(R.id.mobiwik_layout);
        mobiwik_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent wallet = new Intent(WalletMain.this, MobiwikWallet.class);
                startActivity(wallet);

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        switch ((item.getItemId())) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads callingframe, so it must run after a click handler sets it. The dialog is
     * non-cancelable, which blocks further taps until the reply arrives.
     */
    private void calludio() {
        dialog = new ProgressDialog(WalletMain.this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();

        // No encryption step is applied to these parameters before they are sent.
        postparameter = "function=UDIOCustomerDetail&umobile="+ usermobno +"&pid="+ callingframe+"&skey="+sessionkey+"";
        new UdioWalletProcess().execute(posturl,postparameter);
    }

    class UdioWalletProcess extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(String... args) {
            url = args[0];
            parmtr = args[1];
            // url and parmtr are kept in fields for the error report in onPostExecute.
            String response = lgnobj.sendpost(url, parmtr);
            return response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("Udio Wallet", "customer detail reply received");
            // isShowing guards the dismiss because the same field backs every request.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A reply such as "timefail|message" displays the text after the first pipe.
            if (result.contains("timefail")) {
                StringTokenizer st = new StringTokenizer(result, "|");
                String firstl = st.nextToken();
                String secl = st.nextToken();
                Toast.makeText(WalletMain.this,secl,Toast.LENGTH_LONG).show();
            } else {
                try {
                    Document doc = postobj.getDomElement(result);
                    NodeList nl = doc.getElementsByTagName(TITLE);
                    respid = null;
                    // If several root elements arrive, only the last one's id and desc remain.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        respid = postobj.getValue(e, IID).trim();
                        respdesc = postobj.getValue(e, DESC).trim();
                    }
                    String sessionid;
                    // With no root element, respid is null and equals throws, so the catch block
                    // runs.
                    if (respid.equals("000")) {
                        // The description holds 13 pipe-separated fields; the ninth is the session ID
                        // (split keeps empty fields, so a blank field does not shift the later ones)
                        String[] st = respdesc.split("\\|", -1);
                        String cname = st[0];
                        String cmobile = st[1];
                        String cbalance = st[2];
                        String UserID = st[3];
                        String username = st[4];
                        String password = st[5];
                        String emailid = st[6];
                        String mobileno = st[7];
                        sessionid = st[8];
                        String transactionid = st[9];
                        String Tokenno = st[10];
                        String Message = st[11];
                        String TranId = st[12];

                        Intent wallet = new Intent(WalletMain.this, UDIO_Wallet.class);
                        wallet.putExtra("SessionID", sessionid);
                        // callingframe still holds the value set by the click that started this
                        // request.
                        if(callingframe.equals("24")){
                        wallet.putExtra("section", "UDIO");
                        }
                        else {
                            wallet.putExtra("section", "Bookmyshow");
                        }
                        startActivity(wallet);
                    } else {
                        new SweetAlertDialog(WalletMain.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Sorry...")
                                .setContentText(respdesc)
                                .show();
                    }
                } catch (Exception d) {
                    // Report the failed request and response to the server
                    Call<ServerResponse> call = ApiClient.getClient().create(ApiInterface.class).ApiReport(parmtr, url, result);
                    // The report is sent asynchronously through Retrofit; its outcome is only
                    // logged and never changes the screen.
                    call.enqueue(new retrofit2.Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if (response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse resource = response.body();
                                String msg = resource.getMsg();
                                Log.e("message", msg);
                                Log.e("status", String.valueOf(resource.getStatus()));
                                // getStatus is a boolean, and only a true value logs the reported
                                // message.
                                if (resource.getStatus()) {
                                    Log.e("Uvapay", "success bug reported");
                                }
                            }
                        }
                        @Override
                        public void onFailure(Call<ServerResponse> call, Throwable t) {
                        }
                    });
                }
            }
        }
    }



}
