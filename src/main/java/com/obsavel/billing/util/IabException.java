/*
 * Checked exception that keeps the BillingResult it was built from and uses that result's message
 * as its own.
 */
package com.obsavel.billing.util;

public class IabException extends Exception
{
    BillingResult result;
    /**
     * Every constructor ends in the two-argument one, so result is always set, while the cause may
     * be null.
     */
    public IabException(BillingResult paramGResult)
    {
        this(paramGResult,  null);
    }

    public BillingResult getResult()
    {
        return this.result;
    }

    public IabException(int paramInt, String paramString)
    {
        this(new BillingResult(paramInt, paramString));
    }

    public IabException(int paramInt, String paramString, Exception paramException)
    {
        this(new BillingResult(paramInt, paramString), paramException);
    }

    public IabException(BillingResult paramGResult, Exception paramException)
    {
        super(paramGResult.getMessage(), paramException);
        this.result = paramGResult;
    }

}
