package br.com.jalnofen.galaxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.pm.PackageInfo;
import android.webkit.JavascriptInterface;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.CastContext;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The device's part that Robolectric lacks (a WebView provider, an installed WebView package, the
 * system keeping the picture-in-picture params), the start, and the page's side of the bridge.
 */
final class Host {
  private Host() {}

  @Implements(ServiceWorkerController.class)
  public static class ServiceWorkers {
    @Implementation
    protected static ServiceWorkerController getInstance() {
      return new ServiceWorkerController() {
        @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
        @Override public void setServiceWorkerClient(ServiceWorkerClient client) {}
      };
    }
  }

  @Implements(Activity.class)
  public static class Pip extends ShadowActivity {
    PictureInPictureParams params;

    @Implementation
    protected void setPictureInPictureParams(PictureInPictureParams params) { this.params = params; }

    @Implementation
    @Override
    protected boolean enterPictureInPictureMode(PictureInPictureParams params) {
      this.params = params;
      return super.enterPictureInPictureMode(params);
    }
  }

  /** Android starts the app: the Cast framework and the MediaRouter as new as the process. */
  static MainActivity start() throws Exception {
    // A phone that is up for some time: within 300 ms of boot the chooser drops its first list.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    for (Field global : new Field[] {MediaRouter.class.getDeclaredField("sGlobal"), CastContext.class.getDeclaredField("shared")}) {
      global.setAccessible(true);
      global.set(null, null);
    }
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.google.android.webview";
    webView.versionName = "130.0.6723.0";
    ShadowWebView.setCurrentWebViewPackage(webView);
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** The page calls GxNativo.name(args), as the WebView's bridge does: by name. */
  static Object page(MainActivity act, String name, Object... args) throws Exception {
    Object nativo = shadowOf(act.getBridge().getWebView()).getJavascriptInterface("GxNativo");
    for (Method m : nativo.getClass().getMethods()) {
      if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
        m.setAccessible(true);
        return m.invoke(nativo, args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  /** The last event the page was sent. */
  static String lastEvent(MainActivity act) {
    return shadowOf(act.getBridge().getWebView()).getLastEvaluatedJavascript();
  }
}
