/*
 * Builds the request for the chosen AEPS service and passes control to FingerPrintScreen. onCreate
 * reads merchant, customer and location extras, prefills the form, and starts BankTask, which
 * loads Globals.banks and a spinner whose first entry is a placeholder. proceed validates the form
 * in a fixed order, builds the service's model through the shared request helper, stores it in the
 * matching Globals field, clears old responses there, then starts FingerPrintScreen with the
 * merchant credentials and finishes. Globals is the shared state carrying the request, bank list
 * and last error between screens.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbetix.fingpay.custom.CustomDialog;
import com.selbetix.fingpay.data.AadhaarPayDataModel;
import com.selbetix.fingpay.data.AepsRequestDataModel;
import com.selbetix.fingpay.data.BalanceInquiryDataModel;
import com.selbetix.fingpay.data.BankDetailsMasterDataModel;
import com.selbetix.fingpay.data.BankDetailsResponse;
import com.selbetix.fingpay.data.CardNumberORUID;
import com.selbetix.fingpay.data.CashDepositDataModel;
import com.selbetix.fingpay.data.CashWithdrawalDataModel;
import com.selbetix.fingpay.data.FingPayUtils;
import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.Constants;
import com.selbetix.fingpay.utils.Globals;
import com.selbetix.fingpay.utils.HttpRequest;
import com.selbetix.fingpay.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Takes the customer's Aadhaar number, bank and (except for a balance enquiry) amount for the
 * service picked on HomeScreen (TYPE 1 Aadhaar Pay, 2 cash withdrawal, 3 cash deposit, 4 balance
 * enquiry), fills the request model in Globals and hands over to FingerPrintScreen.
 */
public class PaymentScreen extends Activity {

    private Context context;
    private DataSource dataSource;
    private CustomDialog errDlg;

    private EditText aadhaarEt, mobileEt, amountEt, remarksEt;
    private Spinner bankSp;

    /**
     * Service code from TYPE, default 1; it indexes the fingpay_services names as type - 1, so it
     * must be at least 1.
     */
    private int type;
    /**
     * From the Intent: txnId becomes each request's merchant transaction id; superMerchId also
     * goes to the bank fetch, and with merchId, password and imei to FingerPrintScreen; the rest
     * only prefill the form.
     */
    private String superMerchId, merchId, password, aadhaarNumber, amount, remarks, txnId, mobileNumber, imei;
    /**
     * 0.0 when the caller sends no location; copied into every request.
     */
    private double latitude, longitude;
    /**
     * Only matters when a usable amount is prefilled.
     */
    private boolean amountEditable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_screen);
        context = this;
        // Gives access to stored preferences: the merchant id for the bank URL and the amount
        // limits.
        dataSource = new DataSource(context);

        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("TYPE", 1);
            superMerchId = intent.getStringExtra("SUPER_MERCHANTID");
            merchId = intent.getStringExtra("MERCHANT_USERID");
            password = intent.getStringExtra("MERCHANT_PASSWORD");
            aadhaarNumber = intent.getStringExtra("AADHAAR_NUMBER");
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            amount = intent.getStringExtra("AMOUNT");
            remarks = intent.getStringExtra("REMARKS");
            txnId = intent.getStringExtra("TXN_ID");
            imei = intent.getStringExtra("IMEI");
            amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);
            latitude = intent.getDoubleExtra("LATITUDE", 0.0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0.0);
        }

        TextView screenTv = (TextView) findViewById(R.id.tv_screen_name);
        aadhaarEt = (EditText) findViewById(R.id.et_aadhaar);
        mobileEt = (EditText) findViewById(R.id.et_mob_num);
        bankSp = (Spinner) findViewById(R.id.sp_bank);
        amountEt = (EditText) findViewById(R.id.et_amount);
        remarksEt = (EditText) findViewById(R.id.et_remarks);
        Button proceedBtn = (Button) findViewById(R.id.btn_proceed);

        // TYPE 1 shows the first service name, TYPE 4 the fourth.
        screenTv.setText(getResources().getStringArray(R.array.fingpay_services)[type - 1]);
        if (Utils.isValidString(aadhaarNumber)) {
            aadhaarEt.setText(aadhaarNumber);
        }
        // Prefilled only when exactly 10 characters long; otherwise the field is left for the
        // user.
        if (Utils.isValidString(mobileNumber) && mobileNumber.length() == 10) {
            mobileEt.setText(mobileNumber);
        }
        // Same rule as UPIScreen: a usable amount from the caller stays locked unless
        // AMOUNT_EDITABLE is set. A balance enquiry takes no amount.
        if (type == 4) {
            amountEt.setVisibility(View.GONE);
        } else if (Utils.isValidString(amount) && !amount.equalsIgnoreCase("0") && !amount.equalsIgnoreCase(".")) {
            // For example AMOUNT "500" without AMOUNT_EDITABLE fills a disabled field with 500,
            // while "0" or "." leaves the field empty and editable.
            amountEt.setText(amount);
            amountEt.setEnabled(amountEditable);
        }
        if (Utils.isValidString(remarks)) {
            remarksEt.setText(remarks);
        }

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceed();
            }
        });

        // Loads in the background; until the list arrives the spinner has no items, so proceed
        // stops at the bank check.
        new BankTask().execute();
    }

    /**
     * Checks run in order and only the first failure is shown: 12-digit Aadhaar, optional
     * 10-character mobile, a real bank, then for types other than 4 a non-zero amount within the
     * stored limits.
     */
    private void proceed() {
        String aadhaar = aadhaarEt.getText().toString().trim();
        String mobile = mobileEt.getText().toString().trim();
        String amt = amountEt.getText().toString().trim();

        // matches needs the whole string, so exactly twelve digits and nothing else.
        if (!aadhaar.matches("[0-9]{12}")) {
            Utils.showSimpleAlert(this, getString(R.string.valid_aadhaar));
        } else if (Utils.isValidString(mobile) && mobile.length() != 10) {
            // An empty mobile is allowed; a given one must be exactly 10 characters.
            Utils.showSimpleAlert(this, getString(R.string.valid_mobile));
        } else if (bankSp.getSelectedItemPosition() < 1) {
            // Position 0 is the placeholder and -1 means no items yet, so both count as no bank
            // chosen.
            Utils.showSimpleAlert(this, getString(R.string.bank_err));
        } else if (type != 4 && (!Utils.isValidString(amt) || amt.equalsIgnoreCase("0") || amt.equalsIgnoreCase("."))) {
            // Rejects empty, "0" and "."; other text is parsed in isAmountValid, where non-numbers
            // fail with the out-of-range message.
            Utils.showSimpleAlert(this, getString(R.string.valid_amount));
        } else if (type != 4 && !isAmountValid(amt)) {
            Utils.showSimpleAlert(this, getString(R.string.out_of_range));
        } else {
            // The placeholder sits at 0, so spinner position n maps to Globals.banks index n - 1;
            // position 3 picks get(2).
            String iin = Globals.banks.get(bankSp.getSelectedItemPosition() - 1).getIinno();
            CardNumberORUID card = new CardNumberORUID(aadhaar, iin);
            String remarks = remarksEt.getText().toString().trim();
            switch (type) {
                case 1:
                    AadhaarPayDataModel aadhaarPay = request(new AadhaarPayDataModel(), Constants.APAY_TRANSTYPE, card, mobile, remarks);
                    // Double.valueOf can't fail here, since isAmountValid already parsed the same
                    // text.
                    aadhaarPay.setTransactionAmount(Double.valueOf(amt));
                    Globals.adhaarPayTransactionData = aadhaarPay;
                    break;
                case 2:
                    CashWithdrawalDataModel withdrawal = request(new CashWithdrawalDataModel(), Constants.CW_TRANSTYPE, card, mobile, remarks);
                    withdrawal.setTransactionAmount(Double.valueOf(amt));
                    Globals.cashWithdrawalDataModel = withdrawal;
                    break;
                case 3:
                    CashDepositDataModel deposit = request(new CashDepositDataModel(), Constants.CD_TRANSTYPE, card, mobile, remarks);
                    deposit.setTransactionAmount(Double.valueOf(amt));
                    Globals.cashDepositDataModel = deposit;
                    break;
                case 4:
                    Globals.balanceInquiryDataModel = request(new BalanceInquiryDataModel(), Constants.BE_TRANSTYPE, card, mobile, remarks);
                    break;
            }
            // FingerPrintScreen reports whatever response Globals holds, so none may be left
            // from an earlier transaction.
            Globals.transactionResponseAeps = null;
            Globals.balanceEnquiryResponse = null;

            Intent intent = new Intent(context, FingerPrintScreen.class);
            // The result FingerPrintScreen sets goes to whatever started this screen for a result,
            // since this screen finishes right after.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.putExtra("TYPE", type);
            intent.putExtra("SUPER_MERCHANTID", superMerchId);
            intent.putExtra("IMEI", imei);
            intent.putExtra("MERCHANT_USERID", merchId);
            intent.putExtra("MERCHANT_PASSWORD", password);
            startActivity(intent);
            finish();
        }
    }

    /** Fills the fields every AEPS request shares. */
    private <T extends AepsRequestDataModel> T request(T model, String transactionType, CardNumberORUID card,
                                                       String mobile, String remarks) {
        // Returns the same object typed as its subclass, so callers set the amount without a cast;
        // mobile and remarks may be empty strings.
        model.setMerchantTranId(txnId);
        model.setTransactionType(transactionType);
        model.setCardnumberORUID(card);
        model.setMobileNumber(mobile);
        model.setLatitude(latitude);
        model.setLongitude(longitude);
        model.setRequestRemarks(remarks);
        return model;
    }

    /**
     * True when the amount lies within the merchant's stored limits for this service, both
     * inclusive.
     */
    private boolean isAmountValid(String amt) {
        // Any type other than 1 or 2 uses the cash deposit limits; proceed never calls this for
        // type 4.
        String minPref = type == 1 ? Constants.AEPS_MIN_PREF : type == 2 ? Constants.CASHWITHDRAWAL_MIN_PREF : Constants.CASHDEPOSIT_MIN_PREF;
        String maxPref = type == 1 ? Constants.AEPS_MAX_PREF : type == 2 ? Constants.CASHWITHDRAWAL_MAX_PREF : Constants.CASHDEPOSIT_MAX_PREF;
        try {
            // Example: with stored limits 100 and 10000, "100" and "10000" pass and "10000.5"
            // fails; text that isn't a number, in the amount or a stored limit, gives false
            // through the catch.
            double value = Double.parseDouble(amt);
            return value >= Double.parseDouble(dataSource.shardPreferences.getValue(minPref))
                    && value <= Double.parseDouble(dataSource.shardPreferences.getValue(maxPref));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @return true if there was no error to show
     */
    private boolean showErrorDialog() {
        boolean result = true;
        // A non-empty Globals.lastErrMsg means BankTask failed.
        if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
            // Without a bank list no request can be made, so OK closes the screen.
            errDlg = new CustomDialog(this, Globals.lastErrMsg, true, false);
            errDlg.setTitle(getString(R.string.alert_dialog_title));
            errDlg.setCancelable(false);
            // Cleared so the same message isn't shown again by a later check.
            Globals.lastErrMsg = "";
            // The loading dialog closes before the error dialog so the two don't overlap.
            Utils.dismissProgressDialog();
            errDlg.show();
            result = false;
        }
        return result;
    }

    /**
     * Fetches the banks the merchant may serve: the Aadhaar Pay list for TYPE 1, the AEPS list
     * otherwise.
     */
    class BankTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            // Starts from an empty message so only an error from this fetch is reported; an old
            // progress dialog is closed before a new one opens.
            Globals.lastErrMsg = "";
            Utils.dismissProgressDialog();
            Utils.getProgressDialog(context);
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // A missing or non-numeric MERCHANT_ID throws here and its text becomes the error
                // message.
                int merchantId = Integer.parseInt(dataSource.shardPreferences.getValue("MERCHANT_ID"));
                String url = type == 1 ? FingPayUtils.getAadhaarPayBanksUrl(merchantId) : FingPayUtils.getBanksUrl(merchantId);
                InputStream in = HttpRequest.getInputStreamFromUrl(url, context, superMerchId);
                if (null != in) {
                    BankDetailsResponse response = Utils.parseResponse(in, BankDetailsResponse.class);
                    if (null == response) {
                        Globals.lastErrMsg = getString(R.string.response_null);
                    } else if (!response.isStatus() || !Utils.isValidArrayList(response.getData())) {
                        // A failed status or an empty bank list shows the server's message;
                        // Globals.banks is replaced only on full success.
                        Globals.lastErrMsg = response.getMessage();
                    } else {
                        Globals.banks = response.getData();
                    }
                } else if (!Utils.isValidString(Globals.lastErrMsg)) {
                    // A null stream keeps a message already in Globals.lastErrMsg, otherwise sets
                    // the generic no-response text.
                    Globals.lastErrMsg = getString(R.string.response_null);
                }
            } catch (Exception e) {
                // Likewise an exception keeps an earlier message, else its own text becomes the
                // message.
                if (!Utils.isValidString(Globals.lastErrMsg)) {
                    Globals.lastErrMsg = e.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The list is built only when no error was shown; the placeholder at index 0 is what
            // proceed's bank check and index shift rely on.
            if (showErrorDialog()) {
                ArrayList<String> names = new ArrayList<>();
                names.add(getString(R.string.select_bank));
                for (BankDetailsMasterDataModel bank : Globals.banks) {
                    names.add(bank.getBankName());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                bankSp.setAdapter(adapter);
            }
            // Closed on both paths; after an error, showErrorDialog has already closed it.
            Utils.dismissProgressDialog();
            super.onPostExecute(result);
        }
    }
}
