/*
 * Lets a user look up and recharge a DTH account. onCreate inflates the form, wires the buttons
 * and reads the user id, mobile number and session key from shared preferences; those values are
 * used later, when a button is tapped. The info button builds a GET URL and runs DTHInfoprocess,
 * which splits a pipe-separated reply and shows it in a DthInfoPopup. The submit button validates
 * the form, builds a form-encoded body and runs DTHprocess, which posts the body and turns the
 * reply text into a success dialog, a toast or an error. Each task's progress dialog is shown
 * before the task starts and dismissed in its onPostExecute.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.StringTokenizer;

public class TvRecharge extends BaseActivity {
    Button dth_info,submit_btn;
    EditText mobno,dthno,amount;
    SearchableSpinner operator_spinner;

    /**
     * postobj sends the recharge POST and postobjget sends the info GET; every task this activity
     * starts shares them.
     */
    HttpCustomPost postobj = new HttpCustomPost();
    HttpCustomGet postobjget = new HttpCustomGet();
    /**
     * validateUI builds this just before each recharge and passes it to DTHprocess as the second
     * argument.
     */
    String postparameter;
    SharedPreferences mPrefs;
    String usersuniqid,usersname,usermobno,sessionkey;
    /**
     * dialog belongs to the info lookup and rechdialog to the recharge. Each onPostExecute
     * dismisses only its own, so the two requests never close each other's progress dialog.
     */
    public ProgressDialog dialog;
    private ProgressDialog rechdialog;
    String posturl = "https://anew.rechargehub.example/dthrecharge.aspx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tvrecharge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initUI();

        // Missing keys read as empty strings, so a user who never stored them sends empty uid,
        // username and skey values instead of failing here.
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersname = mPrefs.getString("username", "");
        usersuniqid = mPrefs.getString("useruniqueid", "");
        usermobno = mPrefs.getString("usermobno", "");
        sessionkey = mPrefs.getString("usersessionkey", "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar home arrow is handled here, and it behaves like the back button; any
        // other item goes to the base class.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return(super.onOptionsItemSelected(item));
    }

    private void initUI() {

        amount = (EditText) findViewById(R.id.amount);
        mobno = (EditText) findViewById(R.id.mobno);
        dthno = (EditText) findViewById(R.id.dthno);
        dth_info = (Button)findViewById(R.id.dth_info);
        operator_spinner = (SearchableSpinner) findViewById(R.id.operator_spinner);
        operator_spinner.setTitle("Search");
        submit_btn = (Button)findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                validateUI();

            }
        });

        dth_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The info lookup needs only the DTH number and an operator; the mobile number and
                // amount are not checked here.
                if(dthno.getText().toString().isEmpty()){

                    new SweetAlertDialog(TvRecharge.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter valid DTH No!")
                            .show();

                }else if(operator_spinner.getSelectedItem() == null){

                    new SweetAlertDialog(TvRecharge.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please select valid Operator!")
                            .show();

                }else{
                    getDTHInfo();
                }

            }
        });

    }

    private void getDTHInfo() {
        // The typed DTH number and the operator name are URL-encoded, so & or spaces in them
        // cannot change the query.
        String result_url = "https://mis.rechargehub.example/plan.aspx?" +  "function=dthinfo"
                + "&uid=" + usersuniqid
                + "&dth=" + Uri.encode(dthno.getText().toString())
                + "&operator=" + Uri.encode(operator_spinner.getSelectedItem().toString());
        Log.i("dth_info_url", result_url);


        // The dialog is cancelable, so the user can back out of it. The task keeps running, and
        // its onPostExecute checks isShowing before dismissing.
        dialog = new ProgressDialog(TvRecharge.this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setCancelable(true);
        dialog.setMessage("Loading...");
        dialog.show();

        DTHInfoprocess dthinfotask = new DTHInfoprocess();
        dthinfotask.execute(result_url);


    }

    private void validateUI() {

        // Fields are checked in the order DTH number, mobile, operator, amount, and only the first
        // one that fails is reported.
        if(dthno.getText().toString().isEmpty()){

            new SweetAlertDialog(TvRecharge.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter valid DTH Number!")
                    .show();

        }else if(mobno.getText().toString().isEmpty()){

            new SweetAlertDialog(TvRecharge.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter valid Mobile Number!")
                    .show();

        }else if(operator_spinner.getSelectedItem() == null){

            new SweetAlertDialog(TvRecharge.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please select valid Operator!")
                    .show();

        }else if(amount.getText().toString().isEmpty()){


            new SweetAlertDialog(TvRecharge.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Please enter valid Amount!")
                    .show();

        }else{

            // Unlike the info URL, these values are joined as typed, without URL encoding, so the
            // body carries the raw text of each field.
            postparameter = "username=" + usermobno
                    +"&uniqueid="+usersuniqid
                    +"&amount="+amount.getText().toString()
                    +"&mobile="+mobno.getText().toString()
                    +"&dthno="+dthno.getText().toString()
                    +"&dthname="+operator_spinner.getSelectedItem().toString()
                    +"&skey="+sessionkey;

            // session key is left out of the log
            Log.i("DTH parameter", postparameter.substring(0, postparameter.indexOf("&skey=")));

            // The network check happens after the body is built, so a tap while offline only shows
            // an error and starts no request.
            if (isNetworkAvailable()) {

                rechdialog = new ProgressDialog(TvRecharge.this, ProgressDialog.THEME_HOLO_LIGHT);
                // The dialog is not cancelable, so the form cannot be used again until DTHprocess
                // dismisses it.
                rechdialog.setCancelable(false);
                rechdialog.setMessage("Recharge Processing...");
                rechdialog.show();

                DTHprocess dthtask = new DTHprocess();
                dthtask.execute(posturl, postparameter);
            } else {
                new SweetAlertDialog(TvRecharge.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Internet Problem!")
                        .show();

            }

        }
    }

    private class DTHInfoprocess extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... urls) {
            // Only the first argument is used; getDTHInfo passes the full query URL.
            String urldisplay = urls[0];
            return postobjget.callWebService(urldisplay);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before the reply is examined, so it closes on every outcome.
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            if (s != null) {
                // A reply containing timefail is split at each '|' and its second token is shown.
                // For example, timefail|Session expired shows Session expired.
                if (s.contains("timefail")) {
                    StringTokenizer st = new StringTokenizer(s, "|");
                    st.nextToken();
                    String msge =st.nextToken();
                    Toast.makeText(TvRecharge.this, msge, Toast.LENGTH_LONG).show();

                } else {
                    try {
                        // Any character 1 anywhere in the reply counts as details found.
                        int i=s.indexOf("1");
                        if(i != -1){
                            // StringTokenizer treats each character of the delimiter string as a
                            // separator and skips empty tokens. This therefore splits on '|', and
                            // a run of several pipes acts as one break. Eight tokens are read in a
                            // fixed order; a shorter reply throws NoSuchElementException, which
                            // the catch below handles.
                            StringTokenizer st = new StringTokenizer(s, "|||||||");
                            // first token is the status
                            st.nextToken();
                            String mob_no = st.nextToken();
                            String cust_name = st.nextToken();
                            String balance = st.nextToken();
                            String status = st.nextToken();
                            String nxt_recharge = st.nextToken();
                            String plan_name = st.nextToken();
                            String monthly_recharge = st.nextToken();

                            // Note the argument order: cust_name comes before mob_no, and status
                            // comes before plan_name.
                            DthInfoPopup cdd=new DthInfoPopup(TvRecharge.this,cust_name,mob_no,status,plan_name,balance,nxt_recharge,monthly_recharge);
                            cdd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {

                                }
                            });

                            cdd.show();
                        }else{
                            new SweetAlertDialog(TvRecharge.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Sorry...")
                                    .setContentText("No Details Found for the provided DTH Number!")
                                    .show();
                        }


                    } catch (Exception e) {
                        // A parse error only prints the stack trace, so the user sees neither a
                        // popup nor a message.
                        e.printStackTrace();
                    }
                }
            } else {

                // This branch runs when the task's reply is null.
                Toast.makeText(TvRecharge.this, "Unable to Fetch Info. Please contact Admin", Toast.LENGTH_LONG).show();

            }
        }
    }

    private class DTHprocess extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... urls) {
            // The arguments are the URL and then the body, in the order validateUI passes them to
            // execute.
            String urldisplay = urls[0];
            String postparams = urls[1];
            return postobj.sendpost(urldisplay, postparams);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("dthresp", s);
            // All three markers are looked up before branching, and the checks below give
            // Successful priority, then Enter Right Amount, then Please Enter Right. A reply of
            // Please Enter Right Amount contains both of the last two, so the j branch wins and
            // shows the fixed message instead of the reply.
            int i = s.indexOf("Successful");
            int j=s.indexOf("Enter Right Amount");
            int k=s.indexOf("Please Enter Right");
            if(rechdialog.isShowing()){
                rechdialog.dismiss();
            }
            // timefail is checked before the success marker, so a reply containing both is treated
            // as a timeout.
            if (s.contains("timefail")) {
                StringTokenizer st = new StringTokenizer(s, "|");
                st.nextToken();
                String msge =st.nextToken();
                Toast.makeText(TvRecharge.this, msge, Toast.LENGTH_LONG).show();

            } else {
                if(i != -1){
                    Log.i("DTH Resp for rechrge", s);

                    new SweetAlertDialog(TvRecharge.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("Success")
                            .setContentText("Recharge is Processed Successfully")
                            .setConfirmText("Ok")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    // Confirming the success dialog leaves the activity through
                                    // onBackPressed.
                                    onBackPressed();
                                }
                            })
                            .show();

                }else if(j != -1){
                    Toast.makeText(TvRecharge.this, "Please Enter Right Amount", Toast.LENGTH_LONG).show();
                }else if(k != -1){
                    // In this branch the raw reply text itself is shown.
                    Toast.makeText(TvRecharge.this, s, Toast.LENGTH_LONG).show();
                }else{
                    new SweetAlertDialog(TvRecharge.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Recharge Failed")
                            .show();

                }
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports that it is connected; it does
     * not test whether the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
