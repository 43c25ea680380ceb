/*
 * Fetches the money-transfer services for the signed-in user and lists them. Tapping a service
 * with status "1" opens MoneyTransfer with that service's name and base URL. initUI sets up the
 * list and starts DMTActivating, which posts user_id and parent_menu off the main thread. It then
 * parses the reply into serviceList, which the adapter shares, and refreshes the adapter. If
 * exactly one service is in the list after parsing, MoneyTransfer opens at once. A reply that
 * fails to parse is sent, together with the request, to ApiReport.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DMT_Options extends BaseActivity
{
    private DMT_OptionAdapter mAdapter;
    RecyclerView recyclerView;
    /**
     * url and parmtr are filled in by DMTActivating and reused by its error report.
     */
    String usrnme,usruniqid,url,parmtr,mesg;
    TextView empty_text;
    String dmt_activationurl = "https://203.0.113.10:3000/uvapay/dmt_menu";
    private ProgressDialog dialog;
    SharedPreferences mPrefs;
    String postparameter,idd;
    Boolean status;
    HttpCustomPost postobj = new HttpCustomPost();
    /**
     * This list is shared with mAdapter by reference, and rows are only ever appended to it in
     * onPostExecute. As a result, tap positions index the same list the adapter draws.
     */
    ArrayList<Services> serviceList = new ArrayList<Services>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmt_options);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The user identity comes from myAppPrefs, and a missing key yields an empty string.
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usrnme = mPrefs.getString("usermobno", "");
        usruniqid    = mPrefs.getString("useruniqueid","");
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

    @Override
    public void onResume()
    {
        super.onResume();

    }

    private void initUI()
    {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        empty_text = (TextView) findViewById(R.id.empty_text);

        mAdapter = new DMT_OptionAdapter(DMT_Options.this,serviceList);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());


        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // A form-encoded body whose parent_menu value is ApiClient.DMT_MENU.
        postparameter = "user_id="+usruniqid+"&parent_menu="+ApiClient.DMT_MENU;
        Log.e("dmt menu",ApiClient.DMT_MENU);

        if(usruniqid!=null)
        {
            DMTActivating task = new DMTActivating();
            task.execute(dmt_activationurl, postparameter);
        }
        else
            {
                Log.e("uvapay","usrname is null");
            }



        // Taps are handled by a touch listener, not by the adapter. The status check below is what
        // keeps a greyed-out service from opening.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListenerr(this, recyclerView, new RecyclerItemClickListenerr.OnItemClickListener()
        {

            @Override
            public void onItemClick(View view, int position)
            {

                Services s = serviceList.get(position);

                if(s.getSerivcestatus().equalsIgnoreCase("1"))
                {

                    Intent i = new Intent(DMT_Options.this,MoneyTransfer.class);
                    i.putExtra("dmt_name",s.getServicename());
                    i.putExtra("dmt_url",s.getServiceurl());
                    startActivity(i);
                }
                else
                    {
                    Log.e("uvapay","DMT Disabled");
                }


            }

            @Override
            public void onLongItemClick(View view, int position) {


            }
        }));


    }

    /**
     * Runs the menu request. doInBackground posts on a worker thread, and onPreExecute and
     * onPostExecute run on the main thread, where they show the progress dialog and update the
     * list.
     */
    private class DMTActivating extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // These values are stored in fields so the catch block in onPostExecute can report the
            // same URL and parameters.
            url = params[0];
            parmtr = params[1];
            Log.e("-----balance parametr", parmtr);


            // The reply text from postobj goes unchanged to onPostExecute as result.
            return postobj.sendpost(url, parmtr);
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(DMT_Options.this
                    , AlertDialog.THEME_HOLO_LIGHT);
            // The user can dismiss the dialog, and the request keeps running either way.
            // onPostExecute dismisses it only if it is still showing.
            dialog.setCancelable(true);
            dialog.setMessage("Loading...");
            dialog.show();

        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            Log.e("-----result", result);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Two replies mean no data: text containing timefail, or exactly N (ignoring case).
            // Both only log and leave the list as it was.
            if (result.contains("timefail")) {
                Log.e("uvapay", "unable to fetch ticker");
            }

            else
                {
                    if (result.equalsIgnoreCase("N"))
                {
                    Log.e("uvapay", "unable to fetch ticker");
                }

            else
                {

                    // The reply is one JSON object. Wrapping it in brackets lets it be read as a
                    // one-element array, so {"status":true,"data":[...]} becomes [{...}] and the
                    // loop runs once.
                    String responce = "[" + result + "]";
                    try
                    {

                        JSONArray jsonarray = new JSONArray(responce);
                        Log.i("Json Lenngth", String.valueOf(jsonarray.length()));

                        for (int i = 0; i < jsonarray.length(); i++)
                        {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);

                            // If status is missing, getBoolean throws, which lands in the catch
                            // and triggers the report.
                            status = jsonobject.getBoolean("status");

                            if (status)
                            {



                                if (jsonobject.has("data"))
                                {

                                    // data is read as a string and parsed again, so it must hold a
                                    // JSON array. Each element needs id, service_image, status,
                                    // service_name and dmt_base_url, or getString throws.
                                    String innerblog = jsonobject.getString("data");

                                    JSONArray innerblogarray = new JSONArray(innerblog);
                                    Log.i("inner blog length", String.valueOf(innerblogarray.length()));

                                    for (int i1 = 0; i1 < innerblogarray.length(); i1++)
                                    {
                                        Services list = new Services();

                                        JSONObject jsonobject1 = innerblogarray.getJSONObject(i1);
                                        list.setId(jsonobject1.getString("id"));
                                        list.setSerivceimage(jsonobject1.getString("service_image"));
                                        list.setSerivcestatus(jsonobject1.getString("status"));
                                        list.setServicename(jsonobject1.getString("service_name"));
                                        list.setServiceurl(jsonobject1.getString("dmt_base_url"));
                                        // parent_menu is optional and becomes "1" when absent.
                                        if(jsonobject1.has("parent_menu"))
                                        {
                                            list.setParent_menu(jsonobject1.getString("parent_menu"));
                                        }
                                        else
                                            list.setParent_menu("1");

                                // Rows are appended, not replaced, so each run adds to whatever
                                // serviceList already holds.
                                serviceList.add(list);

                                    }
                                    recyclerView.setVisibility(View.VISIBLE);
                                    empty_text.setVisibility(View.GONE);
                                    mAdapter.notifyDataSetChanged();

                                    // a single available service is opened directly
                                    if(serviceList.size()==1)
                                    {
                                        // With only one service, the choice is skipped and
                                        // MoneyTransfer opens straight away with that service.
                                        Services sl = serviceList.get(0);
                                        Intent intent = new Intent(DMT_Options.this,MoneyTransfer.class);
                                        intent.putExtra("dmt_name",sl.getServicename());
                                        intent.putExtra("dmt_url",sl.getServiceurl());
                                        startActivity(intent);
                                    }



                                }
                            }
                            else
                                {
                                    // A false status hides the list and shows the empty-state text
                                    // instead.
                                    recyclerView.setVisibility(View.GONE);
                                    empty_text.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // A parse failure sends the request parameters, URL and raw reply through
                        // ApiReport. The outcome is only logged, and a failed call does nothing.
                        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                        Call<ServerResponse> call = apiService.ApiReport(parmtr,url,result);
                        call.enqueue(new Callback<ServerResponse>()
                        {
                            @Override
                            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response)
                            {

                                if (response.isSuccessful()) {
                                    Log.e("server response","success");
                                    ServerResponse resp = response.body();
                                    Log.e("message", resp.getMsg());
                                    Log.e("status", String.valueOf(resp.getStatus()));


                                    // getStatus true means the report was accepted. Only the log
                                    // line depends on it.
                                    if (resp.getStatus())
                                    {
                                        Log.e("Uvapay","success bug reported");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ServerResponse> call, Throwable t)

                            {

                            }

                        });
                    }



                }
            }


        }

    }

}
