/*
 * Shows the result of one transaction on a read-only screen. The JSON response text, bank name and
 * Aadhaar number arrive as intent extras. initUI fills the labels from the response's top level
 * and its "data" object. Both the up arrow and the submit button clear the stack back to
 * AEPS_HomeScreen, passing from=retailer.
 */
package com.quaberix.uvapay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AEPSDetailTransact extends AppCompatActivity {

    String aeps_response;
    TextView date_time, bank_name, cust_mob_no, txn_no, terminal_id, agent_id, aadhaar_no, rrn_id, transaction_amount,
            acc_balance, status_code, status_message;
    String bankName;
    String aadhaar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_detail_transact);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // All three extras are read before initUI, because initUI parses aeps_response and copies
        // the bank name and Aadhaar number straight onto labels.
        aeps_response = getIntent().getStringExtra("aeps_response");
        bankName = getIntent().getStringExtra("bankName");
        aadhaar = getIntent().getStringExtra("aadhaar_no");
        initUI();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP removes the activities above an existing AEPS_HomeScreen instead of
                // stacking a new copy, and finish() also closes this screen.
                Intent intent = new Intent(AEPSDetailTransact.this,AEPS_HomeScreen.class);
                intent.putExtra("from","retailer");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initUI() {
        date_time = (TextView) findViewById(R.id.date_time);
        bank_name = (TextView) findViewById(R.id.bank_name);
        cust_mob_no = (TextView) findViewById(R.id.cust_mob_no);
        txn_no = (TextView) findViewById(R.id.txn_no);
        terminal_id = (TextView) findViewById(R.id.terminal_id);
        agent_id = (TextView) findViewById(R.id.agent_id);
        aadhaar_no = (TextView) findViewById(R.id.aadhaar_no);
        rrn_id = (TextView) findViewById(R.id.rrn_id);
        transaction_amount = (TextView) findViewById(R.id.transaction_amount);
        acc_balance = (TextView) findViewById(R.id.acc_balance);
        status_code = (TextView) findViewById(R.id.status_code);
        status_message = (TextView) findViewById(R.id.status_message);


        try {
            JSONObject object = new JSONObject(aeps_response);
            // A missing or JSON-null "data" becomes "{}". Each optString on it then returns "", so
            // the labels show blank instead of throwing. For example,
            // {"statusCode":"1","data":null} fills only the status code and message.
            JSONObject dataObject = new JSONObject(object.isNull("data") ? "{}" : object.getString("data"));
            date_time.setText(dataObject.optString("requestTransactionTime"));
            bank_name.setText(bankName);
            cust_mob_no.setText(dataObject.optString("mobileNumber"));
            txn_no.setText(dataObject.optString("merchantTxnId"));
            terminal_id.setText(dataObject.optString("terminalId"));
            agent_id.setText(dataObject.optString("agentId"));
            rrn_id.setText(dataObject.optString("bankRRN"));
            transaction_amount.setText(dataObject.optString("transactionAmount"));
            acc_balance.setText(dataObject.optString("balanceAmount"));
            // The status code and message come from the outer object, not from "data".
            status_code.setText(object.optString("statusCode"));
            status_message.setText(object.optString("message"));
            // The Aadhaar number is shown from the intent extra, not from the response.
            aadhaar_no.setText(aadhaar);
            // The button is wired inside the try. If the response text cannot be parsed, the
            // handler below is never attached.
            Button submit_btn = (Button) findViewById(R.id.submit_btn);

            submit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AEPSDetailTransact.this,AEPS_HomeScreen.class);
                    intent.putExtra("from","retailer");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (JSONException e) {
            // On a parse failure the stack trace is printed and the screen stays up, with any
            // labels set before the failure still filled.
            e.printStackTrace();
        }
    }
}
