/*
 * Offers the bill-payment categories as tappable layouts and opens the matching bill screen.
 * initUI binds six layouts from bbpslayout. Five of them open BBPS_BillRequest with a "section"
 * extra naming the category, and the landline one opens LandlineRecharge with no extra. The action
 * bar gives an Up arrow that acts as Back and a menu item that jumps to MainActivity.
 * BBPS_Billpayment returns here after a successful payment.
 */
package com.quaberix.uvapay;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

public class BBPS_MainActivity extends BaseActivity {

    /**
     * Each layout is a click target set up in initUI; all six ids must exist in bbpslayout, or
     * setOnClickListener on the null lookup result throws NullPointerException.
     */
    LinearLayout water_layout, gas_layout, electricity_layout, traffic_layout,metro_layout,landline_recharge;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbpslayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initUI();

    }

    private void initUI()
    {
        water_layout= (LinearLayout)findViewById(R.id.water_layout);
        water_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The section value tells BBPS_BillRequest which category to load; the five
                // category handlers differ only in this string: water, gas, electricity, traffic
                // or metro.
                Intent mIntent = new Intent(BBPS_MainActivity.this, BBPS_BillRequest.class);
                mIntent.putExtra("section","water");
                startActivity(mIntent);
            }
        });

        gas_layout= (LinearLayout)findViewById(R.id.gas_layout);
        gas_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent mIntent = new Intent(BBPS_MainActivity.this, BBPS_BillRequest.class);
                mIntent.putExtra("section","gas");
                startActivity(mIntent);
            }
        });
        electricity_layout= (LinearLayout)findViewById(R.id.electricity_layout);
        electricity_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent mIntent = new Intent(BBPS_MainActivity.this, BBPS_BillRequest.class);
                mIntent.putExtra("section","electricity");
                startActivity(mIntent);
            }
        });

        traffic_layout= (LinearLayout)findViewById(R.id.traffic_layout);
        traffic_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent mIntent = new Intent(BBPS_MainActivity.this, BBPS_BillRequest.class);
                mIntent.putExtra("section","traffic");
                startActivity(mIntent);
            }
        });

        metro_layout= (LinearLayout)findViewById(R.id.metro_layout);
        metro_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent mIntent = new Intent(BBPS_MainActivity.this, BBPS_BillRequest.class);
                mIntent.putExtra("section","metro");
                startActivity(mIntent);
            }
        });

        landline_recharge= (LinearLayout)findViewById(R.id.landline_recharge);
        landline_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Landline goes to a separate screen and passes no section extra.
                Intent mIntent = new Intent(BBPS_MainActivity.this, LandlineRecharge.class);
                startActivity(mIntent);
            }
        });
    }



    /**
     * android.R.id.home is the Up arrow enabled in onCreate and behaves like Back. home_page
     * starts MainActivity with NEW_TASK and CLEAR_TOP, so if MainActivity is already in the task,
     * the activities above it are closed. Unmatched items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.home_page:
                Intent mIntent = new Intent(this, MainActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
}
