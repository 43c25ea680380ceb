/*
 * Fetches this user's payment log from the server and lists it on screen. onCreate reads the
 * unique id and session key from preferences, binds the RecyclerView to an adapter over
 * retailerlist, then calls prepareHistoryData. That method builds and encodes the query and starts
 * LoadHistory. LoadHistory posts off the main thread, then in onPostExecute decrypts the reply,
 * turns each payment element into a RetailBalItemList and refreshes the adapter. A timefail reply,
 * a No Data Found reply or zero payment elements each leave the list contents as they were.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DistPaymentHistory extends BaseActivity {

    String usersname, postparameter, sessionkey, usersuniqid;
    SharedPreferences mPrefs;
    HttpCustomPost postobj = new HttpCustomPost();
    SecureHttp sec = new SecureHttp();
    /**
     * Every request from this screen goes to this one endpoint; the function name inside the
     * encrypted body picks the operation.
     */
    String posturl = "https://mobile.paydesk.example/distapi.aspx";

    private RecyclerView recyclerView;
    private ProgressDialog dialog, dialog1;
    /**
     * Each record in the decrypted XML is one element with this tag; the KEY_ names that follow
     * are child tags read from inside it.
     */
    static final String KEY_TRANST = "payment";
    static final String KEY_CREDIT = "credit";
    static final String KEY_RECEIVE = "recv";
    static final String KEY_MODE = "modeofcredit";
    static final String KEY_REMARK = "remark";
    static final String KEY_DATE = "cdate";
    private DistPaymentHistoryAdapter mAdapter;

    private TextView emptyView;
    /**
     * The same list instance is handed to the adapter, so clearing or adding here changes what the
     * adapter shows once it is notified.
     */
    private List<RetailBalItemList> retailerlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dist_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both values default to an empty string when missing, so the request is still sent, just
        // with empty id and key.
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersuniqid = mPrefs.getString("useruniqueid", "");
        sessionkey = mPrefs.getString("usersessionkey", "");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = (TextView) findViewById(R.id.empty_view);

        mAdapter = new DistPaymentHistoryAdapter(retailerlist);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                final RetailBalItemList dist = retailerlist.get(position);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        prepareHistoryData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a modal, non-cancelable spinner and starts the request; the spinner is closed only in
     * LoadHistory.onPostExecute.
     */
    private void prepareHistoryData() {
        dialog1 = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog1.setCancelable(false);
        dialog1.setMessage("Loading...");
        dialog1.show();
        // Plain query string naming the distpaymentlog function along with the stored id and
        // session key.
        postparameter = "function=distpaymentlog&uniqueid=" + usersuniqid + "&skey=" + sessionkey;
        // The body is built in this order: reverse the query, base64 it, trim it, then AES-encrypt
        // it. The request carries only the final AES string.
        String enstring1 = sec.reversestring(postparameter);
        String enstring2 = sec.base64encryp(enstring1);
        enstring2 = enstring2.trim();
        // AES keeps its result in static state, so getEncryptedString must be read right after
        // encrypt and before any other AES call.
        AES.encrypt(enstring2);
        postparameter = AES.getEncryptedString();
        new LoadHistory().execute(posturl, postparameter);
    }

    /**
     * The network post runs in doInBackground; parsing and every view change happen in
     * onPostExecute on the main thread.
     */
    private class LoadHistory extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... param) {
            String posturl = param[0];
            String parameter = param[1];
            // Returns sendpost's reply as-is; onPostExecute calls contains on it, so a null reply
            // would throw there.
            return postobj.sendpost(posturl, parameter);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            // The spinner is cancelled before any branch, so it closes on every path that reaches
            // this method.
            dialog1.cancel();
            super.onPostExecute(result);
            Log.i("response from server", result);
            // The timefail marker is checked on the raw reply before decryption; in that case only
            // a toast is shown and the list is left unchanged.
            if (result.contains("timefail")) {
                Toast.makeText(DistPaymentHistory.this, "Unable to Connect Internet", Toast.LENGTH_LONG).show();
            } else {
                // Same static pattern as encryption: decrypt first, then read getDecryptedString.
                AES.decrypt(result);
                result = AES.getDecryptedString();
                Log.i("AES Decrypt response", result);

                // The server's empty marker hides the list and shows emptyView without clearing
                // retailerlist.
                if (result.contains("No Data Found")) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    Document doc = postobj.getDomElement(result);
                    NodeList nl = doc.getElementsByTagName(KEY_TRANST);
                    // The old rows are cleared only when at least one new payment element exists,
                    // so an empty reply never blanks the list.
                    if (nl.getLength() > 0) {
                        retailerlist.clear();
                        for (int i = 0; i < nl.getLength(); i++) {
                            if (nl.getLength() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                Element e = (Element) nl.item(i);

                                RetailBalItemList distitem = new RetailBalItemList();

                                // Each value is read from the child tag of the same name inside
                                // this payment element, e.g. recv into received and credit into
                                // credit.
                                distitem.setReceived(postobj.getValue(e, KEY_RECEIVE));
                                distitem.setCredit(postobj.getValue(e, KEY_CREDIT));
                                distitem.setRemark(postobj.getValue(e, KEY_REMARK));
                                distitem.setDate(postobj.getValue(e, KEY_DATE));
                                // The mode comes from modeofcredit; the adapter compares it with
                                // RECV to choose which amount to show.
                                distitem.setMode(postobj.getValue(e, KEY_MODE));

                                retailerlist.add(distitem);
                                // Notifying after each add keeps the adapter in step while rows
                                // are appended one by one.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // The reply parsed, but no payment elements were found, so the screen
                        // shows the empty view.
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
