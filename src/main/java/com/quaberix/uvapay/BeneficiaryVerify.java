/*
 * Shows a beneficiary's details passed in by the launching screen and, on submit, sends a
 * createbeneficiary request to a server and acts on its XML reply. onCreate reads user values from
 * shared preferences and beneficiary and route values from the intent, appends dmt_url to posturl,
 * then initialize wires the buttons and fills the text views. The submit handler builds and
 * transforms the request string and hands it with the URL to the CreateBenef task. That task posts
 * it off the main thread and, back on the main thread, shows a success or error dialog or reports
 * a reply it could not handle.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BeneficiaryVerify extends BaseActivity {


    /**
     * Tag names looked up in the server's XML reply, where each root element carries an id child
     * and a desc child.
     */
    static final String RESPROOT = "root";
    public static final String RESPID="id";
    public static final String RESPDESC="desc";
    SecureHttp sec=new SecureHttp();
    /**
     * Set by CreateBenef.doInBackground and read again in its catch branch on the main thread, so
     * they hold the URL and body of the most recent request.
     */
    String url,parmtr;
    Button submit_btn,cancel_btn;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; it cannot be cancelled, so it stays
     * up until the reply arrives.
     */
    private ProgressDialog dialog1;
    String bnf_number,bnf_name,bnf_bank,bnf_accno,bnf_ifsc;
    TextView benef_mobile_no,benef_name,benef_bank,benef_accno,benef_ifsc;
    HttpCustomPost postobj=new HttpCustomPost();
    String usersname,usersuniqid,sessionkey,usermobno;
    SharedPreferences mPrefs;
    String postparameter;
    /**
     * Base address; onCreate appends the dmt_url extra to it, so the final endpoint is this prefix
     * followed by the route chosen by the caller.
     */
    String posturl="https://mobile.paydesk.example/";
    String benefcreationfunc,retailer_no,bank_code;
    String dmt_url,dmt_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beneficiary_verify);
        Context ctx = getApplicationContext();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Session values saved under these keys elsewhere in the app; a missing key gives an empty
        // string rather than null.
        mPrefs = ctx.getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersname=mPrefs.getString("username", "");
        usersuniqid=mPrefs.getString("useruniqueid","");
        usermobno=mPrefs.getString("usermobno", "");
        sessionkey=mPrefs.getString("usersessionkey", "");
        bnf_number=getIntent().getStringExtra("number");
        bnf_name=getIntent().getStringExtra("name");
        bnf_bank=getIntent().getStringExtra("bank");
        bnf_accno=getIntent().getStringExtra("accno");
        bnf_ifsc=getIntent().getStringExtra("ifsc");
        dmt_url=getIntent().getStringExtra("dmt_url");
        dmt_name=getIntent().getStringExtra("dmt_name");
        // Done after dmt_url is read; the field initializer resets posturl for each new activity
        // instance, so the route is appended once per instance.
        posturl=posturl+dmt_url;
        retailer_no=getIntent().getStringExtra("retailer_no");
        bank_code=getIntent().getStringExtra("bank_code");
        // Runs last because it copies the bnf_* values, read above, into the views.
        initialize();

    }

    private void initialize() {
        cancel_btn =(Button) findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        submit_btn=(Button)findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //bene creation
                benefcreationfunc="function=createbeneficiary&uniqueid="+usersuniqid+"&rmobile="+retailer_no+"&bmobile="+bnf_number+"&bfname="+bnf_name+"&blname=&account="+bnf_accno+
                        "&bankcode="+bank_code+"&ifsc="+bnf_ifsc+"&vname=N";
                // Logged before the transformation below, so the log shows the plain query string
                // with blname empty and vname fixed at N.
                Log.i("Benef calling fn",benefcreationfunc);
                // The request is reversed, passed to base64encryp and trimmed, then given to AES;
                // getEncryptedString is read only after encrypt, so it returns the result for this
                // request.
                String a=sec.reversestring(benefcreationfunc);
                String b=sec.base64encryp(a).trim();
                AES.encrypt(b);
                benefcreationfunc=AES.getEncryptedString();

                // posturl and the transformed body become params[0] and params[1] of the task.
                // Each tap rebuilds benefcreationfunc from the fields first, so a repeated tap
                // does not transform an already transformed string again.
                new CreateBenef().execute(posturl,benefcreationfunc);
            }
        });




        // Show the values the caller passed, so the user can check them before submitting.
        benef_mobile_no=(TextView) findViewById(R.id.benef_mobile_no);
        benef_name=(TextView) findViewById(R.id.benef_name);
        benef_bank=(TextView)findViewById(R.id.benef_bank);
        benef_accno=(TextView)findViewById(R.id.benef_accno);
        benef_ifsc=(TextView)findViewById(R.id.benef_ifsc);
        benef_mobile_no.setText(bnf_number);
        benef_name.setText(bnf_name);
        benef_bank.setText(bnf_bank);
        benef_accno.setText(bnf_accno);
        benef_ifsc.setText(bnf_ifsc);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The action-bar up arrow, enabled in onCreate, behaves like back.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts the request on a background thread and handles the reply on the main thread; the
     * progress dialog from onPreExecute covers the screen until then.
     */
    private class CreateBenef extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Stored in the activity fields so the catch branch of onPostExecute can include them
            // in its report.
            url = params[0];
            parmtr=params[1];
            Log.e("url",url);
            return postobj.sendpost(url,parmtr);
        }
        @Override
        protected void onPreExecute() {
            dialog1 = new ProgressDialog(BeneficiaryVerify.this, ProgressDialog.THEME_HOLO_LIGHT);
            dialog1.setCancelable(false);
            dialog1.setMessage("Creating Beneficiary...");
            dialog1.show();
        }
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result1) {
            if (dialog1.isShowing()) {
                dialog1.dismiss();
            }
            super.onPostExecute(result1);
            Log.i("response from server",result1);

            // A reply containing timefail is treated as a server-side rejection and only produces
            // a toast; no XML parsing is attempted.
            if (result1.contains("timefail"))
            {
                StringTokenizer token = new StringTokenizer(result1, "|");
                String title = token.nextToken();
                title = token.nextToken();
                Toast.makeText(BeneficiaryVerify.this,"Failed. Please Contact Admin",Toast.LENGTH_LONG).show();
            } else {

                try {


                    // A parse failure, or any exception in the steps below, goes to the catch
                    // branch.
                    Document doc = postobj.getDomElement(result1); // getting DOM element
                    NodeList nl = doc.getElementsByTagName(RESPROOT);
                    // looping through all root nodes; the last one wins
                    String respid="5",respdesc="error";
                    // The defaults 5 and error stand when the reply has no root element, which
                    // falls to the final else branch and is only logged.
                    for (int i = 0; i < nl.getLength(); i++) {


                        Element e = (Element) nl.item(i);
                        respid = postobj.getValue(e, RESPID);
                        // Trimmed so a reply such as <id> 0 </id> still matches 0 below.
                        respid = respid.trim();

                        respdesc=postobj.getValue(e, RESPDESC);
                        respdesc=respdesc.trim();

                    }

                    // 0 means created: the success dialog shows desc, and its ok button opens
                    // MoneyTransfer with dmt_url and dmt_name, so an existing MoneyTransfer in the
                    // task comes back with the screens above it closed.
                    if(respid.equals("0"))
                    {

                        new SweetAlertDialog(BeneficiaryVerify.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success...")
                                .setContentText(respdesc)
                                .setConfirmText("ok")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        Intent kk=new Intent(BeneficiaryVerify.this,MoneyTransfer.class);
                                        kk.putExtra("dmt_url",dmt_url);
                                        kk.putExtra("dmt_name",dmt_name);
                                        kk.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(kk);
                                    }
                                })

                                .show();
                    }

                    else if(respid.equals("2"))
                    {

                        // 2 shows desc as an error and leaves the user on this screen; any other
                        // id is only logged.
                        new SweetAlertDialog(BeneficiaryVerify.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Sorry...")
                                .setContentText(respdesc)
                                .show();

                    }
                    else
                    {
                        Log.i("PAYDESK DMT","Beneficiary Creation failed");
                    }
                }
                catch (Exception e)
                {
                    // Sends the request body, URL and raw reply to a report endpoint through
                    // Retrofit; enqueue runs it asynchronously, the outcome is only logged, and
                    // failures are ignored.
                    final Call<ServerResponse> resp = ApiClient.getClient().create(ApiInterface.class).ApiReport(parmtr,url,result1);
                    resp.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if(response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse resource = response.body();
                                Log.e("message", resource.getMsg());
                                Log.e("status", String.valueOf(resource.getStatus()));
                                if(resource.getStatus()){
                                    Log.e("Quickpay","success bug reported");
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
