// Stand-in for the Google Play services API's ResultCallback (see README: stubs/).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
  void onResult(R result);
}
