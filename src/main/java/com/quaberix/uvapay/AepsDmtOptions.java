/*
 * Shows the main and incentive balances received as intent extras. Tapping either row opens
 * AEPS_DMTActivity, with "transfer" set to "mainbalance" or "incentive" to match the row. Both
 * balances are always forwarded unchanged, so the next screen gets both amounts whichever row was
 * tapped.
 */
package com.quaberix.uvapay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AepsDmtOptions extends BaseActivity {

    String aepsbalance,aeps_incentive_balance;
    SharedPreferences mPrefs;
    TextView main_bal,incentive_bal;
    RelativeLayout main_bal_layout,incentive_bal_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_dmt_option);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        aepsbalance = getIntent().getStringExtra("aeps_balance");
        aeps_incentive_balance = getIntent().getStringExtra("aeps_incentive_balance");
        initUI();
    }


    private void initUI() {
        main_bal_layout = (RelativeLayout) findViewById(R.id.main_bal_layout);
        incentive_bal_layout = (RelativeLayout) findViewById(R.id.incentive_bal_layout);
        main_bal = (TextView)findViewById(R.id.main_bal);
        incentive_bal = (TextView)findViewById(R.id.incentive_bal);
        // A missing extra is null, and string concatenation shows it as "₹ null".
        main_bal.setText("₹ "+ aepsbalance);
        incentive_bal.setText("₹ "+ aeps_incentive_balance);

        main_bal_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two listeners differ only in the "transfer" value; both forward the balances
                // as received.
                Intent i = new Intent(AepsDmtOptions.this, AEPS_DMTActivity.class);
                i.putExtra("transfer","mainbalance");
                i.putExtra("aeps_balance", aepsbalance);
                i.putExtra("aeps_incentive_balance", aeps_incentive_balance);
                startActivity(i);
            }
        });
        incentive_bal_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AepsDmtOptions.this, AEPS_DMTActivity.class);
                i.putExtra("transfer","incentive");
                i.putExtra("aeps_balance", aepsbalance);
                i.putExtra("aeps_incentive_balance", aeps_incentive_balance);
                startActivity(i);
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action-bar home button acts like Back; other items go to the superclass.
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
