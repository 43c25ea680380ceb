/*
 * Shows a menu of four tiles that open the mobile recharge, TV recharge, BBPS and wallet screens.
 * initUI gives each LinearLayout a click listener that starts its activity with a plain Intent.
 * This screen stays on the back stack, so Back returns here.
 */
package com.quaberix.uvapay;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

public class Recharge_MainActivity extends BaseActivity {
    LinearLayout mobile_recharge,tv_layout,bbps_layout,wallet_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initUI();
    }

    /**
     * The four layout ids must exist in recharge_main, or findViewById returns null and setting
     * the listener fails.
     */
    private void initUI() {
        mobile_recharge=(LinearLayout) findViewById(R.id.mobile_recharge);
        mobile_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Recharge_MainActivity.this,
                        MobileRecharge.class);
                startActivity(i);
            }
        });
        tv_layout=(LinearLayout) findViewById(R.id.tv_layout);
        tv_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Recharge_MainActivity.this,
                        TvRecharge.class);
                startActivity(i);
            }
        });
        bbps_layout=(LinearLayout) findViewById(R.id.bbps_layout);
        bbps_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Recharge_MainActivity.this,
                        BBPS_MainActivity.class);
                startActivity(i);
            }
        });
        wallet_layout=(LinearLayout) findViewById(R.id.wallet_layout);
        wallet_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Recharge_MainActivity.this,
                        WalletMain.class);
                startActivity(i);
            }
        });

    }
    /**
     * The action-bar up arrow behaves like Back, because onCreate enabled it and this method maps
     * android.R.id.home to onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
