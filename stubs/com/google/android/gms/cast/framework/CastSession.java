// Stand-in for the Google Cast SDK's CastSession (see README: stubs/).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.UUID;

public class CastSession {
  final String id = UUID.randomUUID().toString();
  private final CastDevice device;
  private final RemoteMediaClient client;
  boolean connected;

  CastSession(CastDevice device, TvStandIn tv) {
    this.device = device;
    this.client = new RemoteMediaClient(this, tv);
  }

  public boolean isConnected() { return this.connected; }

  public CastDevice getCastDevice() { return this.device; }

  public RemoteMediaClient getRemoteMediaClient() { return this.client; }
}
