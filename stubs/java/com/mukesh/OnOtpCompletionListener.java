// Stand-in for the OtpView library, which is not served here: told once the whole code is entered.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
