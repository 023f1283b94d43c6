// Stand-in for the Google Cast SDK's CastContext (see README: stubs/). The real one loads its
// implementation from Google Play services; this one runs the sessions itself, on the real androidx
// MediaRouter, with a stand-in TV (TvStandIn) for the receiver named in the options.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteSelector;

public class CastContext {
  private static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
  private static CastContext shared;

  private final CastOptions options;
  private final MediaRouteSelector selector;
  private final SessionManager sessionManager;

  private CastContext(Context app, CastOptions options) {
    this.options = options;
    String category = "com.google.android.gms.cast.CATEGORY_CAST/" + options.getReceiverApplicationId();
    this.selector = new MediaRouteSelector.Builder().addControlCategory(category).build();
    this.sessionManager = new SessionManager(app, options, this.selector, new TvStandIn(app, category));
  }

  /** Reads the OptionsProvider named in the manifest's meta-data, once. */
  public static synchronized CastContext getSharedInstance(Context context) {
    if (shared == null) {
      Context app = context.getApplicationContext();
      try {
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        String provider = meta != null ? meta.getString(OPTIONS_PROVIDER_KEY) : null;
        if (provider == null) throw new IllegalStateException("No meta-data " + OPTIONS_PROVIDER_KEY + " in the manifest");
        OptionsProvider p = (OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance();
        shared = new CastContext(app, p.getCastOptions(app));
      } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
        throw new IllegalStateException("Failed to initialize CastContext", e);
      }
    }
    return shared;
  }

  public CastOptions getCastOptions() { return this.options; }

  public MediaRouteSelector getMergedSelector() { return this.selector; }

  public SessionManager getSessionManager() { return this.sessionManager; }
}
