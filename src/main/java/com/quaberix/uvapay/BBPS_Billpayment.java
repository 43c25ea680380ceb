/*
 * Shows the confirmation screen for one bill payment and submits it. onCreate copies the bill
 * details from the launching Intent and the stored user id into fields, then initUI fills the
 * views and wires the submit button. When part_payment is "true" the amount comes from an editable
 * field that must not be empty; otherwise the amount passed in is shown read-only and sent
 * unchanged. PayBill posts a plain-text form string and shows a progress dialog until the
 * asynchronous reply arrives. It then parses a status|message reply and either returns to
 * BBPS_MainActivity on success or goes back on failure.
 */
package com.quaberix.uvapay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.StringTokenizer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BBPS_Billpayment extends BaseActivity
{
    TextView acc_no,amount,due_date,acc_name,operator_name;

    Button submit_btn;
    /**
     * Values copied from Intent extras in onCreate, plus the user id from preferences; initUI and
     * PayBill read them, so onCreate must fill them before initUI runs.
     */
    String acno,amnt,date,name,oprtrid,part_payment,oprtr_name,provider_id,custno,usersuniqid;
    EditText amount_edittext;
    SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbps_billconfirm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "mobile" extra is kept as the account number: it is shown in acc_no and sent as the
        // mobile field of the request.
        acno= getIntent().getStringExtra("mobile");
        amnt= getIntent().getStringExtra("amount");
        date= getIntent().getStringExtra("date");
        name= getIntent().getStringExtra("name");
        oprtrid= getIntent().getStringExtra("oprtrid");
        part_payment= getIntent().getStringExtra("part_payment");
        oprtr_name= getIntent().getStringExtra("oprtr_name");
        provider_id= getIntent().getStringExtra("provider_id");
        custno= getIntent().getStringExtra("customer_no");


        // The user id is read once here from the private preferences file and is later sent as the
        // id field of each payment request from this screen.
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        usersuniqid = mPrefs.getString("useruniqueid", "");

        /*Initializing UI Elements*/
        initUI();
    }

    private void initUI()
    {

        submit_btn= (Button)findViewById(R.id.submit_btn);
        acc_no= (TextView)findViewById(R.id.acc_no);
        amount= (TextView)findViewById(R.id.amount);
        due_date= (TextView)findViewById(R.id.due_date);
        acc_name= (TextView)findViewById(R.id.acc_name);
        amount_edittext= (EditText)findViewById(R.id.amount_edittext);
        operator_name= (TextView)findViewById(R.id.oprtr_name);

        operator_name.setText(oprtr_name);

        acc_no.setText(acno);
        due_date.setText(date);
        acc_name.setText(name);

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Blocks submission only when part payment is allowed and the amount field is
                // empty; in the fixed-amount case PayBill does not read the field, so there is
                // nothing to check.
                if((part_payment.equalsIgnoreCase("true")) && ((amount_edittext.getText().toString().isEmpty())))
                {
                    new SweetAlertDialog(BBPS_Billpayment.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry!")
                            .setContentText("Enter Valid Amount")
                            .setConfirmText(getResources().getString(R.string.ok))
                            .showCancelButton(false)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog)
                                {
                                    sDialog.dismissWithAnimation();
                                    // Focus returns to the amount field so the user can type an
                                    // amount right after closing the alert.
                                    amount_edittext.requestFocus();
                                }
                            })
                            .show();
                }
                else
                {
                    PayBill();
                }

            }
        });

        // part_payment decides which view carries the amount. "true" (in any case) prefills the
        // editable field and leaves the amount TextView unset. Anything else shows the amount
        // read-only and leaves the edit field empty.
        if(part_payment.equalsIgnoreCase("true"))
        {
            amount_edittext.setText(amnt);

        }
        else
        {
            amount.setText(amnt);
        }
    }

    private void PayBill()
    {
        // Final so both callbacks can close it; it stays up from here until onResponse or
        // onFailure runs.
        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();

        ApiInterface apiService = ApiClient.getClient1().create(ApiInterface.class);
        Log.e("uniq id", usersuniqid);
        Log.e("bbps", "paybill");

        Call<String> call;
        String param;

        Log.e("param2", usersuniqid+"--"+acno+"--"+amnt+"--"+provider_id+"--"+custno);

        // The two branches differ only in where the amount comes from. For example, id U1, mobile
        // 9000, typed amount 250, provider P7 and customer C3 give
        // "id=U1&mobile=9000&amount=250&provider=P7&refno=C3&acid=NA", which is sent as a
        // text/plain body.
        if(part_payment.equalsIgnoreCase("true"))
        {
            param="id="+usersuniqid+"&mobile="+acno+"&amount="+amount_edittext.getText().toString()+"&provider="+provider_id+"&refno="+custno+"&acid="+"NA";
            RequestBody lData = RequestBody.create(MediaType.parse("text/plain"), param);
            call = apiService.BillPay(lData);
            Log.e("call1", param);
        }
        else
        {
            param="id="+usersuniqid+"&mobile="+acno+"&amount="+amnt+"&provider="+provider_id+"&refno="+custno+"&acid="+"NA";
            RequestBody lData = RequestBody.create(MediaType.parse("text/plain"), param);
            call = apiService.BillPay(lData);
            Log.e("call2", param);
        }

        // enqueue returns at once; the reply is handled in the callbacks below, which are the only
        // place the progress dialog is dismissed.
        call.enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                if(mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                }

                String status;
                String message = "";
                try
                {
                    Log.e("BBPS Response", String.valueOf(response.body()));

                    // Only a successful HTTP status with a non-null body leads to a dialog; any
                    // other status just closes the progress dialog and leaves the user on this
                    // screen.
                    if(response.isSuccessful())
                    {
                        if (response.body() != null)
                        {
                            Log.i("onSuccess", response.body());
                            StringTokenizer tk;
                            // The body is split on '|': the first token is the status code and the
                            // second is the message, so "0|Bill paid" yields status "0" and
                            // message "Bill paid".
                            tk = new StringTokenizer(response.body(), "|");

                            status = tk.nextToken();
                            message = tk.nextToken();


                            // Status "0" means success, and the server message is shown. Any other
                            // status, for example "1|Low balance", shows the fixed failure text,
                            // and the server message is not displayed.
                            if (status.equalsIgnoreCase("0"))
                            {
                                new SweetAlertDialog(BBPS_Billpayment.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Success")
                                        .setContentText(message)
                                        .setConfirmText("Ok")
                                        .showCancelButton(false)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                // Confirming success opens BBPS_MainActivity, and
                                                // finish() removes this confirmation screen from the
                                                // back stack.
                                                Intent mIntent = new Intent(BBPS_Billpayment.this, BBPS_MainActivity.class);
                                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(mIntent);
                                                finish();

                                            }
                                        })
                                        .show();
                            }
                            else
                            {
                                new SweetAlertDialog(BBPS_Billpayment.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Sorry...")
                                        .setContentText("Bill Payment Failed!")
                                        .setConfirmText("Ok")
                                        .showCancelButton(false)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                // Confirming a failure leaves through onBackPressed,
                                                // returning to the screen that launched this one.
                                                onBackPressed();

                                            }
                                        })
                                        .show();
                            }
                        }
                        else
                        {
                            Log.i("onEmptyResponse", "Returned empty response");
                        }
                    }
                }
                catch (Exception e)
                {
                    // Parsing errors end up here. For example, a body without '|' makes the second
                    // nextToken throw NoSuchElementException. Only the stack trace is printed and
                    // no dialog is shown, though the progress dialog is already closed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                // Network failures close the progress dialog and tell the user to check the transaction.
                if(mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                }
                // This alert has no confirm listener, so closing it keeps the user on this screen.
                new SweetAlertDialog(BBPS_Billpayment.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("Please check Transaction for Details")
                        .show();
            }
        });

    }
}
