// Stand-in for the Google Cast SDK's MediaInfo (see README: stubs/).
package com.google.android.gms.cast;

public class MediaInfo {
  public static final int STREAM_TYPE_BUFFERED = 1;
  public static final int STREAM_TYPE_LIVE = 2;

  private String contentId;
  private String contentType;
  private int streamType;
  private MediaMetadata metadata;

  public String getContentId() { return this.contentId; }
  public String getContentType() { return this.contentType; }
  public int getStreamType() { return this.streamType; }
  public MediaMetadata getMetadata() { return this.metadata; }

  public static class Builder {
    private final MediaInfo info = new MediaInfo();

    /**
     * Takes any content ID, unlike the Cast SDK's builder, which throws on a null or empty one.
     */
    public Builder(String contentId) { this.info.contentId = contentId; }

    public Builder setStreamType(int streamType) { this.info.streamType = streamType; return this; }
    public Builder setContentType(String contentType) { this.info.contentType = contentType; return this; }
    public Builder setMetadata(MediaMetadata metadata) { this.info.metadata = metadata; return this; }
    public MediaInfo build() { return this.info; }
  }
}
