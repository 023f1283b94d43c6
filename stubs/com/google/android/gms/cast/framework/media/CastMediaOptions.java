// Stand-in for the Google Cast SDK's CastMediaOptions (see README: stubs/).
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
  private NotificationOptions notificationOptions;

  public NotificationOptions getNotificationOptions() { return this.notificationOptions; }

  public static class Builder {
    private final CastMediaOptions options = new CastMediaOptions();

    public Builder setNotificationOptions(NotificationOptions n) { this.options.notificationOptions = n; return this; }
    /**
     * Returns one shared object, where the Cast SDK builds a new one.
     */
    public CastMediaOptions build() { return this.options; }
  }
}
