// Stand-in for the Google Play services API's PendingResult (see README: stubs/): the result of a
// call that arrives later, handed to the callback whenever both are there.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
  private R result;
  private ResultCallback<? super R> callback;

  public void setResultCallback(ResultCallback<? super R> callback) {
    this.callback = callback;
    if (this.result != null) callback.onResult(this.result);
  }

  /** Called by the stand-in when the result has come. */
  public void setResult(R result) {
    this.result = result;
    if (this.callback != null) this.callback.onResult(result);
  }
}
