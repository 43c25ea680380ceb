/*
 * Holds the app-wide constant values: preference and data keys, Android package names and numeric
 * codes for biometric scanners, transaction type codes, server status codes, date and number
 * format patterns, and a set of non-final message strings. HttpRequest uses SESSION_ID, TOKEN and
 * IMEI as preference keys and stamps every request with DATE_FORMAT_NEW. It also copies
 * BAD_REQUEST, INTERNAL_ERROR, SERVER_ISSUE, NETWORK_UNAVAILABLE and DEVICE_CONNECTIVITY into
 * Globals.lastErrMsg or into a FingPayException.
 */
package com.selbetix.fingpay.utils;

public class Constants {

    /**
     * Date pattern whose day, month, hour, minute and second carry no zero padding, so a
     * single-digit value prints as one digit; DATE_FORMAT_NEW pads each of them to two.
     */
    public static final String DATE_FORMAT = "d/M/yyyy H:m:s";

    public static final String LOG_TAG = "QuabeRix";

    public static final String FOLDER_NAME ="FingPay";

    public static final String MOBILE_NUMBER ="MOBILE_NUMBER";

    public static final String AADHAAR_NUMBER ="AADHAAR_NUMBER";

    public static final String AMOUNT ="AMOUNT";

    public static final String USERNAME ="USERNAME";

    public static final String REMARKS ="REMARKS";

    public static final String BALANCE_AMOUNT ="BALANCE_AMOUNT";

    public static final String RRN ="RRN";

    public static final String MESSAGE ="MESSAGE";

    public static final String TRANS_STATUS ="TRANS_STATUS";

    public static final String TRANS_TYPE ="TRANS_TYPE";

    public static final String TRANS_AMOUNT ="TRANS_AMOUNT";

    public static final String SESSION_ID ="SESSION_ID";

    public static final String TOKEN ="TOKEN";

    public static final String SUPER_MERCHANTID ="SUPER_MERCHANTID";

    public static final String IMEI ="IMEI";

    /**
     * Same string as IMEI, so both names address one stored value.
     */
    public static final String IMEI_PREF ="IMEI";

    public static final String AUTH_CONSTANT_DATA ="AUTH_CONSTANT_DATA";

    public static final String DEVICE_ID_PREF ="DEVICE_ID";

    public static final String DATE_PREF ="DATE_PREF";
    public static final String PTYPE_DATE_PREF ="PTYPE_DATE_PREF";

    public static final String SCANNER ="SCANNER";

    public static final String SCANNER_CHANGE ="SCANNER_CHANGE";

    public static final String CHANGED_SCANNER ="CHANGED_SCANNER";

    /**
     * Android package names of biometric capture services, one per scanner model.
     */
    public static final String STARTEK_PKG = "com.acpl.registersdk";

    public static final String MANTRA_PKG = "com.mantra.rdservice";

    public static final String SECUGEN_PKG = "com.secugen.rdservice";

    public static final String MORPHO_PKG = "com.scl.rdservice";

    public static final String PRECISION_PKG = "com.precision.pb510.rdservice";

    public static final String EVOLUTE_PKG = "com.evolute.rdservice";

    public static final String IRIS_SCANNER_CHANGE ="IRIS_SCANNER_CHANGE";

    /**
     * Scanner codes are kept as strings, and all nine of them are distinct.
     */
    public static final String BIOMATIQUES_CODE = "102";

    public static final String SAMSUNGIRISTAB_CODE = "101";

    public static final String THREEM_CODE = "1";

    public static final String SECUGEN_CODE = "2";

    public static final String MANTRA_CODE ="4";

    public static final String PRECISION_CODE ="3";
    public static final String EVOLUTE_CODE ="7";

    public static final String MORPHO_CODE ="5";

    public static final String STARTEK_CODE ="6";

    public static final String AMOUNT_EDITABLE ="AMOUNT_EDITABLE";

    /**
     * Not final: CANCEL and OK, like the other non-final String fields here, stay null until code
     * assigns them at run time.
     */
    public static String CANCEL;

    public static String OK;

    public static final String CW_TRANSTYPE ="CW";

    public static final String CD_TRANSTYPE ="CD";

    public static final String BE_TRANSTYPE ="BE";

    /**
     * Integer transaction type codes; the six values 1, 2, 3, 4, 8 and 9 are all distinct, so any
     * one can serve as a switch label.
     */
    public static final int CASH_DEPOSIT = 3;

    public static final int CASH_WITHDRAWAL = 2;

    public static final int BALANCE_ENQUIRY = 4;

    public static final int AADHAAR_PAY = 1;
    public static final int UPI = 8;
    public static final int UPI_QR = 9;
    public static final String ENGLISH_LOCALE = "en";

    public static final String UPI_MAX_PREF ="UPI_MAX_PREF";

    public static final String UPI_MIN_PREF ="UPI_MIN_PREF";

    public static final String TXN_ID ="TXN_ID";

    public static final String AEPS_MAX_PREF ="AEPS_MAX_PREF";

    public static final String AEPS_MIN_PREF ="AEPS_MIN_PREF";

    public static final String CASHDEPOSIT_MAX_PREF ="CASHDEPOSIT_MAX_PREF";

    public static final String CASHDEPOSIT_MIN_PREF ="CASHDEPOSIT_MIN_PREF";

    public static final String FUNDSTRANSFER_MAX_PREF ="FUNDSTRANSFER_MAX_PREF";

    public static final String FUNDSTRANSFER_MIN_PREF ="FUNDSTRANSFER_MIN_PREF";

    public static final String CASHWITHDRAWAL_MAX_PREF ="CASHWITHDRAWAL_MAX_PREF";

    public static final String CASHWITHDRAWAL_MIN_PREF ="CASHWITHDRAWAL_MIN_PREF";

    // Status Code
    public static final long CORRECT_STATUS_CODE = 10000;
    /**
     * Failure codes follow CORRECT_STATUS_CODE consecutively, running from 10001 to 10006.
     */
    public static final long ERROR_TRANSACTION_LIMIT_STATUS_CODE = 10001;
    public static final long INVALID_STATUS_CODE = 10002;
    public static final long SERVER_TIME_OUT_STATUS_CODE = 10003;
    public static final long EXCEPTION_IN_SERVER_STATUS_CODE = 10004;
    public static final long ERROR_INCOMPLETE_DATA_STATUS_CODE = 10005;
    public static final long ERROR_INVAILD_SESSION_STATUS_CODE = 10006;

    public static final String MERCHANT_ID ="MERCHANT_ID";

    public static final String MERCHANT_USERID ="MERCHANT_USERID";

    public static final String MERCHANT_PASSWORD ="MERCHANT_PASSWORD";

    public static final String MERCHANT_PERMISSION_DATA ="MERCHANT_PERMISSION_DATA";
    public static final String MERCHANT_DATA ="MERCHANT_DATA";

    /**
     * Short type codes, stored as values, not preference keys like most strings here.
     */
    public static final String LASTUSED_PAYMENTTYPE = "LU";
    public static final String BANK_PAYMENTTYPE ="B";
    public static final String APAY_TRANSTYPE ="M";

    public static final String LATITUDE ="LATITUDE";
    public static final String LONGITUDE ="LONGITUDE";

    public static final String TRANS_ID ="TRANS_ID";

    //To show loading and network errors
    public static String LOADING, NETWORK_UNAVAILABLE, SERVER_ERROR,BAD_REQUEST,INTERNAL_ERROR;
    /**
     * Also non-final and null until assigned; HttpRequest copies SERVER_ISSUE into
     * Globals.lastErrMsg and DEVICE_CONNECTIVITY into FingPayException, so both should be set
     * before any request.
     */
    public static String DEVICE_CONNECTIVITY, PROBLEM_WITH_NETWORK, SERVER_NOT_REACHABLE, SERVER_ISSUE;

    public static final String PENDING = "PENDING";
    public static final String TYPE = "TYPE";

    public static final String DATE_FORMAT2 = "yyyy-MM-dd";
    /**
     * Begins with a space, so it is " 0.00" rather than "0.00"; a string comparison against it
     * must include that space.
     */
    public static final String ZERO_AMOUNT =" 0.00";
    public static final String DATE_FORMAT_HISTORY = "dd/MM/yyyy";
    /**
     * Zero-padded 24-hour pattern; HttpRequest formats the current time with it for the
     * trnTimestamp header.
     */
    public static final String DATE_FORMAT_NEW = "dd/MM/yyyy HH:mm:ss";
    /**
     * Grouped decimal pattern with exactly two decimals: 1234.5 formats as 1,234.50 and 0 formats
     * as 0.00.
     */
    public static final String PRICE_FORMAT = "#,##0.00";
    /**
     * 12-hour clock with an AM/PM marker; unlike minutes, the hour is not padded.
     */
    public static final String DATE_FORMAT_UPI = "dd/MM/yyyy h:mm aaa";

    /**
     * Non-final dialog and parse message texts, null until assigned.
     */
    public static String aDialogTitle, pDialogMsg, pDialogTitle, PARSEDETMSG, PARSEDISPMSG;
    public static final String FINGPAY_DISPLAY_MESSAGE_ACTION = "com.selbetix.fingpay.HomeScreen";

    public static final String FINGPAY_EXTRA_MESSAGE = "message";

    public static final String FINGPAY_ID ="FINGPAY_ID";

    public static final String UPI_HISTORY ="UPI_HISTORY";

    public static final String UPI_CONSTANT_DATA ="UPI_CONSTANT_DATA";

    public static final String UPI_REFUNDREQ = "refund-request";

    public static final int maxProgressRange = 100;

}
