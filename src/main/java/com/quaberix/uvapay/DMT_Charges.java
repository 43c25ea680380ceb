/*
 * Fetches and lists the money-transfer charge slabs for the provider chosen by the dmt_url extra.
 * initUI sets up the RecyclerView over an empty chargeList, builds and encodes a GETCHARGE
 * request, and starts DMTCharges_List. The task posts in the background, then on the UI thread
 * parses each banklist element into a DMTCharge, appends it to chargeList, and switches between
 * the table and an empty message. Parse failures show the empty message and are sent to a
 * reporting API.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DMT_Charges extends BaseActivity {

    TextView empty_text;
    private ProgressDialog dialog;
    SecureHttp sec = new SecureHttp();
    /**
     * url and parmtr are set by the task's doInBackground and kept for the error report.
     */
    String postparameter, statuspostparameter, url, parmtr;
    String dmt_name, dmt_url;
    /**
     * Each element with this tag becomes one row, read from its RANGE1, RANGE2, CHARGES and TYPE
     * children.
     */
    static final String TITLE = "banklist"; //response XML tag
    static final String RESPROOT = "root"; //response XML tag
    HttpCustomPost postobj = new HttpCustomPost();
    HttpCustomGet postobjget = new HttpCustomGet();
    LinearLayout header;

    /**
     * Shared with mAdapter by reference; the task appends to it and then notifies the adapter.
     */
    ArrayList<DMTCharge> chargeList = new ArrayList<>();
    private DMTChargesAdapter mAdapter;

    SharedPreferences mPrefs;
    String usersname;
    String usersuniqid;
    String usermobno;
    String sessionkey;

    public static final String RANGE1 = "RANGE1";
    public static final String RANGE2 = "RANGE2";
    public static final String CHARGES = "CHARGES";
    public static final String TYPE = "TYPE";

    /**
     * Base address; onCreate appends the dmt_url extra to it to form the endpoint.
     */
    String posturl = "https://mobile.quaberix.com/";
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dmt_charges);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Context context = getApplicationContext();
        // Each value falls back to an empty string when its key is missing; only useruniqueid is
        // sent in this request.
        mPrefs = context.getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersname = mPrefs.getString("username", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");

        dmt_name = getIntent().getStringExtra("dmt_name");
        dmt_url = getIntent().getStringExtra("dmt_url");
        posturl = posturl + dmt_url;

        initUI();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initUI() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        empty_text = (TextView) findViewById(R.id.empty_text);
        header = (LinearLayout) findViewById(R.id.header);


        mAdapter = new DMTChargesAdapter(this, chargeList);
        // Tells the RecyclerView that its own size does not depend on adapter contents, so content
        // changes do not relayout the view itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Attached while chargeList is still empty; rows appear only after the task fills the list
        // and calls notifyDataSetChanged.
        recyclerView.setAdapter(mAdapter);


        // The request carries only the function name and uniqueid, with no session key.
        postparameter = "function=" + "GETCHARGE" +
                "&uniqueid=" + usersuniqid;
        Log.e("parameter", postparameter);

        // Same encoding chain as in CreateRemitter: sec.reversestring, then sec.base64encryp and a
        // trim, then AES.encrypt, with the result read back from AES.getEncryptedString.
        String reversestring = sec.reversestring(postparameter);
        String basestring = sec.base64encryp(reversestring);
        basestring = basestring.trim();
        AES.encrypt(basestring);
        postparameter = AES.getEncryptedString();
        Log.i("parameter", postparameter);

        dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        // Cancelable, so the user may close it early; onPostExecute checks isShowing before
        // dismissing it.
        dialog.setCancelable(true);
        dialog.setMessage("Loading Charges...");
        dialog.show();

        new DMTCharges_List().execute(posturl, postparameter);
    }

    private class DMTCharges_List extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... agr) {
            url = agr[0];
            parmtr = agr[1];
            return postobj.sendpost(url, parmtr);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("result from server", result);
            // Covers the case where the user has already cancelled the dialog.
            if (dialog.isShowing())
                dialog.dismiss();

            // A timefail reply skips parsing and leaves the views as they are, showing only a
            // toast.
            if (result.contains("timefail")) {
                Toast.makeText(DMT_Charges.this, "Failed. Please Contact Admin", Toast.LENGTH_LONG).show();
            } else {
                try {
                    Document doc = postobj.getDomElement(result);
                    NodeList nl = doc.getElementsByTagName(TITLE);
                    // Worked case: a reply with two banklist elements yields two DMTCharge objects
                    // with trimmed values, appended in document order, so the table gets two rows.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);

                        DMTCharge charge = new DMTCharge(postobj.getValue(e, RANGE1).trim(),
                                postobj.getValue(e, RANGE2).trim(),
                                postobj.getValue(e, CHARGES).trim(),
                                postobj.getValue(e, TYPE).trim());

                        chargeList.add(charge);
                    }
                    // The header, empty text and list are switched together, so exactly one of the
                    // table or the empty message is visible.
                    if (chargeList.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                        header.setVisibility(View.VISIBLE);
                        empty_text.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);


                    } else {
                        header.setVisibility(View.GONE);
                        empty_text.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    // Any exception while parsing or reading a child value ends up here. Rows
                    // added before the exception stay in chargeList, but the table is hidden, and
                    // the request, endpoint and raw reply are reported through Retrofit.
                    Log.e("DMT exception", e.toString());
                    header.setVisibility(View.GONE);
                    empty_text.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> call = apiService. ApiReport(parmtr,url,result);
                    call.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call <ServerResponse> call, Response <ServerResponse> response) {
                            // Only a successful HTTP reply is logged; onFailure takes no action.
                            if(response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse server = response.body();
                                Log.e("message", server.getMsg());
                                Log.e("status", String.valueOf(server.getStatus()));
                                if(server.getStatus()) {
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
