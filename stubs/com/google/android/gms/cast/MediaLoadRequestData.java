// Stand-in for the Google Cast SDK's MediaLoadRequestData (see README: stubs/).
package com.google.android.gms.cast;

public class MediaLoadRequestData {
  private MediaInfo mediaInfo;
  /**
   * False unless setAutoplay is called, whereas the Cast SDK's builder defaults autoplay to true.
   */
  private boolean autoplay;
  private long currentTime;

  public MediaInfo getMediaInfo() { return this.mediaInfo; }
  public Boolean getAutoplay() { return this.autoplay; }
  /** The start position, in milliseconds. */
  public long getCurrentTime() { return this.currentTime; }

  public static class Builder {
    private final MediaLoadRequestData data = new MediaLoadRequestData();

    public Builder setMediaInfo(MediaInfo mediaInfo) { this.data.mediaInfo = mediaInfo; return this; }
    public Builder setAutoplay(boolean autoplay) { this.data.autoplay = autoplay; return this; }
    public Builder setCurrentTime(long currentTime) { this.data.currentTime = currentTime; return this; }
    public MediaLoadRequestData build() { return this.data; }
  }
}
