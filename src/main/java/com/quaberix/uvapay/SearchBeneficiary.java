/*
 * Lists the beneficiaries returned for a remitter's mobile number and opens a bottom sheet for the
 * row the user taps. onCreate reads session values from shared preferences and the remitter,
 * amount, limit and dmt details from the intent. loadbeneficiarydetails then encodes a
 * beneficiarylist request and runs LoadBeneficiaryList, which fills the list shared with
 * SearchBeneficiaryAdapter. A tap sends a searchbeneficiary request through BeneficiaryDetailList,
 * whose reply supplies name, account and bank for Beneficiary_Modalsheet_Fragment. Both tasks post
 * to one address, treat a reply containing "timefail" as failure, parse other replies as XML and
 * report parse errors through ApiReport.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchBeneficiary extends BaseActivity {
    SecureHttp sec;
    String amount, dmt_name, dmt_url, limit;
    HttpCustomPost postobj;
    /**
     * Base address; onCreate appends the dmt_url extra to it once, and every request of this
     * screen goes to that combined address.
     */
    String posturl = "https://mobile.payservice.example/";
    /**
     * postparameter holds the plain beneficiarylist query until loadbeneficiarydetails overwrites
     * it with the encrypted form; postparameter1 holds the encrypted searchbeneficiary body.
     */
    String postparameter,postparameter1;
    /**
     * Last address and body used by each task, stored in doInBackground so the matching catch
     * block can include them in its error report.
     */
    String url,parmtr;
    String url1,parmtr1;
    SharedPreferences mPrefs;
    /**
     * The same list instance is handed to the adapter, so clearing or adding here changes what the
     * RecyclerView shows once it is notified.
     */
    ArrayList<Beneficiary> beneficiaryList = new ArrayList<>();
    private ProgressDialog dialog,dialog1;
    RecyclerView recyclerView;
    private SearchBeneficiaryAdapter mAdapter;
    /**
     * Set on each row tap and read when the detail reply arrives, so they describe the most
     * recently tapped beneficiary.
     */
    String benefid,benefmobno,benefnme,beneficiarymobileno;
    String usersname,usersuniqid,usermobno,sessionkey;
    String remno,remname;
    TextView empty_text;
    //Beneficiary dialog fields
    static final String TITLE = "banklist";
    static final String BENEFTITLE = "root";
    BottomSheetDialogFragment myBottomSheet;
    String Benefstat,Benefdesc;
    String benef_bankname,benefaccnoo,benefname;
    public static final String BENEFSTATUS = "otpstatus";
    public static final String BENEFDESC = "desc";
    /**
     * BENEFBANK, BENEFNAME and BENEFID equal the tag names LoadBeneficiaryList spells out
     * literally when it reads each banklist element.
     */
    public static final String BENEFBANK = "meb_bankname";
    public static final String BENEFNAME = "bname";
    public static final String BENEFID = "meb_beni_id";
    String creditlimits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Context tc = getApplicationContext();
        sec = new SecureHttp();
        postobj = new HttpCustomPost();
        mPrefs = tc.getSharedPreferences("myAppPrefs", MODE_PRIVATE);

        // Missing preferences become empty strings, which are then sent as empty uniqueid and skey
        // values.
        usersname = mPrefs.getString("username", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");

        remno = getIntent().getStringExtra("remitterno");
        remname = getIntent().getStringExtra("remittername");

        amount = getIntent().getStringExtra("amount");
        dmt_url = getIntent().getStringExtra("dmt_url");
        dmt_name = getIntent().getStringExtra("dmt_name");
        limit = getIntent().getStringExtra("limit");
        // Must run before initUI and the first request, because both tasks read posturl.
        posturl = posturl + dmt_url;
        initUI();

        loadbeneficiarydetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }else if(id == R.id.add_benef){
            Intent addBenef = new Intent(SearchBeneficiary.this,CreateBeneficiary.class);
            // Forwards every extra this screen received, then adds remitter_number, a "from"
            // marker of "search_benef" and the dmt values, so amount and limit travel along too.
            addBenef.putExtras(getIntent());
            addBenef.putExtra("remitter_number",remno);
            addBenef.putExtra("from","search_benef");
            addBenef.putExtra("dmt_url",dmt_url);
            addBenef.putExtra("dmt_name",dmt_name);
            addBenef.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(addBenef);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_benef, menu);
        return true;
    }

    private void initUI(){
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        empty_text = (TextView) findViewById(R.id.empty_text);
        mAdapter = new SearchBeneficiaryAdapter(SearchBeneficiary.this, beneficiaryList);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new android.support.v7.widget.DividerItemDecoration(SearchBeneficiary.this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The position indexes beneficiaryList directly, which lines up with the displayed
                // row because the adapter draws from this same list.
                Beneficiary reciepe = beneficiaryList.get(position);
                benefid = reciepe.getBeneficiary_id();
                Log.e("benef id",benefid);
                beneficiarymobileno = reciepe.getBeneficiary_mobile_number();
                Log.e("benef mob no",beneficiarymobileno);

                // Plain query naming the tapped beneficiary; it is encoded the same way as the
                // list request.
                String getreqParams = "function=searchbeneficiary" + "&uniqueid=" + usersuniqid + "&beneid=" + benefid + "&skey=" + sessionkey;

                // Non-cancelable, so it stays up until BeneficiaryDetailList cancels it in
                // onPostExecute.
                dialog1 = new ProgressDialog(SearchBeneficiary.this, AlertDialog.THEME_HOLO_LIGHT);
                dialog1.setCancelable(false);
                dialog1.setMessage("Loading...");
                dialog1.show();

                // Request body: reversed, base64-encoded, then AES-encrypted
                String rstring1 = sec.reversestring(getreqParams);
                String benep = sec.base64encryp(rstring1);
                String enstrr = benep.trim();
                // encrypt's return value is not used; the encrypted text is read back with
                // getEncryptedString on the next line, so the two calls must stay together.
                AES.encrypt(enstrr);
                postparameter1 = AES.getEncryptedString();
                new BeneficiaryDetailList().execute(posturl, postparameter1);
            }
        });
    }

    /**
     * Builds the beneficiarylist query for the remitter's number, encodes it by reversing, base64
     * and then AES, and starts LoadBeneficiaryList; that task's onPostExecute dismisses the dialog
     * shown here.
     */
    private void loadbeneficiarydetails(){
        dialog = new ProgressDialog(SearchBeneficiary.this, AlertDialog.THEME_HOLO_LIGHT);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();

        postparameter = "function=beneficiarylist"
                + "&uniqueid=" + usersuniqid
                + "&rmobile=" + remno
                + "&skey=" + sessionkey;

        Log.e("posturl",posturl);

        String rstring = sec.reversestring(postparameter);
        String stgg = sec.base64encryp(rstring);
        String enstr = stgg.trim();
        AES.encrypt(enstr);
        postparameter = AES.getEncryptedString();
        Log.e("AES postparameter",postparameter);
        new LoadBeneficiaryList().execute(posturl,postparameter);
    }

    private class LoadBeneficiaryList extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            url=params[0];
            parmtr=params[1];
            // Runs off the main thread; the string sendpost returns is handed to onPostExecute.
            return postobj.sendpost(url,parmtr);
        }

        @Override
        protected void onPreExecute() {
            // Empties the shared list on the main thread before the request, so a reload does not
            // append to old rows.
            beneficiaryList.clear();
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            super.onPostExecute(response);
            Log.i("response from server",response);

            // On the failure marker the list is hidden and the empty text is reused to show "Retry
            // Again".
            if (response.contains("timefail")) {
                StringTokenizer tok = new StringTokenizer(response,"|");
                tok.nextToken();
                tok.nextToken();

                Toast.makeText(SearchBeneficiary.this,"Failed. Please Contact Admin",Toast.LENGTH_LONG).show();
                recyclerView.setVisibility(View.GONE);
                empty_text.setVisibility(View.VISIBLE);
                empty_text.setText("Retry Again");
            }else {
                try {
                    Document doc = postobj.getDomElement(response);
                    NodeList nl = doc.getElementsByTagName(TITLE);
                    Log.e("node length",String.valueOf(nl.getLength()));
                    // Zero banklist elements means there are no beneficiaries for this remitter,
                    // and the empty text replaces the list.
                    if (nl.getLength() != 0) {
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            // "bname" holds "<mobile>-<name>"
                            String word = postobj.getValue(e, "bname").trim();
                            // A value such as "9876543210-Name" yields mobile "9876543210" and
                            // name "Name"; with fewer than two parts nextToken throws and the
                            // catch below reports the reply.
                            StringTokenizer tn = new StringTokenizer(word, "-");
                            benefmobno = tn.nextToken();
                            benefnme = tn.nextToken();
                            Beneficiary beneficiary = new Beneficiary(postobj.getValue(e, "meb_beni_id").trim(), benefnme, benefmobno, postobj.getValue(e, "meb_bankname").trim());
                            beneficiaryList.add(beneficiary);
                        }
                        // One notify after the loop redraws all rows added.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        empty_text.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (Exception er) {
                    // Any parsing or tokenizing error sends the encrypted body, the address and
                    // the raw reply to ApiReport; the result is only logged and nothing on screen
                    // changes.
                    ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> call7 = apiInterface.ApiReport(parmtr,url,response);
                    call7.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if(response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse resource = response.body();
                                Log.e("message",resource.getMsg());
                                Log.e("status",String.valueOf(resource.getStatus()));
                                if(resource.getStatus()){
                                    Log.e("PayApp","success bug reported");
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

    private class BeneficiaryDetailList extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {
            url1 = params[0];
            parmtr1 = params[1];
            return postobj.sendpost(url1, parmtr1);
        }

        @Override
        protected void onPreExecute() {

        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response) {
            // Closes the row-tap dialog first, whatever the reply contains.
            dialog1.cancel();
            super.onPostExecute(response);
            Log.i("response from server", response);
            if (response.contains("timefail")) {
                StringTokenizer tok = new StringTokenizer(response, "|");
                tok.nextToken();
                tok.nextToken();

                Toast.makeText(SearchBeneficiary.this, "Failed. Please Contact Admin", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Reset so a reply with no root element shows the error toast instead of a
                    // previous tap's description; if several root elements exist, the last one's
                    // values win.
                    Benefdesc = null;
                    Document doc = postobj.getDomElement(response);
                    NodeList nl = doc.getElementsByTagName(BENEFTITLE);
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e1 = (Element) nl.item(i);
                        Benefstat = postobj.getValue(e1, BENEFSTATUS).trim();
                        Benefdesc = postobj.getValue(e1, BENEFDESC).trim();
                    }

                    if (Benefdesc != null && Benefdesc.contains("|")){
                        // StringTokenizer treats "|||" as a set of delimiter characters, so each
                        // '|' splits and runs collapse: "Name|||12345|||Bank" yields Name, 12345
                        // and Bank, and fewer than three tokens throws into the error report.
                        StringTokenizer tokenizer = new StringTokenizer(Benefdesc,"|||");
                        benefname = tokenizer.nextToken();
                        benefaccnoo = tokenizer.nextToken();
                        benef_bankname = tokenizer.nextToken();

                        // Combines the tapped row's id and mobile number with the parsed name,
                        // account and bank, plus the remitter, amount, dmt and limit values from
                        // the intent.
                        myBottomSheet = Beneficiary_Modalsheet_Fragment.newInstance(benefid,benefname,benefaccnoo,benef_bankname,remname,remno,amount,beneficiarymobileno,dmt_name,dmt_url,limit);
                        myBottomSheet.show(getSupportFragmentManager(), myBottomSheet.getTag());
                    }else {
                        // Reached when the description is missing or contains no '|'.
                        Toast.makeText(SearchBeneficiary.this, "Unable to get beneficiary Details", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception er) {
                    ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                    // Same report as the list task, but with the detail request's body and
                    // address.
                    Call<ServerResponse> call7 = apiInterface.ApiReport(parmtr1,url1,response);
                    call7.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if(response.isSuccessful()) {
                                Log.e("server response", "success");
                                ServerResponse resource = response.body();
                                Log.e("message",resource.getMsg());
                                Log.e("status",String.valueOf(resource.getStatus()));
                                if(resource.getStatus()){
                                    Log.e("PayApp","success bug reported");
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
