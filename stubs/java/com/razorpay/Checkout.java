// Stand-in for Razorpay Checkout, which is not served here: a billing stand-in that answers unpaid (only a test may set paid).
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class Checkout {

    public static boolean paid;

    public static void preload(Context context) {
    }

    public void open(Activity activity, JSONObject options) {
        final PaymentResultListener listener = (PaymentResultListener) activity;
        final boolean success = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onPaymentSuccess("pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
                } else {
                    listener.onPaymentError(0, "Payment cancelled");
                }
            }
        });
    }
}
