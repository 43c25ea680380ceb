/*
 * Loads and lists the credit entries of one retailer whose id comes from the "userid" Intent
 * extra. onCreate reads the session key from shared preferences and wires the RecyclerView to a
 * RetailerView_Adapter backed by retailerlist. prepareMovieData then encodes the request by
 * reversal, Base64 and AES, and starts Detailretailer. That task posts in the background, and back
 * on the main thread it decrypts the reply with AES. A reply with "No Data Found" shows the empty
 * view; otherwise each <Table> element becomes a Dist row in retailerlist and the adapter is
 * refreshed.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RetailerDetailView extends BaseActivity {

    private RecyclerView recyclerView;
    private RetailerView_Adapter mAdapter;
    private TextView emptyView;

    private ProgressDialog dialog,dialog1;
    SharedPreferences mPrefs;
    public String retid;
    HttpCustomPost postobj = new HttpCustomPost();
    SecureHttp sec = new SecureHttp();

    /**
     * The adapter is given this same list object, so clearing and adding here changes what it
     * shows once it is notified.
     */
    private List<Dist> retailerlist = new ArrayList<>();

    RelativeLayout search_layout;

    String usersuniqid,sessionkey,postparameter,usersname;

    /**
     * Column tag names inside each <Table> element of the decrypted reply.
     */
    public static final String RETID = "mah_fk_userid";
    public static final String RETTIMESTASMP = "mah_createddate";
    public static final String RETREMARKS = "mah_remarks";
    public static final String RETCREDIT = "mah_credit";
    public static final String RETMODEOFCREDIT = "mah_modeof_credit";

    static final String TITLE = "Table";

    String posturl = "https://mobile.paysite.example/distapi.aspx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dist_viewretailer);

        Context context = getApplicationContext();
        mPrefs = context.getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersuniqid = mPrefs.getString("useruniqueid", "");
        sessionkey = mPrefs.getString("usersessionkey", "");

        // This Intent value is the uniqueid sent in the request, not the stored id of the
        // logged-in user.
        retid =  getIntent().getStringExtra("userid");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = (TextView) findViewById(R.id.empty_view);

        mAdapter = new RetailerView_Adapter(retailerlist);

        search_layout = (RelativeLayout) findViewById(R.id.search_layout);

        search_layout.setVisibility(View.GONE);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);


        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // Runs last, so the adapter and views already exist when the reply arrives.
        prepareMovieData();
    }

    private void prepareMovieData() {

        // The dialog cannot be cancelled by the user and stays up until onPostExecute cancels it.
        dialog1 = new ProgressDialog(RetailerDetailView.this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog1.setCancelable(false);
        dialog1.setMessage("Loading...");
        dialog1.show();

        postparameter = "function=resellerpayment&uniqueid="+retid+"&skey="+sessionkey;


        String enc_str = sec.reversestring(postparameter);

        //convert into base_64String
        String str = sec.base64encryp(enc_str);

        // Whitespace is trimmed from the Base64 text before AES encryption, as RemitterVerify also
        // does.
        str = str.trim();

        // The encrypted result is read back from AES's static state on the next line.
        AES.encrypt(str);
        postparameter = AES.getEncryptedString();

        new Detailretailer().execute(posturl, postparameter);
    }


    private class Detailretailer extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected String doInBackground(String... params) {
            String posturl = params[0];
            String parameters = params[1];

            return postobj.sendpost(posturl, parameters);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {

            // The dialog is closed before the reply is inspected, so every branch below runs with
            // it already gone.
            dialog1.cancel();
            super.onPostExecute(result);


            Log.i("response from server", result);
            // "timefail" is checked on the raw, still-encrypted reply and reported as a connection
            // problem.
            if(result.contains("timefail")){
                Toast.makeText(RetailerDetailView.this,"Unable to Connect Internet",Toast.LENGTH_LONG).show();
            } else {

                // decrypt stores its output in AES, and getDecryptedString reads it back.
                AES.decrypt(result);

                String dec_result = AES.getDecryptedString();

                Log.i("AES Decrypt response", dec_result);

                if (dec_result.contains("No Data Found")) {

                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                } else {

                    Document doc = postobj.getDomElement(dec_result);

                    NodeList nl = doc.getElementsByTagName(TITLE);

                    // The list is cleared before it is refilled, so a repeated load does not
                    // append duplicate rows.
                    retailerlist.clear();

                    // looping through all <Table> nodes
                    for (int i = 0; i < nl.getLength(); i++) {

                        if (nl.getLength() == 0) {

                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);

                        } else {

                            Element e = (Element) nl.item(i);

                            // For example, a credit of "500" is shown as "INR 500".
                            String credit = postobj.getValue(e, RETCREDIT).trim();
                            credit = "INR " + credit;

                            String moc = postobj.getValue(e, RETMODEOFCREDIT).trim();
                            //0 = Add; anything else = Less
                            if (moc.equals("0")) {
                                moc = "ADD";
                            } else {
                                moc = "LESS";
                            }


                            // Every field read from the element is trimmed, and the first argument
                            // is false while the last two are the fixed values "" and "0".
                            Dist movie = new Dist(false, postobj.getValue(e, RETTIMESTASMP).trim(), postobj.getValue(e, RETREMARKS).trim(), credit, moc, postobj.getValue(e, RETID).trim(), "", "0");

                            retailerlist.add(movie);
                            // Called once for each added row, so the adapter is refreshed as each
                            // entry is appended.
                            mAdapter.notifyDataSetChanged();

                        }
                    }
                }

            }
        }
    }
}
