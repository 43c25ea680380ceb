/*
 * Screen shown after a remitter is created, offering to send money or to add a beneficiary for
 * that remitter. It receives the remitter's mobile number and the dmt_url and dmt_name extras and
 * passes them on. Both the Up arrow and the Back key return to MoneyTransfer with the same extras
 * instead of going back to the creation form.
 */
package com.quaberix.uvapay;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

public class CreateRemitter_Response extends BaseActivity {

    String remittermobno;
    LinearLayout send_money, create_benef_layout;
    String dmt_url, dmt_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remitter_response);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        remittermobno = getIntent().getStringExtra("remittermobno");
        dmt_url = getIntent().getStringExtra("dmt_url");
        dmt_name = getIntent().getStringExtra("dmt_name");

        initialize();

    }

    private void initialize() {

        send_money = (LinearLayout) findViewById(R.id.send_money);
        send_money.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens DMT_Options with no extras, unlike the beneficiary route.
                Intent i = new Intent(CreateRemitter_Response.this, DMT_Options.class);
                startActivity(i);
            }
        });

        create_benef_layout = (LinearLayout) findViewById(R.id.create_benef_layout);
        create_benef_layout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i  = new Intent(CreateRemitter_Response.this,CreateBeneficiary.class);
                i.putExtra("remitter_number",remittermobno);
                i.putExtra("dmt_url",dmt_url);
                i.putExtra("dmt_name",dmt_name);
                // from marks remitter creation as the entry point for CreateBeneficiary; the
                // remitter number travels under the key remitter_number, not remittermobno.
                i.putExtra("from","remitter_create");
                startActivity(i);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                Intent intent = new Intent(this, MoneyTransfer.class);
                intent.putExtra("dmt_url",dmt_url);
                intent.putExtra("dmt_name",dmt_name);
                // CLEAR_TOP finishes the activities above an existing MoneyTransfer in the task,
                // so screens opened after it are removed instead of being stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event is still passed to super, so default Back handling runs as well as opening
        // MoneyTransfer.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MoneyTransfer.class);
            intent.putExtra("dmt_url",dmt_url);
            intent.putExtra("dmt_name",dmt_name);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
