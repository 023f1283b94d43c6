// Stand-in for the Google Cast SDK's SessionManager (see README: stubs/): a session starts when the
// TV's route is selected in the MediaRouter and ends when it is unselected.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class SessionManager {
  private static final int NETWORK_ERROR = 7;
  private static final int CAUSE_NETWORK_LOST = 2;

  private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
  private final CastOptions options;
  private final MediaRouter router;
  private final TvStandIn tv;
  private CastSession current;

  SessionManager(Context context, CastOptions options, MediaRouteSelector selector, TvStandIn tv) {
    this.options = options;
    this.tv = tv;
    tv.sessions = this;
    this.router = MediaRouter.getInstance(context);
    this.router.addProvider(tv);
    this.router.addCallback(selector, new MediaRouter.Callback() {
      @Override
      public void onRouteSelected(MediaRouter r, MediaRouter.RouteInfo route, int reason) {
        if (route.getProviderInstance() == tv) start(route);
      }

      @Override
      public void onRouteUnselected(MediaRouter r, MediaRouter.RouteInfo route, int reason) {
        if (route.getProviderInstance() == tv) end(reason == MediaRouter.UNSELECT_REASON_STOPPED);
      }
    });
  }

  @SuppressWarnings("unchecked")
  public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
    // Only CastSession.class registers, whereas the Cast SDK also sends CastSession events to a
    // listener added for Session.class.
    if (type == CastSession.class) this.listeners.add((SessionManagerListener<CastSession>) listener);
  }

  public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
    if (type == CastSession.class) this.listeners.remove(listener);
  }

  public CastSession getCurrentCastSession() { return this.current; }

  /** Unselects the TV; with stopCasting the receiver stops too. */
  public void endCurrentSession(boolean stopCasting) {
    this.router.unselect(stopCasting ? MediaRouter.UNSELECT_REASON_STOPPED : MediaRouter.UNSELECT_REASON_DISCONNECTED);
  }

  private void tell(Consumer<SessionManagerListener<CastSession>> news) {
    for (SessionManagerListener<CastSession> l : this.listeners) news.accept(l);
  }

  /**
   * Reports starting, then started or failed, at once inside the route callback, whereas the Cast
   * SDK reports these later, after reaching the device.
   */
  private void start(MediaRouter.RouteInfo route) {
    CastSession s = new CastSession(new CastDevice(route.getName()), this.tv);
    this.current = s;
    tell(l -> l.onSessionStarting(s));
    if (!this.tv.reachable) {
      this.current = null;
      tell(l -> l.onSessionStartFailed(s, NETWORK_ERROR));
      this.router.getDefaultRoute().select();
      return;
    }
    s.connected = true;
    tell(l -> l.onSessionStarted(s, s.id));
  }

  private void end(boolean stop) {
    CastSession s = this.current;
    if (s == null) return;
    this.current = null;
    tell(l -> l.onSessionEnding(s));
    s.connected = false;
    if (stop || this.options.getStopReceiverApplicationWhenEndingSession()) this.tv.playing = null;
    tell(l -> l.onSessionEnded(s, 0));
  }

  /** A session whose TV leaves the network is suspended, and resumed when it comes back. */
  void reachabilityChanged() {
    CastSession s = this.current;
    if (s == null || s.connected == this.tv.reachable) return;
    if (!this.tv.reachable) {
      s.connected = false;
      tell(l -> l.onSessionSuspended(s, CAUSE_NETWORK_LOST));
      return;
    }
    tell(l -> l.onSessionResuming(s, s.id));
    s.connected = true;
    tell(l -> l.onSessionResumed(s, true));
  }
}
