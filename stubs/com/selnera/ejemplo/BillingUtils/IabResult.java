// Stand-in for Google's in-app billing helper IabResult: the outcome of a billing call.
package com.selnera.ejemplo.BillingUtils;

public class IabResult {
    private final boolean mSuccess;
    private final String mMessage;

    IabResult(boolean success, String message) {
        mSuccess = success;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public boolean isFailure() {
        return !mSuccess;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
