package com.selbetix.fingpay.utils;

/**
 * A request that failed outright; its text is the message shown to the user, followed by the
 * detail when there is one.
 */
public class FingPayException extends Exception {

    public FingPayException(String message, String detail) {
        super(Utils.isValidString(detail) ? message + ": " + detail : message);
    }

    @Override
    public String toString() {
        return getMessage() != null ? getMessage() : super.toString();
    }
}
