package br.com.jalnofen.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.TvStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ServiceWorkers.class, Host.Pip.class})
public class CastTest {
  private MainActivity act;

  @Before
  public void start() throws Exception { this.act = Host.start(); }

  private static String gxcast(String estado, String tv) {
    return "document.dispatchEvent(new CustomEvent('gxcast',{detail:{\"estado\":\"" + estado + "\",\"tv\":\"" + tv + "\"}}))";
  }

  /** Runs what is due now; with the TV's answer, what comes within a second. */
  private static void idle(boolean tvAnswers) {
    if (tvAnswers) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    else shadowOf(Looper.getMainLooper()).idle();
  }

  private MediaRouter.RouteInfo route() {
    for (MediaRouter.RouteInfo r : MediaRouter.getInstance(this.act).getRoutes()) {
      if (r.getProviderInstance() instanceof TvStandIn) return r;
    }
    throw new AssertionError("no TV offered");
  }

  private TvStandIn tv() { return (TvStandIn) route().getProviderInstance(); }

  /** Clicks the TV's row in the chooser that is showing. */
  private void pickTv() {
    idle(true);
    assertTrue(ShadowDialog.getLatestDialog() instanceof MediaRouteChooserDialog);
    ListView list = ShadowDialog.getLatestDialog().findViewById(androidx.mediarouter.R.id.mr_chooser_list);
    assertEquals(TvStandIn.NAME, ((MediaRouter.RouteInfo) list.getItemAtPosition(0)).getName());
    shadowOf(list).performItemClick(0);
    idle(false);
  }

  private void play(String film) throws Exception {
    Host.page(this.act, "transmitir", film);
    idle(true);
  }

  @Test
  public void castStartsFromTheAppsOptions() throws Exception {
    assertEquals(true, Host.page(this.act, "suportaCast"));
    assertTrue(route().supportsControlCategory("com.google.android.gms.cast.CATEGORY_CAST/CC1AD845"));
    CastOptions options = CastContext.getSharedInstance(this.act).getCastOptions();
    assertEquals(MainActivity.class.getName(), options.getCastMediaOptions().getNotificationOptions().getTargetActivityClassName());
    // Ended without asking to stop, the receiver stops all the same.
    Host.page(this.act, "transmitir", "{\"url\":\"http://cdn/a.mp4\"}");
    pickTv();
    idle(true);
    CastContext.getSharedInstance(this.act).getSessionManager().endCurrentSession(false);
    idle(false);
    assertNull(tv().getPlaying());
  }

  @Test
  public void filmWaitsForTheChosenTvThenPlaysThere() throws Exception {
    Host.page(this.act, "transmitir", "{\"url\":\"https://cdn/Filme.M3U8?t=1\",\"titulo\":\"Filme\",\"capa\":\"https://cdn/c.jpg\",\"posicao\":90.5}");
    pickTv();
    assertEquals(gxcast("conectado", TvStandIn.NAME), Host.lastEvent(this.act));
    idle(true);
    assertEquals(gxcast("tocando", TvStandIn.NAME), Host.lastEvent(this.act));
    MediaLoadRequestData d = tv().getPlaying();
    MediaInfo info = d.getMediaInfo();
    assertEquals("https://cdn/Filme.M3U8?t=1", info.getContentId());
    assertEquals("application/x-mpegURL", info.getContentType());
    assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, info.getStreamType());
    assertEquals("Filme", info.getMetadata().getString(MediaMetadata.KEY_TITLE));
    assertEquals("Cometa Filmes", info.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
    assertEquals("https://cdn/c.jpg", info.getMetadata().getImages().get(0).getUrl().toString());
    assertEquals(90500, d.getCurrentTime());
    assertTrue(d.getAutoplay());
  }

  @Test
  public void secondCallReplacesTheWaitingFilm() throws Exception {
    play("{\"url\":\"http://cdn/a.mp4\"}");
    Host.page(this.act, "transmitir", "{\"url\":\"http://cdn/b.webm\"}");
    pickTv();
    idle(true);
    assertEquals("video/webm", tv().getPlaying().getMediaInfo().getContentType());
  }

  @Test
  public void connectedTvLoadsAtOnceAndEmptyUrlSendsNothing() throws Exception {
    Host.page(this.act, "transmitir", "{}");
    pickTv();
    idle(true);
    assertEquals(gxcast("conectado", TvStandIn.NAME), Host.lastEvent(this.act));
    assertNull(tv().getPlaying());
    play("{\"url\":\"http://cdn/canal.mkv\",\"aoVivo\":true,\"posicao\":30,\"capa\":\"ftp://cdn/c.jpg\"}");
    assertEquals(gxcast("tocando", TvStandIn.NAME), Host.lastEvent(this.act));
    MediaLoadRequestData d = tv().getPlaying();
    assertEquals("video/x-matroska", d.getMediaInfo().getContentType());
    assertEquals(MediaInfo.STREAM_TYPE_LIVE, d.getMediaInfo().getStreamType());
    assertEquals("Cometa Filmes", d.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
    assertTrue(d.getMediaInfo().getMetadata().getImages().isEmpty());
    assertEquals(0, d.getCurrentTime());
  }

  @Test
  public void tvRefusingALoadGivesFalhou() throws Exception {
    Host.page(this.act, "transmitir", "{}");
    pickTv();
    Host.page(this.act, "transmitir", "{\"url\":\"http://cdn/a.ts\"}");
    Host.page(this.act, "pararTransmissao");
    idle(true);
    assertEquals(gxcast("falhou", TvStandIn.NAME), Host.lastEvent(this.act));
  }

  @Test
  public void controlsOpenOnlyWithATvConnected() throws Exception {
    Host.page(this.act, "controlesTransmissao");
    idle(true);
    assertNull(ShadowDialog.getLatestDialog());
    Host.page(this.act, "transmitir", "{}");
    pickTv();
    Host.page(this.act, "controlesTransmissao");
    idle(true);
    assertTrue(ShadowDialog.getLatestDialog() instanceof MediaRouteControllerDialog);
  }

  @Test
  public void stopEndsTheSessionAndTheReceiver() throws Exception {
    Host.page(this.act, "transmitir", "{\"url\":\"http://cdn/a.mp4\"}");
    pickTv();
    idle(true);
    Host.page(this.act, "pararTransmissao");
    idle(false);
    assertEquals(gxcast("desconectado", ""), Host.lastEvent(this.act));
    assertNull(tv().getPlaying());
    assertNull(CastContext.getSharedInstance(this.act).getSessionManager().getCurrentCastSession());
  }

  @Test
  public void failedStartDropsTheWaitingFilm() throws Exception {
    tv().setReachable(false);
    Host.page(this.act, "transmitir", "{\"url\":\"http://cdn/a.mp4\"}");
    pickTv();
    assertEquals(gxcast("sem_conexao", ""), Host.lastEvent(this.act));
    tv().setReachable(true);
    route().select();
    idle(true);
    assertEquals(gxcast("conectado", TvStandIn.NAME), Host.lastEvent(this.act));
    assertNull(tv().getPlaying());
  }

  @Test
  public void resumedSessionAnnouncesConnected() throws Exception {
    Host.page(this.act, "transmitir", "{\"url\":\"http://cdn/a.mp4\"}");
    pickTv();
    idle(true);
    tv().setReachable(false);
    tv().setReachable(true);
    assertEquals(gxcast("conectado", TvStandIn.NAME), Host.lastEvent(this.act));
  }

  @Test
  public void failingActionsReachThePage() throws Exception {
    Host.page(this.act, "transmitir", "{nada");
    assertTrue(Host.lastEvent(this.act).startsWith("document.dispatchEvent(new CustomEvent('gxerro',{detail:\"JSONException: "));
    // The chooser can't open: the page hears it from CastHelper.
    Field cast = MainActivity.class.getDeclaredField("cast");
    cast.setAccessible(true);
    Field botao = CastHelper.class.getDeclaredField("botao");
    botao.setAccessible(true);
    botao.set(cast.get(this.act), new MediaRouteButton(this.act) {
      @Override
      public boolean performClick() { throw new IllegalStateException("sem tela"); }
    });
    Host.page(this.act, "transmitir", "{\"url\":\"http://cdn/a.mp4\"}");
    assertEquals("document.dispatchEvent(new CustomEvent('gxcast',{detail:{\"estado\":\"erro\",\"tv\":\"\","
      + "\"erro\":\"Erro ao abrir a lista de TVs: IllegalStateException \u2014 sem tela\"}}))", Host.lastEvent(this.act));
  }
}
