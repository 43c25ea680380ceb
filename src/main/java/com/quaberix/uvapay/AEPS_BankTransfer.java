/*
 * Moves money from the user's AEPS balance to a bank account. onCreate reads the user id from
 * shared preferences and reads the balance, allowed range and charge from the launching intent.
 * initUI then wires the form. The beneficiary button opens a picker whose result fills the form in
 * onActivityResult. Submit runs validateUI, which either shows the first failing check or calls
 * payout. payout posts the transfer through the load-node Retrofit client, then shows a success
 * dialog that closes the screen or an error dialog that leaves the form filled for another try.
 */
package com.quaberix.uvapay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AEPS_BankTransfer extends BaseActivity {
    /**
     * Request code that onActivityResult checks, so only the beneficiary picker's result is copied
     * into the form.
     */
    public final int SELECT_BENEFICIARY = 101;
    TextView aeps_balance, range_info;
    EditText cust_name, mob_no, email, account_number, ifsc_code, amount;
    RadioGroup transfer_mode;
    Button benef_list, submit_btn;
    SharedPreferences mPrefs;
    /**
     * balance, range_start, range_end and charges arrive as text and are parsed with
     * Double.parseDouble during validation and payout, so the launching screen must supply numeric
     * strings.
     */
    String usruniqid, balance, range_start, range_end, charges;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_bank_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Same preferences file and key that the other screens read; an empty string comes back if
        // nothing was stored.
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        usruniqid = mPrefs.getString("useruniqueid", "");
        // The four extras are shown verbatim in initUI and are converted to numbers only when the
        // user submits.
        balance = getIntent().getStringExtra("aeps_balance");
        range_start = getIntent().getStringExtra("range_start");
        range_end = getIntent().getStringExtra("range_end");
        charges = getIntent().getStringExtra("charges");
        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initUI() {
        aeps_balance = (TextView) findViewById(R.id.aeps_balance);
        range_info = (TextView) findViewById(R.id.range_info);
        cust_name = (EditText) findViewById(R.id.cust_name);
        mob_no = (EditText) findViewById(R.id.mob_no);
        email = (EditText) findViewById(R.id.email);
        account_number = (EditText) findViewById(R.id.account_number);
        ifsc_code = (EditText) findViewById(R.id.ifsc_code);
        amount = (EditText) findViewById(R.id.amount);
        transfer_mode = (RadioGroup) findViewById(R.id.transfer_mode);
        benef_list = (Button) findViewById(R.id.benef_list);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        aeps_balance.setText("AEPS Balance : Rs " + balance);
        range_info.setText("Transfer Rs " + range_start + " to Rs " + range_end + ". Charges : Rs " + charges);
        benef_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result with SELECT_BENEFICIARY, so a chosen beneficiary comes back
                // through onActivityResult and not here.
                startActivityForResult(new Intent(AEPS_BankTransfer.this, AEPS_BeneficiaryList.class), SELECT_BENEFICIARY);
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateUI();
            }
        });
    }

    /**
     * Checks run in a fixed order and only the first failing one sets message, so the user sees
     * one error at a time. The mobile and account checks test minimum lengths only: 10 or more
     * characters pass the mobile check, and 9 or more pass the account check.
     */
    private void validateUI() {
        String amt = amount.getText().toString();
        String message = null;
        if (cust_name.getText().toString().trim().isEmpty()) {
            message = "Please enter Account Holder Name";
        } else if (mob_no.getText().toString().length() < 10) {
            message = "Please enter valid Mobile number";
        } else if (account_number.getText().toString().length() < 9) {
            message = "Please enter valid Account Number";
        } else if (!ifsc_code.getText().toString().trim().toUpperCase().matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            message = "Please enter valid IFSC Code";
        } else if (amt.isEmpty() || Double.parseDouble(amt) < Double.parseDouble(range_start) || Double.parseDouble(amt) > Double.parseDouble(range_end)) {
            message = "Please enter amount between Rs " + range_start + " and Rs " + range_end;
        } else if (Double.parseDouble(amt) + Double.parseDouble(charges) > Double.parseDouble(balance)) {
            message = "Your Balance is low than the transfer amount!";
        }
        if (message != null) {
            new SweetAlertDialog(AEPS_BankTransfer.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Sorry...").setContentText(message).show();
        } else {
            payout(amt);
        }
    }

    private void payout(String amt) {
        // Not cancelable, so the user cannot submit again while the request is in flight; both
        // callbacks dismiss it.
        dialog = new ProgressDialog(AEPS_BankTransfer.this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setCancelable(false);
        dialog.setMessage("Processing...");
        dialog.show();
        // Total debit sent as the payout amount. Amount "500" with charges "10" gives "510.0",
        // because String.valueOf on a double keeps the decimal. The raw amount and the charge are
        // sent separately as well.
        String payout_amnt = String.valueOf(Double.parseDouble(amt) + Double.parseDouble(charges));
        // Any selection other than the NEFT button, including no selection, sends IMPS.
        String mode = transfer_mode.getCheckedRadioButtonId() == R.id.neft ? "NEFT" : "IMPS";
        // ApiClient posts callbacks through a main-looper handler, so both callbacks can touch
        // dialogs and views directly.
        ApiInterface apiInterface = ApiClient.getLoadNodeUrl().create(ApiInterface.class);
        apiInterface.payoutAEPS(usruniqid, account_number.getText().toString(), ifsc_code.getText().toString().trim().toUpperCase(), payout_amnt, amt, charges, mode,
                cust_name.getText().toString().trim(), mob_no.getText().toString(), email.getText().toString()).enqueue(new Callback<PayoutResponse>() {
            @Override
            public void onResponse(Call<PayoutResponse> call, Response<PayoutResponse> response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                PayoutResponse payoutResponse = response.body();
                // Success requires an HTTP 2xx, a parsed body and a status of exactly true; a null
                // status counts as failure.
                if (response.isSuccessful() && payoutResponse != null && payoutResponse.getStatus() != null && payoutResponse.getStatus()) {
                    new SweetAlertDialog(AEPS_BankTransfer.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Success..")
                            .setContentText(payoutResponse.getMsg())
                            .setConfirmText("Ok")
                            .showCancelButton(false)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    // The screen closes only after the user confirms, so the
                                    // server's message stays visible until then.
                                    finish();
                                }
                            })
                            .show();
                } else {
                    new SweetAlertDialog(AEPS_BankTransfer.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Failed...")
                            .setContentText(payoutResponse != null ? payoutResponse.getMsg() : "Unable to Process. Please try again!")
                            .show();
                }
            }

            @Override
            public void onFailure(Call<PayoutResponse> call, Throwable t) {
                Log.e("failure", "api call failed");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A transport failure may come after the server has already acted, so the text
                // tells the user to check for a debit instead of retrying blindly.
                new SweetAlertDialog(AEPS_BankTransfer.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Error!")
                        .setContentText("Response Timeout. Please contact administrator if any amount debited from your account")
                        .show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies the picker's extras only when it returned RESULT_OK with an intent; an absent
        // extra leaves that field blank.
        if (requestCode == SELECT_BENEFICIARY && resultCode == Activity.RESULT_OK && data != null) {
            cust_name.setText(data.getStringExtra("cust_name"));
            email.setText(data.getStringExtra("email"));
            mob_no.setText(data.getStringExtra("mob_no"));
            ifsc_code.setText(data.getStringExtra("ifsc_code"));
            account_number.setText(data.getStringExtra("account_number"));
        }
    }
}
