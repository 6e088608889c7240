// Stand-in for the result type of the billing libraries (not served): one class serves both the
// in-app billing helper's IabResult and the Play Billing client's BillingResult.
package com.obsavel.billing.util;

/**
 * A response code with its message. 0 is success, any other code a failure.
 */
public class BillingResult {
    private final int responseCode;
    private final String message;

    public BillingResult(int response, String message) {
        this.responseCode = response;
        this.message = message;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getResponse() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + responseCode + ")";
    }

    public static class Builder {
        private int responseCode;
        private String message = "";

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(responseCode, message);
        }
    }
}
