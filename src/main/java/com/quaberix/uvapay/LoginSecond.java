/*
 * Runs the second login step for a mobile number handed over by the previous screen: a password
 * and MPIN form whose submit posts the credentials, device id and coordinates to a login endpoint.
 * A successful reply is split into user id, type and name and stored in shared preferences. That
 * reply then starts two more posts, one checking the entered MPIN and one requesting a session
 * key. The MPIN check decides whether the user goes to a home screen chosen by customer type or
 * has the stored preferences cleared. All four background tasks post through HttpCustomPost, show
 * the text after "timefail" as a server message, and send replies they cannot parse to the
 * ApiReport call.
 */
package com.quaberix.uvapay;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.Calendar;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity whose fields hold the form views, the last URL and parameters of each request, and the
 * parsed replies, shared by its inner AsyncTasks so each task's error report can resend exactly
 * what it posted.
 */
public class LoginSecond extends AppCompatActivity {
    EditText password,mpin;
    /**
     * Each task copies its URL and parameter string into its own pair for its error report: login
     * uses url/parmtr, MPIN check url1/parmtr1, session url2/parmtr2 and MPIN resend url3/parmtr3.
     */
    String mesg,url,parmtr,url1,parmtr1,url2,parmtr2,parmtr3,url3;
    Button submit_btn,mpin_resend,forgot_pass;
    SharedPreferences mPrefs;
    /**
     * dialog is shared by the MPIN resend and MPIN check tasks, so each onPostExecute dismisses
     * whichever dialog the field holds at that moment.
     */
    ProgressDialog dialog,logindialog;
    final String sessionurl="https://anew.payservice.example/session.aspx";
    Boolean idd;

    /**
     * These stay 0.0 when the GPS tracker cannot supply a location, so the login post then carries
     * longitude=0.0 and latitude=0.0.
     */
    double latitude,longitude;
    GPSTracker gps;
    long totalSize = 0;
    /**
     * respid/respdesc hold the session reply and mpin_respid/mpin_respdesc the MPIN replies.
     * cust_type is set from the login reply before the MPIN check runs and later picks the home
     * screen.
     */
    String android_id,sessionpostparam,respid,respdesc,mpin_respid,mpin_respdesc,cust_type;
    /**
     * postobj parses the XML replies, while lgnobj performs every HTTP post. Both are created when
     * the activity object is constructed.
     */
    HttpCustomPost postobj;
    HttpCustomPost lgnobj=new HttpCustomPost();
    /**
     * Tag names read from each root element of the XML replies.
     */
    public static final String IID="id",DESC="desc";
    static final String TITLE="root";
    String mobileno;
    {
        postobj= new HttpCustomPost();
    }

    /**
     * Reads the mobile number extra and the device id, then builds the UI only if the permission
     * checks pass. Otherwise the layout is shown with no click handling bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginsecond);

        // This is the same preferences file that later receives the user id, type, MPIN and
        // session key, and that the failure paths clear.
        mPrefs = getApplicationContext().getSharedPreferences(
                "myAppPrefs", MODE_PRIVATE);
        Intent i=getIntent();
        Bundle extras=i.getExtras();
        mobileno=extras.getString("mobilenumber");
        try {
            // The device id is sent as the imei parameter at login. If the lookup throws, it stays
            // null and string concatenation sends the text null.
            android_id = Settings.System.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e("Example Error", android_id);
        }
        // The UI is only set up when network state and at least one location permission are granted
        int cts= ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        if(cts== PackageManager.PERMISSION_GRANTED
        ) {
            int loccst= ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int loccst1= ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if(loccst== PackageManager.PERMISSION_GRANTED || loccst1== PackageManager.PERMISSION_GRANTED) {
                initUI();
            }

        }



    }

    /**
     * Binds the three buttons and, last, samples the location once. The coordinates are not
     * refreshed later, so loginuser sends what was read here.
     */
    private void initUI() {
        password=(EditText)findViewById(R.id.name);
        mpin=(EditText)findViewById(R.id.mpin);
        submit_btn=(Button)findViewById(R.id.submit_btn);
        mpin_resend=(Button)findViewById(R.id.mpin_resend);
        forgot_pass=(Button)findViewById(R.id.forgot_pass);

        mpin_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resend request carries uniqueid=N rather than a user id, so the mobile
                // number alone identifies the account.
                String mpin_param="function=sendmpin"+
                        "&uniqueid=N"+
                        "&mobile="+mobileno;
                Log.e("mpin parameter", mpin_param);
                Log.e("post url", "https://mobile.payservice.example/mpin.aspx");
                new SendMpinAsyncTask().execute("https://mobile.payservice.example/mpin.aspx", mpin_param);
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Password is checked before MPIN, so an empty password is reported first even
                // when both are empty. Login starts only when both are non-empty.
                if (password.getText().toString().isEmpty()) {
                    new SweetAlertDialog(LoginSecond.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter valid Password!")
                            .show();
                } else {
                    if (mpin.getText().toString().isEmpty()) {
                        new SweetAlertDialog(LoginSecond.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Sorry...")
                                .setContentText("Please enter valid MPIN!")
                                .show();
                    } else {
                        loginuser();
                    }
                }


            }
        });
        forgot_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginSecond.this, ForgotPassword.class);
                // The number is passed under the key mobileno, unlike the mobilenumber key this
                // activity reads.
                intent.putExtra("mobileno", mobileno);
                startActivity(intent);

            }
        });

        gps=new GPSTracker(this);
        // When no location is available, the settings prompt is shown and latitude and longitude
        // keep their default of 0.0.
        if(gps.canGetLocation()){
            latitude=gps.getLatitude();
            longitude=gps.getLongitude();
        }
        else
        {
            gps.showSettingsAlert();
        }

    }

    /**
     * Called only from the successful login path. It starts the MPIN check and the session request
     * back to back with the same user id, and their results are handled independently: the MPIN
     * check's failure paths clear preferences, while the session task writes its key into them.
     */
    private void verifympin(String uniqueid) {
        // The trimmed MPIN text goes in as otp; e.g. uid 123, mobile 900 and MPIN 1234 give
        // function=vmpin&uniqueid=123&mobile=900&otp=1234.
        String mpin_param="function=vmpin"+
                "&uniqueid="+uniqueid+"" +
                "&mobile="+mobileno+
                "&otp="+mpin.getText().toString().trim();
        Log.e("post url", "https://mobile.payservice.example/mpin.aspx");
        new MpinReqAsyncTask().execute("https://mobile.payservice.example/mpin.aspx", mpin_param);
        // The session request reuses the login user id together with fixed key, service UA and
        // session N values.
        sessionpostparam="function=SESSION&uid="+uniqueid+"" +
                "&key=YOUR_SESSION_KEY&service=UA&session=N";

        new Sessiontask().execute(sessionurl,sessionpostparam);

    }

    /**
     * Builds the form-encoded login body. Only the password is URI-encoded, so an & or = in it
     * cannot split the parameter list; e.g. a&b is sent as a%26b.
     */
    private void loginuser() {

        // Coordinates are sent as Java double strings, e.g. 12.5 and 77.25, or 0.0 when no
        // location was obtained.
        String lt=String.valueOf(latitude);
        String lg=String.valueOf(longitude);
        String loginparam ="username="+mobileno+
                "&password="+Uri.encode(password.getText().toString())+
                "&imei="+android_id+
                "&longitude="+lg+
                "&latitude="+lt+"";
        String loginurl = "https://anew.payservice.example/login.aspx";
        Log.e("url", loginurl);
        SendPostReqAsyncTask task=new SendPostReqAsyncTask();
        task.execute(loginurl, loginparam);
    }

    /**
     * Posts the login body. verifympin runs only when its reply parses successfully in
     * onPostExecute.
     */
    class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {

            // Stored in fields so the catch block in onPostExecute can include them in the error
            // report.
            url=args[0];
            parmtr=args[1];
            // sendpost runs on the background thread, and its returned string is handed unchanged
            // to onPostExecute on the UI thread.
            String servertext=lgnobj.sendpost(url,parmtr);
            return servertext;
        }

        /**
         * The non-cancelable dialog blocks input until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            ///Display progress dialog
            logindialog = new ProgressDialog(LoginSecond.this,android.app.AlertDialog.THEME_HOLO_LIGHT);
            logindialog.setCancelable(false);
            logindialog.setMessage("Trying to Login...");
            logindialog.show();
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // This message is shown when the reply is empty or exactly N.
            String message="Login Failed";
            Log.d("message from server", result);
            if(logindialog.isShowing())
            {
                logindialog.dismiss();
            }

            // A reply such as timefail|Session expired is split on '|', the first token is
            // dropped, and Session expired is shown.
            if(result.contains("timefail")){
                StringTokenizer st=new StringTokenizer(result, "|");
                st.nextToken();
                message=st.nextToken();

                Toast.makeText(LoginSecond.this, message, Toast.LENGTH_LONG).show();
            }
            else if(result!=null && !result.isEmpty() && !"N".equals(result)){



                try {
                    // Fields are separated by '|' or spaces
                    StringTokenizer st = new StringTokenizer(result, "||| ");
                    // E.g. 123|R|John Doe yields uid 123, type R, name John and name1 Doe. Fewer
                    // than four tokens throws, which ends in the error report below.
                    String uid = st.nextToken();
                    String usrtype = st.nextToken();
                    String name = st.nextToken();
                    String name1 = st.nextToken();
                    Log.d("id", uid);
                    Log.d("type", usrtype);
                    Log.d("Name", name);
                    Log.d("optional", name1);

                    // Marks the first run as done and records the same mobile number under both
                    // usermail and usermobno.
                    Boolean first_run = false;
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putBoolean("firstRun", first_run);
                    editor.putString("usermail", mobileno);
                    editor.putString("useruniqueid", uid);
                    editor.putString("username", name);
                    editor.putString("cust_type", usrtype);
                    editor.putString("usermobno", mobileno);
                    // commit writes synchronously, so these values are stored before the MPIN and
                    // session tasks start.
                    editor.commit();

                    Calendar c1 = Calendar.getInstance();


                    int mnt=(c1.get(Calendar.MONTH))+1;
                    int yr=(c1.get(Calendar.YEAR));
                    String curmonth=String.valueOf(mnt);
                    String curyear=String.valueOf(yr);
                    String month=curmonth+"-"+curyear;
                    // Kept in the field so MpinReqAsyncTask can route by customer type once the
                    // MPIN is verified.
                    cust_type=usrtype;
                    verifympin(uid);



                }
                catch(Exception e){
                    // Sends the posted parameters, URL and raw reply through ApiReport. The
                    // outcome is only logged, and a failed report is ignored.
                    Toast.makeText(LoginSecond.this, "Application has encountered some error, we are checking and solving.", Toast.LENGTH_LONG).show();
                    ApiInterface apiinterface= ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> call=apiinterface.ApiReport(parmtr, url, result);
                    call.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if(response.isSuccessful()){
                                Log.e("server response","success");
                                ServerResponse serverResponse=response.body();

                                Log.e("message", serverResponse.getMsg());
                                Log.e("status",String.valueOf(serverResponse.getStatus()));
                                if(serverResponse.getStatus()){
                                    Log.e("ExampleApp","success bug reported");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ServerResponse> call, Throwable t) {

                        }
                    });
                }



            }
            else{
                Toast.makeText(LoginSecond.this,message,Toast.LENGTH_LONG).show();
            }


        }

    }
    /**
     * Requests a new MPIN for the mobile number. It only shows the server's description and never
     * stores anything or navigates.
     */
    class SendMpinAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {

            url3=args[0];
            parmtr3=args[1];
            String servertext=lgnobj.sendpost(url3,parmtr3);
            return servertext;
        }

        protected void onPreExecute() {
            ///Display progress dialog
            dialog = new ProgressDialog(LoginSecond.this, android.app.AlertDialog.THEME_HOLO_LIGHT);
            dialog.setCancelable(false);
            dialog.setMessage("Sending MPIN...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            String message = "Login Failed";
            Log.d("mpin server response", result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Unlike the login task, a timefail reply here also wipes all stored preferences
            // before the message is shown.
            if(result.contains("timefail")){


                SharedPreferences.Editor editor = mPrefs.edit();
                editor.clear();
                editor.commit();
                StringTokenizer st=new StringTokenizer(result, "|");
                st.nextToken();
                message=st.nextToken();
                Toast.makeText(LoginSecond.this, message, Toast.LENGTH_LONG ).show();
            }
            else if (result != null && !result.isEmpty() && !"N".equals(result)) {


                try {
                    // Parses the reply as XML and reads id and desc from each root element. When
                    // there are several roots, the last one's values win.
                    Document doc = postobj.getDomElement(result); // getting DOM element
                    NodeList nl = doc.getElementsByTagName(TITLE);
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);

                        mpin_respid = postobj.getValue(e, IID);
                        mpin_respid=mpin_respid.trim();
                        mpin_respdesc = postobj.getValue(e,DESC);
                        mpin_respdesc=mpin_respdesc.trim();



                    }
                    // Both branches show the server's description, so success and failure look the
                    // same to the user.
                    if(mpin_respid.equalsIgnoreCase("0")) {
                        Toast.makeText(getApplicationContext(),mpin_respdesc,Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getApplicationContext(),mpin_respdesc,Toast.LENGTH_LONG).show();
                    }
                }catch(Exception e){
                    Toast.makeText(LoginSecond.this, "Application has encountered some error, we are checking and solving.", Toast.LENGTH_LONG).show();
                    ApiInterface apiinterface= ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> call=apiinterface.ApiReport(parmtr3,url3, result);
                    call.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if(response.isSuccessful()){
                                Log.e("server response","success");
                                ServerResponse serverResponse=response.body();

                                Log.e("message", serverResponse.getMsg());
                                Log.e("status",String.valueOf(serverResponse.getStatus()));
                                if(serverResponse.getStatus()){
                                    Log.e("ExampleApp","success bug reported");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ServerResponse> call, Throwable t) {

                        }
                    });
                }


            } else {

                Toast.makeText(LoginSecond.this, message, Toast.LENGTH_LONG).show();
            }



        }

    }


    /**
     * Checks the entered MPIN against the user id from login. On success it stores the MPIN and
     * leaves for a home screen; otherwise it clears all stored login data.
     */
    class MpinReqAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {

            url1=args[0];
            parmtr1=args[1];
            String servertext=lgnobj.sendpost(url1,parmtr1);
            return servertext;
        }

        protected void onPreExecute() {
            ///Display progress dialog
            dialog = new ProgressDialog(LoginSecond.this, android.app.AlertDialog.THEME_HOLO_LIGHT);
            dialog.setCancelable(false);
            dialog.setMessage("Verifying MPIN...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            String message = "Login Failed";
            Log.d("mpin server response", result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if(result.contains("timefail")){


                SharedPreferences.Editor editor = mPrefs.edit();
                editor.clear();
                editor.commit();
                StringTokenizer st=new StringTokenizer(result, "|");
                st.nextToken();
                message=st.nextToken();
                Toast.makeText(LoginSecond.this, message, Toast.LENGTH_LONG ).show();
            }
            else if (result != null && !result.isEmpty() && !"N".equals(result)) {


                try {

                    Document doc = postobj.getDomElement(result); // getting DOM element
                    NodeList nl = doc.getElementsByTagName(TITLE);
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);

                        // These fields are separate from respid/respdesc, so the concurrently
                        // started session task does not overwrite them.
                        mpin_respid = postobj.getValue(e, IID);
                        mpin_respid=mpin_respid.trim();
                        mpin_respdesc = postobj.getValue(e,DESC);
                        mpin_respdesc=mpin_respdesc.trim();


                    }
                    // Success here is id 0, compared ignoring case, whereas the session task
                    // expects 000.
                    if(mpin_respid.equalsIgnoreCase("0")) {
                        SharedPreferences.Editor editor = mPrefs.edit();
                        String mpin_value=mpin.getText().toString().trim();
                        editor.putString("m_pin",mpin_value );
                        editor.commit();
                        // R opens MainActivity with the mobile number and type as extras, while D
                        // and C both open Distributor_home. Any other type stores the MPIN but
                        // stays on this screen. The flags clear activities above the target, and
                        // finish removes this one.
                        if(cust_type.equals("R")) {
                            Intent i = new Intent(LoginSecond.this, MainActivity.class);
                            i.putExtra("name", mobileno);
                            i.putExtra("email", cust_type);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }else if(cust_type.equals("D")){
                            Intent i=new Intent(LoginSecond.this,Distributor_home.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }else if(cust_type.equals("C")){
                            Intent i=new Intent(LoginSecond.this,Distributor_home.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                    }else{
                        // A wrong MPIN wipes everything saved at login, so the user id, type and
                        // name are only restored by logging in again.
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.clear();
                        editor.commit();
                        Toast.makeText(LoginSecond.this,"M-PIN Validation Failed",Toast.LENGTH_LONG).show();
                    }
                }
                catch(Exception e){
                    Toast.makeText(LoginSecond.this, "Application has encountered some error, we are checking and solving.", Toast.LENGTH_LONG).show();
                    ApiInterface apiinterface= ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> call=apiinterface.ApiReport(parmtr1,url1, result);
                    call.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if(response.isSuccessful()){
                                Log.e("server response","success");
                                ServerResponse serverResponse=response.body();

                                Log.e("message", serverResponse.getMsg());
                                Log.e("status",String.valueOf(serverResponse.getStatus()));
                                if(serverResponse.getStatus()){
                                    Log.e("ExampleApp","success bug reported");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ServerResponse> call, Throwable t) {

                        }
                    });
                }


            } else {

                // An empty or N reply also clears preferences, matching the failed-MPIN branch.
                Toast.makeText(LoginSecond.this, message, Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.clear();
                editor.commit();
            }




        }

    }

    /**
     * Requests a session key for the user id without any progress dialog. On id 000 it stores desc
     * as usersessionkey; otherwise it saves nothing and shows nothing.
     */
    class Sessiontask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... args) {


            url2=args[0];
            parmtr2=args[1];
            String servertext=lgnobj.sendpost(url2,parmtr2);
            return servertext;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            String message="";
            if(result.contains("timefail")){
                StringTokenizer st=new StringTokenizer(result, "|");
                st.nextToken();
                message=st.nextToken();
                Toast.makeText(LoginSecond.this, message, Toast.LENGTH_LONG).show();
            }
            else if(result!=null&&!result.isEmpty()&&!"N".equals(result)){


                try {
                    Document doc=postobj.getDomElement(result); // getting DOM element
                    NodeList nl=doc.getElementsByTagName(TITLE);
                    for(int i=0; i<nl.getLength(); i++)
                    {
                        Element e=(Element)nl.item(i);

                        respid=postobj.getValue(e,IID);
                        respid=respid.trim();
                        respdesc=postobj.getValue(e,DESC);
                        respdesc=respdesc.trim();
                    }
                    // Exact match on 000 with no other branch, so a different id leaves any
                    // earlier usersessionkey in place.
                    if(respid.equals("000")){
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putString("usersessionkey",respdesc);
                        editor.commit();
                    }
                }catch(Exception e){
                    Toast.makeText(LoginSecond.this, "Application has encountered some error, we are checking and solving.", Toast.LENGTH_LONG).show();
                    ApiInterface apiinterface= ApiClient.getClient().create(ApiInterface.class);
                    Call<ServerResponse> call=apiinterface.ApiReport(parmtr2,url2, result);
                    call.enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            if(response.isSuccessful()){
                                Log.e("server response","success");
                                ServerResponse serverResponse=response.body();

                                Log.e("message", serverResponse.getMsg());
                                Log.e("status",String.valueOf(serverResponse.getStatus()));
                                if(serverResponse.getStatus()){
                                    Log.e("ExampleApp","success bug reported");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ServerResponse> call, Throwable t) {

                        }
                    });
                }

            }
            else{
                // Shown for an empty reply or a reply of exactly N.
                message="Failed to Create Session";
                Toast.makeText(LoginSecond.this, message, Toast.LENGTH_LONG).show();
            }

        }

    }

}
