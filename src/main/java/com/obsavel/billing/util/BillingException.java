/*
 * Checked exception that carries only a message string.
 */
package com.obsavel.billing.util;

public class BillingException extends Exception {
    private static final long serialVersionUID = 1L;

    public BillingException(String paramString)
    {
        super(paramString);
    }
}
