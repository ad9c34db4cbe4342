/*
 * Checked exception that carries a BillingResult, with the result's message as its own. The public
 * constructors build that result from a code and a message, optionally adding a cause.
 */
package app.core;

/**
 * Wraps exceptions so that they contain a BillingResult.
 */
public final class ResultException extends Exception {
  BillingResult result;

  private ResultException(BillingResult result) {
    this(result, null);
  }

  public ResultException(int code, String message) {
    this(new BillingResult(code, message));
  }

  private ResultException(BillingResult result, Exception ex) {
    super(result.message, ex);
    this.result = result;
  }

  public ResultException(int code, String message, Exception ex) {
    this(new BillingResult(code, message), ex);
  }
}
