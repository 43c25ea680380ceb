/*
 * Holds mutable static state that the whole app shares: merchant data, the data model and response
 * of the current transaction, bank and history lists, screen metrics, scan flags and the last
 * error message. Each field starts as null, zero or false and keeps whatever was last assigned to
 * it. HttpRequest writes lastErrMsg on each non-200 response and on failures, except an unknown
 * host in postData and postTransactionData.
 */
package com.selbetix.fingpay.utils;

import com.selbetix.fingpay.data.AadhaarPayDataModel;
import com.selbetix.fingpay.data.BalanceEnquiryResponse;
import com.selbetix.fingpay.data.BalanceInquiryDataModel;
import com.selbetix.fingpay.data.BankDetailsMasterDataModel;
import com.selbetix.fingpay.data.CashDepositDataModel;
import com.selbetix.fingpay.data.CashWithdrawalDataModel;
import com.selbetix.fingpay.data.MerchantMasterData;
import com.selbetix.fingpay.data.MerchantPermissionData;
import com.selbetix.fingpay.data.TransactionInfoHistory;
import com.selbetix.fingpay.data.TransactionResponse;
import com.selbetix.fingpay.data.UPITransactionHistoryData;
import com.selbetix.fingpay.data.UpiCollectQrResponse;
import com.selbetix.fingpay.data.UpiCollectResponse;

import java.util.ArrayList;
import java.util.List;

public class Globals {

    public static MerchantPermissionData merchantPermissionData;

    public static MerchantMasterData merchantMasterData;

    public static BalanceInquiryDataModel balanceInquiryDataModel;

    public static CashDepositDataModel cashDepositDataModel;

    public static CashWithdrawalDataModel cashWithdrawalDataModel;

    public static AadhaarPayDataModel adhaarPayTransactionData;

    public static TransactionResponse transactionResponseAeps;

    public static BalanceEnquiryResponse balanceEnquiryResponse;

    public static ArrayList<BankDetailsMasterDataModel> banks;

    /**
     * Null until a list is assigned; reading it first needs a null check.
     */
    public static List<Double> calculatedAmountList;

    public static double screenInches;

    public static int screenHeight, screenWidth;

    public static String registrationId;
    /**
     * Plain flags with no synchronization; they start false.
     */
    public static boolean aadhaarScan;

    public static boolean toAadhaarScan;

    public static ArrayList<TransactionInfoHistory> aadhaarHistory;

    public static ArrayList<UPITransactionHistoryData> upiHistory;
    public static UPITransactionHistoryData selectedUpiHistory;

    public static UpiCollectResponse upiResponse;
    public static UpiCollectQrResponse upiResponseQr;

    /**
     * HttpRequest never resets this on success, so it can still hold the message of an earlier
     * failed request; read it right after a call returns null or throws.
     */
    public static String lastErrMsg;
}
