// Stand-in for the TV on the network (see README: stubs/): one Cast device offered to the real
// androidx MediaRouter for the receiver's category. Selecting its route starts a session
// (SessionManager); it plays what RemoteMediaClient loads.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.MediaLoadRequestData;

public class TvStandIn extends MediaRouteProvider {
  public static final String NAME = "TV da Sala";

  /** What the TV plays; null once the receiver is stopped. */
  MediaLoadRequestData playing;
  /** An unreachable TV fails to start a session and suspends the one it has. */
  boolean reachable = true;
  SessionManager sessions;

  TvStandIn(Context context, String category) {
    super(context);
    IntentFilter filter = new IntentFilter();
    filter.addCategory(category);
    setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(new MediaRouteDescriptor.Builder("tv", NAME)
      .addControlFilter(filter)
      .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
      .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
      .setEnabled(true)
      .build()).build());
  }

  public MediaLoadRequestData getPlaying() { return this.playing; }

  public void play(MediaLoadRequestData request) { this.playing = request; }

  /** The TV leaves or comes back to the network. */
  public void setReachable(boolean reachable) {
    this.reachable = reachable;
    this.sessions.reachabilityChanged();
  }
}
