/*
 * Looks up a utility bill before payment. The launching Intent's "section" extra chooses which
 * operator list fills the searchable spinner. Choosing an operator stores its bill id and provider
 * id, taken at the same index from two parallel resource arrays. Submit checks that an operator,
 * account number and mobile number are present, then posts them with the stored user id as a text
 * body through BillDetailsNew. The pipe-separated reply decides whether to show an error, warn
 * before going on, or open BBPS_Billpayment with the bill details as extras.
 */
package com.quaberix.uvapay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields are shared between the click handler, the spinner listener and the network callback. The
 * listener writes oprtrid and provider_id, and each lookup reply rewrites amount, amount_editable
 * and billallowed.
 */
public class BBPS_BillRequest extends BaseActivity {

    SearchableSpinner operator_spinner;
    Button submit_btn;
    ArrayList<String> operator_id;
    EditText acc_no, cust_no;
    /**
     * usersuniqid is read once in onCreate and reused by every lookup. oprtrid and provider_id
     * stay null until the spinner reports a selection.
     */
    String oprtrid, from, usersuniqid, amount, provider_id;
    SharedPreferences mPrefs;
    Boolean amount_editable = false, billallowed = true;
    /**
     * Parallel to operator_id and to the spinner labels: one spinner position indexes all three.
     * The label, bill-id and operator-id arrays of a section must therefore have the same length
     * and order.
     */
    ArrayList<String> provider_id_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbps_billrequest);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        from = getIntent().getStringExtra("section");
        // If no unique id was stored, getString returns the empty default, and that empty value is
        // sent under the id key.
        mPrefs = this.getApplicationContext().getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        usersuniqid = mPrefs.getString("useruniqueid", "");

        initUI();
    }

    private void initUI() {
        operator_spinner = (SearchableSpinner) findViewById(R.id.operator_spinner);
        operator_spinner.setTitle("Search");

        acc_no = (EditText) findViewById(R.id.acc_no);
        cust_no = (EditText) findViewById(R.id.cust_no);

        submit_btn = (Button) findViewById(R.id.submit_btn);

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order, so only the first missing input is reported. The mobile
                // check looks at the untrimmed text, while the request trims it, so a value of
                // only spaces passes here and is sent empty.
                if (operator_spinner.getSelectedItem() == null) {
                    new SweetAlertDialog(BBPS_BillRequest.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Select valid Operator!").show();
                } else if (acc_no.getText().toString().isEmpty()) {
                    new SweetAlertDialog(BBPS_BillRequest.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Select enter valid Acc No!").show();
                } else if (cust_no.getText().toString().isEmpty()) {
                    new SweetAlertDialog(BBPS_BillRequest.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Select enter valid  Mobile No!").show();
                } else {
                    GetBillDetails();
                }

            }
        });

        /* --------------------- Electricity ---------------------- */

        if (from.equalsIgnoreCase("electricity")) {
            // Each branch fills the spinner with that section's labels and loads its two matching
            // id arrays, and equalsIgnoreCase lets "Gas" and "gas" both match. A section that
            // matches no branch leaves the spinner without an adapter and both id lists null.
            ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.electricity_operator));
            stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            operator_spinner.setAdapter(stringArrayAdapter);
            operator_id = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.electricity_bill_id)));
            provider_id_array = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.electricity_operator_id)));
        }

        /* --------------------- Gas ---------------------- */

        else if (from.equalsIgnoreCase("gas")) {
            ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.gas_operator));
            stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            operator_spinner.setAdapter(stringArrayAdapter);
            operator_id = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.gas_bill_id)));
            provider_id_array = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.gas_operator_id)));
        }

        /* --------------------- Water ---------------------- */

        else if (from.equalsIgnoreCase("water")) {
            ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.water_operator));
            stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            operator_spinner.setAdapter(stringArrayAdapter);
            operator_id = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.water_bill_id)));
            provider_id_array = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.water_operator_id)));
        }

        /* --------------------- Metro ---------------------- */

        else if (from.equalsIgnoreCase("metro")) {
            ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.metro_operator));
            stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            operator_spinner.setAdapter(stringArrayAdapter);
            operator_id = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.metro_bill_id)));
            provider_id_array = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.metro_operator_id)));
        }


        /* --------------------- Traffic ---------------------- */

        else if (from.equalsIgnoreCase("traffic")) {
            ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.traffic_operator));
            stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            operator_spinner.setAdapter(stringArrayAdapter);
            operator_id = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.traffic_bill_id)));
            provider_id_array = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.traffic_operator_id)));
        }

        operator_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int select_id, long id) {
                // select_id is the adapter position. For example, position 2 stores
                // operator_id.get(2) and provider_id_array.get(2), which line up with the third
                // label shown.
                oprtrid = operator_id.get(select_id);
                provider_id = provider_id_array.get(select_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the action-bar up arrow, enabled in onCreate, to the back action; every other item
        // goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a blocking progress dialog, then sends the lookup asynchronously, and Retrofit runs
     * the callbacks on the main thread. Both onResponse and onFailure dismiss the dialog as their
     * first step, so it closes whatever the outcome.
     */
    private void GetBillDetails() {
        final ProgressDialog mProgressDialog = new ProgressDialog(BBPS_BillRequest.this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();

        ApiInterface apiInterface = ApiClient.getClient1().create(ApiInterface.class);

        // Values are joined without URL encoding, so none of them may contain & or =. Example
        // result: id=U1&acid=1234&provider=P9&mobile=9876543210, where provider is whatever the
        // spinner last stored.
        final String post_data = "id=" + usersuniqid + "&acid=" + acc_no.getText().toString() + "&provider=" + provider_id + "&mobile=" + cust_no.getText().toString().trim();
        Log.e("param", post_data);
        // When the media type names no charset, OkHttp encodes the string as UTF-8.
        RequestBody content = RequestBody.create(MediaType.parse("text/plain"), post_data);

        Log.e("request body", String.valueOf(content));

        Call<String> call = apiInterface.BillDetailsNew(content);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                Log.e("response", String.valueOf(response));

                try {

                    Log.e("BBPS Response", String.valueOf(response.body()));
                    // A reply that is not 2xx falls through with nothing shown, and a successful
                    // reply with a null body only logs. Either way the user sees the dialog close
                    // and nothing else.
                    if (response.isSuccessful()) {

                        if (response.body() != null) {
                            String bbps_response = response.body();
                            // A reply of exactly 0 (case ignored) means no bill data. Anything
                            // else is parsed as the pipe-separated record.
                            if (bbps_response.equalsIgnoreCase("0")) {
                                new SweetAlertDialog(BBPS_BillRequest.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Sorry!")
                                        .setContentText("Unable to Get the Bill Data")
                                        .setConfirmText(getResources().getString(R.string.ok))
                                        .showCancelButton(false)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismissWithAnimation();
                                            }
                                        }).show();
                            } else {
                                Log.i("onSuccess", bbps_response);

                                // Response fields are separated by '|' characters; empty fields keep their place
                                String[] st = bbps_response.split("\\|", -1);

                                // Fields 0 to 8 are read by index. A reply with fewer than nine
                                // fields throws ArrayIndexOutOfBoundsException, which the outer
                                // catch only prints; fields after index 8 are ignored.
                                String status = st[0];
                                String part_payment = st[1];
                                String bill_allowed = st[2];
                                String amount_due = st[3];
                                String amount_check = st[4];
                                String amount_paid = st[5];
                                String Fbbps_id = st[6];
                                String due_date = st[7];
                                String user_name = st[8];

                                // When the status is false, the third field holds the message text
                                // shown to the user rather than a flag.
                                if (status.equalsIgnoreCase("false")) {

                                    new SweetAlertDialog(BBPS_BillRequest.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Sorry...")
                                            .setContentText(bill_allowed)
                                            .show();

                                } else {

                                    // Only the literal values true or false change
                                    // amount_editable. Any other text, including an empty field,
                                    // keeps the value from the previous lookup.
                                    if (part_payment.equalsIgnoreCase("true")) {
                                        amount_editable = true;
                                    } else if (part_payment.equalsIgnoreCase("false")) {
                                        amount_editable = false;
                                    }


                                    // Anything other than true (case ignored), including an empty
                                    // field, counts as not allowed and leads to the warning dialog
                                    // below.
                                    if (bill_allowed.equalsIgnoreCase("true")) {
                                        billallowed = true;
                                    } else {
                                        billallowed = false;
                                    }

                                    // Example: for the reply true|true|true|500|NA|300|B1|D|N,
                                    // amount_check is NA, so amount becomes 500, the amount_due
                                    // field. Had amount_check been 1, amount would be 300, the
                                    // amount_paid field.
                                    if (amount_check.equalsIgnoreCase("0") || amount_check.equalsIgnoreCase("NA")) {
                                        amount = amount_due;
                                    } else {
                                        amount = amount_paid;
                                    }

                                    // Both branches build the same Intent, and the warning path
                                    // only adds a confirmation step first. The extra named mobile
                                    // carries the account-number field and customer_no carries the
                                    // mobile field, so the payment screen must read them under
                                    // these keys.
                                    if (billallowed) {
                                        Intent intent = new Intent(BBPS_BillRequest.this, BBPS_Billpayment.class);
                                        intent.putExtra("mobile", acc_no.getText().toString());
                                        intent.putExtra("amount", amount);
                                        intent.putExtra("part_payment", part_payment);
                                        intent.putExtra("provider_id", provider_id);
                                        intent.putExtra("customer_no", cust_no.getText().toString());
                                        intent.putExtra("date", due_date);
                                        intent.putExtra("name", user_name);
                                        intent.putExtra("oprtrid", oprtrid);
                                        intent.putExtra("oprtr_name", operator_spinner.getSelectedItem().toString());
                                        startActivity(intent);

                                    } else {
                                        // Cancel only closes the dialog and stays on this screen.
                                        // Confirm closes it and opens the payment screen with the
                                        // same extras as the direct path, reading the spinner and
                                        // text fields at the moment of the tap.
                                        new SweetAlertDialog(BBPS_BillRequest.this, SweetAlertDialog.WARNING_TYPE)
                                                .setTitleText("Alert?")
                                                .setContentText("Bill Date is Expired. The payment will be refunded if not accepted. Need to Proceed")
                                                .setConfirmText(getResources().getString(R.string.yes))
                                                .setCancelText(getResources().getString(R.string.no))
                                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.dismissWithAnimation();
                                                    }
                                                })
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.dismissWithAnimation();
                                                        Intent intent = new Intent(BBPS_BillRequest.this, BBPS_Billpayment.class);
                                                        intent.putExtra("mobile", acc_no.getText().toString());
                                                        intent.putExtra("amount", amount);
                                                        intent.putExtra("part_payment", part_payment);
                                                        intent.putExtra("provider_id", provider_id);
                                                        intent.putExtra("customer_no", cust_no.getText().toString());
                                                        intent.putExtra("date", due_date);
                                                        intent.putExtra("name", user_name);
                                                        intent.putExtra("oprtrid", oprtrid);
                                                        intent.putExtra("oprtr_name", operator_spinner.getSelectedItem().toString());
                                                        startActivity(intent);
                                                    }
                                                }).show();
                                    }
                                }
                            }
                        } else {
                            Log.i("onEmptyResponse", "Returned empty response");

                        }


                    }

                } catch (Exception e) {
                    // Catches any parsing or indexing error from the block above. The dialog is
                    // already closed by then, so the screen simply returns to its inputs.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

            }
        });

    }
}
