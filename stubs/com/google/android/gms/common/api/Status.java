// Stand-in for the Google Play services API's Status (see README: stubs/).
package com.google.android.gms.common.api;

public final class Status implements Result {
  private final int code;

  public Status(int code) { this.code = code; }

  /** Codes of zero and below are successes. */
  public boolean isSuccess() { return this.code <= 0; }

  @Override
  public Status getStatus() { return this; }
}
