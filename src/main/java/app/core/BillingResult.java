/*
 * Pairs a billing response code with a readable message that always includes that code's
 * description.
 */
package app.core;

public final class BillingResult
{
    public int response;
    String message;

    public BillingResult(final int response,final String message) {
        this.response = response;
        // A null or whitespace-only message is replaced by the description alone; otherwise the
        // description is appended.
        if (message == null || message.trim().length() == 0) {
            this.message = AppListHelpers.responses.describe(response);
        }
        else {
            this.message = message + " (response: " + AppListHelpers.responses.describe(response) + ")";
        }
    }

    @Override
    public final String toString() {
        return "IabResult: " + this.message;
    }
}
