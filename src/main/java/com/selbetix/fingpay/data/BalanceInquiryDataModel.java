package com.selbetix.fingpay.data;

/**
 * A balance enquiry as PaymentScreen fills it; FingerPrintScreen adds the capture and posts it as JSON.
 */
public class BalanceInquiryDataModel extends AepsRequestDataModel {
}
