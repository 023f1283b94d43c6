// Stand-in for the Google Cast SDK's CastOptions (see README: stubs/).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {
  private String receiverApplicationId;
  private CastMediaOptions castMediaOptions;
  private boolean stopReceiverApplicationWhenEndingSession;

  public String getReceiverApplicationId() { return this.receiverApplicationId; }
  public CastMediaOptions getCastMediaOptions() { return this.castMediaOptions; }
  public boolean getStopReceiverApplicationWhenEndingSession() { return this.stopReceiverApplicationWhenEndingSession; }

  public static class Builder {
    private final CastOptions options = new CastOptions();

    public Builder setReceiverApplicationId(String id) { this.options.receiverApplicationId = id; return this; }
    public Builder setCastMediaOptions(CastMediaOptions media) { this.options.castMediaOptions = media; return this; }
    public Builder setStopReceiverApplicationWhenEndingSession(boolean stop) {
      this.options.stopReceiverApplicationWhenEndingSession = stop;
      return this;
    }
    /**
     * Returns the builder's own object, which later setters still change; the Cast SDK's build
     * makes a new one.
     */
    public CastOptions build() { return this.options; }
  }
}
