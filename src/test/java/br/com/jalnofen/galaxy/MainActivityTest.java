package br.com.jalnofen.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ServiceWorkers.class, Host.Pip.class})
public class MainActivityTest {
  @Test
  public void startLoadsThePageAndRegistersGxNativo() throws Exception {
    MainActivity act = Host.start();
    assertEquals("https://localhost", shadowOf(act.getBridge().getWebView()).getLastLoadedUrl());
    assertNotNull(shadowOf(act.getBridge().getWebView()).getJavascriptInterface("GxNativo"));
    assertEquals(true, Host.page(act, "suportaCast"));
  }
}
