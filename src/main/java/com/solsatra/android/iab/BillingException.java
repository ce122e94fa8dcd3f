/*
 * Checked exception that carries a GMPResult and uses that result's message as its own, so callers
 * can read the status back through getError.
 */
package com.solsatra.android.iab;

public class BillingException extends Exception {
    GMPResult error;

    public BillingException(GMPResult error){
        this(error, null);
    }

    public BillingException(GMPResult error, Exception cause){
        // The error must not be null, because its message is read before the field is set.
        super(error.getMessage(),cause);
        this.error = error;
    }

    public BillingException(int statusCode, String message){
        this(new GMPResult(statusCode, message));
    }

    public BillingException(int statusCode, String message, Exception cause){
        this(new GMPResult(statusCode, message), cause);
    }

    public GMPResult getError() {
        return this.error;
    }
}
