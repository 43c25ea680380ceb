/*
 * Builds the full addresses of a payment gateway's REST endpoints by joining one shared base
 * address with a per-endpoint path constant. Each getter is a plain string concatenation, so the
 * base address must end with a slash and no path starts with one. Getters that take a merchant id
 * or dates append those values exactly as given, with no encoding, so callers must pass values
 * that are already safe inside a URL.
 */
package com.selbetix.fingpay.data;

public class FingPayUtils {
	
	/**
	 * Every getter starts from this prefix, so changing it moves every endpoint at once.
	 */
	public static final String baseUrl ="https://aeps-gateway.example/aepsservice/";
	public static final String loginUrlTag="auth/authenticate/v2/login";
	public static final String banksListUrlTag="api/bankdata/bank/";
	public static final String apayBanksListUrlTag="api/bankdata/bank/aadharpay/";
	public static final String paymentTypeTag="api/constant/auth2_0ConstantData/";
	public static final String devRegUrlTag="api/posdevice/saveDeviceInfo";
	/**
	 * Ends with "?merchantId=" so the merchant id can be appended directly and the date tags can
	 * follow with "&".
	 */
	public static final String historyTag ="fingpay/getTransactionHistoryV4?merchantId=";
	public static final String toTag="&toDate=";
	public static final String fromTag="&fromDate=";
	public static final String aepsTransUrlTag ="api/aadhaarPay/sdk/v2/pay";
	public static final String cwUrlTag="api/cashWithdrawal/sdk/v2/withdrawal";
	public static final String beUrlTag="api/balanceInquiry/v2/getBalance";
	public static final String  irisTransUrl="api/IRISServices/sdk/v2/withdrawal";
	public static final String  cdUrlTag="api/CashDeposit/deposit";
	public static final String logoutTag="auth/authenticate/logout";
	public static final String appSessionCheckerTag="auth/authenticate/sessionCheck";
	public static final String collectPayTag="api/upi/v2/collect";
	public static final String qrPayServiceTag="api/upiqr/v2/collect";

	public static final String upiTransHistoryUrlTag="fingpay/upiTransactionHistoryServiceV2?merchantId=";
	public static final String statusCheckUrlTag="fingpay/transactionStatusCheckServiceV2";
	public static final String refundUrlTag="fingpay/upiRefundRequestServiceV2";

	public static String getLoginUrl(){
		return baseUrl+loginUrlTag;
	}

	public static String getLogoutUrl(){
		return baseUrl+logoutTag;
	}

	public static String getSessionCheckUrl(){
		return baseUrl+appSessionCheckerTag;
	}

	/**
	 * The id is appended straight after the trailing slash of the path; for example, merchant 42
	 * gives base + "api/bankdata/bank/42".
	 */
	public static String getBanksUrl(int merchantId){
		return baseUrl+banksListUrlTag+merchantId;
	}

	public static String getAadhaarPayBanksUrl(int merchantId){
		return baseUrl+apayBanksListUrlTag+merchantId;
	}

	public static String getPaymentTypeUrl(int merchantID){
		return baseUrl+paymentTypeTag+merchantID;
	}

	public static String getDeviceRegUrl(){
		return baseUrl+devRegUrlTag;
	}

	/**
	 * Query parameters come in the order merchantId, fromDate, toDate. For example, ("M1","A","B")
	 * gives base + "fingpay/getTransactionHistoryV4?merchantId=M1&fromDate=A&toDate=B".
	 */
	public static String getHistoryUrl(String merchantId,String fromDate,String toDate){
		return baseUrl+historyTag+merchantId+fromTag+fromDate+toTag+toDate;

	}

	/**
	 * Uses the same from/to suffix as getHistoryUrl, with the UPI history path in front.
	 */
	public static String getUpiHistoryUrl(String merchantId,String fromDate,String toDate){
		return baseUrl+upiTransHistoryUrlTag+merchantId+fromTag+fromDate+toTag+toDate;

	}

	public static String getAepsTransactionUrl(){
		return baseUrl+aepsTransUrlTag;
	}

	public static String getCwUrl(){
		return baseUrl+cwUrlTag;
	}

	public static String getBeUrl(){
		return baseUrl+beUrlTag;
	}

	public static String getIrisTransUrl(){
		return baseUrl+irisTransUrl;
	}

	public static String getCdUrl(){
		return baseUrl+cdUrlTag;
	}

	public static String getCollectPayUrl(){
		return baseUrl+collectPayTag;
	}

	public static String getRefundUrl(){
		return baseUrl+refundUrlTag;
	}

	public static String getStatusCheckUrl(){
		return baseUrl+statusCheckUrlTag;
	}

	public static String getQrPayServiceUrl(){
		return baseUrl+qrPayServiceTag;
	}

}
