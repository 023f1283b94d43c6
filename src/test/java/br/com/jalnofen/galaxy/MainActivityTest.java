/*
 * Checks the start and the picture-in-picture bridge. Each test starts MainActivity through
 * Host.start, calls GxNativo methods by name, and reads back the params the Host.Pip shadow kept
 * or the last script sent to the WebView.
 */
package br.com.jalnofen.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PictureInPictureParams;
import android.content.res.Configuration;
import android.util.Rational;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ServiceWorkers.class, Host.Pip.class})
public class MainActivityTest {
  // Host.Pip is the activity's shadow through @Config, and its params are the last ones set or
  // passed on entering.
  private static PictureInPictureParams params(MainActivity act) { return ((Host.Pip) Shadow.extract(act)).params; }

  @Test
  public void startLoadsThePageAndRegistersGxNativo() throws Exception {
    MainActivity act = Host.start();
    assertEquals("https://localhost", shadowOf(act.getBridge().getWebView()).getLastLoadedUrl());
    assertNotNull(shadowOf(act.getBridge().getWebView()).getJavascriptInterface("GxNativo"));
  }

  @Test
  public void videoStateSetsTheClampedRatioAndAutoEnter() throws Exception {
    MainActivity act = Host.start();
    Host.page(act, "videoAtivo", true, 1920, 800);
    // 1920/800 is 2.4, above the cap, so 2300/1000 is kept.
    assertEquals(new Rational(2300, 1000), params(act).getAspectRatio());
    assertTrue(params(act).isAutoEnterEnabled());
    // Turning video off with 0x0 turns auto-enter off and leaves the last ratio in place.
    Host.page(act, "videoAtivo", false, 0, 0);
    assertEquals(new Rational(2300, 1000), params(act).getAspectRatio());
    assertFalse(params(act).isAutoEnterEnabled());
    Host.page(act, "videoAtivo", false, 100, 1000);
    // 100/1000 is 0.1, which is raised to the floor of 435/1000.
    assertEquals(new Rational(435, 1000), params(act).getAspectRatio());
  }

  @Test
  public void pageFloatsTheVideo() throws Exception {
    MainActivity act = Host.start();
    assertEquals(true, Host.page(act, "suportaPip"));
    Host.page(act, "videoAtivo", true, 4, 3);
    Host.page(act, "entrarPip");
    assertTrue(act.isInPictureInPictureMode());
    // 4/3 is kept to thousandths, giving 1333/1000.
    assertEquals(new Rational(1333, 1000), params(act).getAspectRatio());
  }

  @Test
  public void floatChangesReachThePage() throws Exception {
    MainActivity act = Host.start();
    act.onPictureInPictureModeChanged(true, new Configuration());
    assertEquals("document.dispatchEvent(new CustomEvent('gxpip',{detail:true}))", Host.lastEvent(act));
    act.onPictureInPictureModeChanged(false, new Configuration());
    assertEquals("document.dispatchEvent(new CustomEvent('gxpip',{detail:false}))", Host.lastEvent(act));
  }

  @Test
  public void leavingWithVideoOnApi31UpLeavesItToAutoEnter() throws Exception {
    MainActivity act = Host.start();
    Host.page(act, "videoAtivo", true, 16, 9);
    // With auto-enter on, leaving does not enter picture-in-picture by itself; the test expects
    // the system to do it.
    act.onUserLeaveHint();
    assertFalse(act.isInPictureInPictureMode());
    assertTrue(params(act).isAutoEnterEnabled());
  }
}
