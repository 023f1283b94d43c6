// Stand-in for the Google Cast SDK's CastButtonFactory (see README: stubs/).
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
  private CastButtonFactory() {}

  /** The button then lists the TVs for the receiver of the CastOptions. */
  public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    button.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
  }
}
