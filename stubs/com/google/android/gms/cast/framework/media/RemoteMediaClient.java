// Stand-in for the Google Cast SDK's RemoteMediaClient (see README: stubs/): hands the load to the
// stand-in TV, whose answer comes back later on the main thread.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.TvStandIn;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaClient {
  /** How long the TV takes to answer a load. */
  private static final long LOAD_MILLIS = 500;
  private static final int FAILED = 2100;

  private final CastSession session;
  private final TvStandIn tv;

  public interface MediaChannelResult extends Result {}

  public RemoteMediaClient(CastSession session, TvStandIn tv) {
    this.session = session;
    this.tv = tv;
  }

  /** The TV accepts the load if the session is still connected when it answers. */
  public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
    PendingResult<MediaChannelResult> pending = new PendingResult<>();
    new Handler(Looper.getMainLooper()).postDelayed(() -> {
      Status status = new Status(this.session.isConnected() ? 0 : FAILED);
      if (status.isSuccess()) this.tv.play(request);
      pending.setResult(() -> status);
    }, LOAD_MILLIS);
    return pending;
  }
}
