// Stand-in for the Google Cast SDK's NotificationOptions (see README: stubs/).
package com.google.android.gms.cast.framework.media;

public class NotificationOptions {
  private String targetActivityClassName;

  public String getTargetActivityClassName() { return this.targetActivityClassName; }

  public static class Builder {
    private final NotificationOptions options = new NotificationOptions();

    public Builder setTargetActivityClassName(String name) { this.options.targetActivityClassName = name; return this; }
    /**
     * Returns one shared object, where the Cast SDK builds a new one.
     */
    public NotificationOptions build() { return this.options; }
  }
}
