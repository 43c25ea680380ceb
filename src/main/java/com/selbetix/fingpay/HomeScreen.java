/*
 * Acts as the service menu of the payment flow. onCreate copies merchant credentials, customer
 * details, amount, transaction id and location from the launching intent into fields, and gives
 * each service tile its own tap listener. It then greys out the tiles that the stored merchant
 * permissions turn off. A tap hands those fields on as extras to PaymentScreen (with a numeric
 * type) or to UPIScreen, forwards any pending result and finishes this screen. The fields are
 * filled once in onCreate and only read after that.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbetix.fingpay.data.MerchantPermissionData;
import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.GatherLocation;
import com.selbetix.fingpay.utils.Utils;

public class HomeScreen extends Activity {
    /**
     * Passed unchanged to the next screen, and false when the launching intent does not set it.
     */
    private boolean amountEditable = false;
    private Context context;
    private TextView aadhaarPayTv, upiTv, cashWithdrawalTv, cashDepositTv, balanceEnquiryTv;
    /**
     * Values carried from the launching intent to the next screen. The Aadhaar number, mobile
     * number, amount and remarks become empty strings when Utils.isValidString rejects them. The
     * ids, password, transaction id and IMEI may stay null.
     */
    private String superMerchId, merchId, password, aadhaarNumber, amount, remarks, mobileNumber, txnId, imei;
    /**
     * These default to 0.0 when the intent lacks them, so a missing location reaches the next
     * screen as 0.0, 0.0.
     */
    private double latitude, longitude;
    private GatherLocation gatherLocation;
    private DataSource dataSource;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        context = this;
        dataSource = new DataSource(context);
        gatherLocation = new GatherLocation();
        // fetching all from intent
        Intent intent = getIntent();
        // With no intent, every field keeps its default (null strings, false, 0.0) and is
        // forwarded that way.
        if (intent != null) {
            superMerchId = intent.getStringExtra("SUPER_MERCHANTID");
            merchId = intent.getStringExtra("MERCHANT_USERID");
            password = intent.getStringExtra("MERCHANT_PASSWORD");
            aadhaarNumber = intent.getStringExtra("AADHAAR_NUMBER");
            if (!Utils.isValidString(aadhaarNumber))
                aadhaarNumber = "";
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            if (!Utils.isValidString(mobileNumber))
                mobileNumber = "";
            amount = intent.getStringExtra("AMOUNT");
            if (!Utils.isValidString(amount))
                amount = "";
            remarks = intent.getStringExtra("REMARKS");
            if (!Utils.isValidString(remarks))
                remarks = "";
            txnId = intent.getStringExtra("TXN_ID");
            imei = intent.getStringExtra("IMEI");
            Utils.logD(imei);
            amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);

            latitude = intent.getDoubleExtra("LATITUDE", 0.0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0.0);
        }

        // Each tile maps to one goNext type: 1 is Aadhaar Pay, 2 is cash withdrawal, 3 is cash
        // deposit and 4 is balance enquiry. The UPI tile takes its own path through goToUpi
        // instead.
        aadhaarPayTv = (TextView) findViewById(R.id.tv_aadhaar_pay);
        aadhaarPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext(1);
            }
        });
        upiTv = (TextView) findViewById(R.id.tv_upi);
        upiTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUpi();
            }
        });
        cashWithdrawalTv = (TextView) findViewById(R.id.tv_cash_withdrawal);
        cashWithdrawalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext(2);
            }
        });
        cashDepositTv = (TextView) findViewById(R.id.tv_cash_deposit);
        cashDepositTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext(3);
            }
        });
        balanceEnquiryTv = (TextView) findViewById(R.id.tv_balance_enq);
        balanceEnquiryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext(4);
            }
        });

        // The missing-GPS alert does not stop setup, and the permissions below are still applied.
        if (!Utils.checkForGPS(context))
            Utils.alertDialogNoGps(context);
        setData();
    }

    /**
     * Reads the permission JSON saved under MERCHANT_PERMISSION_DATA and sets each tile from its
     * flag. A flag of exactly 1 enables the tile and any other value disables it, so an UPI flag
     * of 0 leaves the UPI tile at half opacity and ignoring taps. When nothing valid is stored or
     * Gson yields null, no tile is touched and all keep the state the layout gives them.
     */
    private void setData() {
        String permissionStr = dataSource.shardPreferences.getValue("MERCHANT_PERMISSION_DATA");
        if (Utils.isValidString(permissionStr)) {
            MerchantPermissionData permissionData = gson.fromJson(permissionStr, MerchantPermissionData.class);
            if (permissionData != null) {
                if (permissionData.getAepsEnable() == 1)
                    enableView(aadhaarPayTv);
                else
                    disableView(aadhaarPayTv);

                if (permissionData.getUpiEnable() == 1)
                    enableView(upiTv);
                else
                    disableView(upiTv);

                if (permissionData.getCashWithdrawEnable() == 1)
                    enableView(cashWithdrawalTv);
                else
                    disableView(cashWithdrawalTv);

                if (permissionData.getCashDepositEnable() == 1)
                    enableView(cashDepositTv);
                else
                    disableView(cashDepositTv);

                if (permissionData.getBalanceEnquiryEnable() == 1)
                    enableView(balanceEnquiryTv);
                else
                    disableView(balanceEnquiryTv);
            }
        }

    }

    /**
     * Undoes disableView by restoring full opacity and letting the view take taps again.
     */
    private void enableView(View view) {
        view.setAlpha(1f);
        view.setClickable(true);
        view.setEnabled(true);
    }

    /**
     * Clearing both clickable and enabled makes the tile ignore taps, not just look faded.
     */
    private void disableView(View view) {
        view.setAlpha(0.5f);
        view.setClickable(false);
        view.setEnabled(false);
    }

    /**
     * PaymentScreen receives the tile's type number under TYPE. It also gets every value read in
     * onCreate, under the same keys those values arrived with.
     */
    private void goNext(int type) {
        Intent intent = new Intent(context, PaymentScreen.class);
        intent.putExtra("TYPE", type);
        // FORWARD_RESULT passes this activity's result target on to PaymentScreen, so a result set
        // there goes to whoever started this screen for a result. The finish call below then
        // removes the menu from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("SUPER_MERCHANTID", superMerchId);
        intent.putExtra("MERCHANT_USERID", merchId);
        intent.putExtra("MERCHANT_PASSWORD", password);
        intent.putExtra("AADHAAR_NUMBER", aadhaarNumber);
        intent.putExtra("MOBILE_NUMBER", mobileNumber);
        intent.putExtra("AMOUNT", amount);
        intent.putExtra("AMOUNT_EDITABLE", amountEditable);
        intent.putExtra("REMARKS", remarks);
        intent.putExtra("TXN_ID", txnId);
        intent.putExtra("IMEI", imei);
        intent.putExtra("LATITUDE", latitude);
        intent.putExtra("LONGITUDE", longitude);
        startActivity(intent);
        finish();
    }

    /**
     * Same hand-off as goNext but to UPIScreen, sending neither TYPE nor the Aadhaar number.
     */
    private void goToUpi() {
        Intent intent = new Intent(context, UPIScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("SUPER_MERCHANTID", superMerchId);
        intent.putExtra("MERCHANT_USERID", merchId);
        intent.putExtra("MERCHANT_PASSWORD", password);
        intent.putExtra("MOBILE_NUMBER", mobileNumber);
        intent.putExtra("AMOUNT", amount);
        intent.putExtra("AMOUNT_EDITABLE", amountEditable);
        intent.putExtra("REMARKS", remarks);
        intent.putExtra("TXN_ID", txnId);
        intent.putExtra("IMEI", imei);
        intent.putExtra("LATITUDE", latitude);
        intent.putExtra("LONGITUDE", longitude);
        startActivity(intent);
        finish();
    }
}
