/*
 * Single-method callback through which a BillingResult is handed back.
 */
package app.core;

public interface ResultCallback
{
    void onResult(final BillingResult result);
}
