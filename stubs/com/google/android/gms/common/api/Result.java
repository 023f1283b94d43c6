// Stand-in for the Google Play services API's Result (see README: stubs/).
package com.google.android.gms.common.api;

public interface Result {
  Status getStatus();
}
