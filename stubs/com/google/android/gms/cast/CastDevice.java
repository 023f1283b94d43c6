// Stand-in for the Google Cast SDK's CastDevice (see README: stubs/).
package com.google.android.gms.cast;

public class CastDevice {
  private final String friendlyName;

  public CastDevice(String friendlyName) { this.friendlyName = friendlyName; }

  public String getFriendlyName() { return this.friendlyName; }
}
