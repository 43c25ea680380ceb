// Stand-in for Razorpay Checkout, which is not served here: the activity that opened checkout hears the outcome.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String description);
}
