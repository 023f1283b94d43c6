/*
 * Drives the Cast flow as the page does, on the stubbed Cast SDK: a fresh MainActivity before each
 * test, GxNativo methods called by name through Host.page, and the main looper advanced by hand so
 * the stub TV's delayed load answers arrive. A TV is picked by clicking the first row of the real
 * chooser dialog, which selects the TvStandIn route and starts a stub session. Results are read as
 * the last script sent to the WebView and as what the stub TV plays.
 */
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
import com.google.android.gms.cast.framework.TvStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ServiceWorkers.class, Host.Pip.class})
public class CastTest {
  private static final String FILM = "{\"url\":\"http://cdn/a.mp4\"}";
  private MainActivity act;

  @Before
  public void start() throws Exception { this.act = Host.start(); }

  // Builds the exact script the bridge sends, and tests compare whole strings; for example, state
  // tocando and the TV's name give the detail {"estado":"tocando","tv":"TV da Sala"}.
  private static String gxcast(String estado, String tv) {
    return "document.dispatchEvent(new CustomEvent('gxcast',{detail:{\"estado\":\"" + estado + "\",\"tv\":\"" + tv + "\"}}))";
  }

  // Only the newest script is kept, so earlier events can't be checked.
  private String last() { return Host.lastEvent(this.act); }

  /** Runs what is due now; with the TV's answer, what comes within a second. */
  private static void idle(boolean tvAnswers) {
    // One second covers RemoteMediaClient's 500 ms delayed answer, while idle() runs only tasks
    // already due, so a load sent just before stays unanswered.
    if (tvAnswers) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    else shadowOf(Looper.getMainLooper()).idle();
  }

  // Matches on the provider instance rather than the name, and fails the test if the stub TV's
  // route is missing.
  private MediaRouter.RouteInfo route() {
    for (MediaRouter.RouteInfo r : MediaRouter.getInstance(this.act).getRoutes()) {
      if (r.getProviderInstance() instanceof TvStandIn) return r;
    }
    throw new AssertionError("no TV offered");
  }

  private TvStandIn tv() { return (TvStandIn) route().getProviderInstance(); }

  /** The page casts with no TV yet, and the TV's row is clicked in the chooser that opens. */
  private void castToChosenTv(String film) throws Exception {
    Host.page(this.act, "transmitir", film);
    idle(true);
    assertTrue(ShadowDialog.getLatestDialog() instanceof MediaRouteChooserDialog);
    ListView list = ShadowDialog.getLatestDialog().findViewById(androidx.mediarouter.R.id.mr_chooser_list);
    assertEquals(TvStandIn.NAME, ((MediaRouter.RouteInfo) list.getItemAtPosition(0)).getName());
    // The click hands the selection to the router's callbacks. idle(false) runs them, so the stub
    // session starts, but it advances no time, so no load is answered yet.
    shadowOf(list).performItemClick(0);
    idle(false);
  }

  @Test
  public void castStartsFromTheAppsOptions() throws Exception {
    assertEquals(true, Host.page(this.act, "suportaCast"));
    assertTrue(route().supportsControlCategory("com.google.android.gms.cast.CATEGORY_CAST/CC1AD845"));
    CastContext cast = CastContext.getSharedInstance(this.act);
    assertEquals(MainActivity.class.getName(), cast.getCastOptions().getCastMediaOptions().getNotificationOptions().getTargetActivityClassName());
    // Ended without asking to stop, the receiver stops all the same.
    castToChosenTv(FILM);
    idle(true);
    // Ending with false unselects with DISCONNECTED, and the stub clears playing then only when
    // the app's options ask to stop the receiver on ending.
    cast.getSessionManager().endCurrentSession(false);
    idle(false);
    assertNull(tv().getPlaying());
  }

  @Test
  public void filmWaitsForTheChosenTvThenPlaysThere() throws Exception {
    // The test expects the type from the extension regardless of case and query (.M3U8?t=1 gives
    // application/x-mpegURL), and posicao 90.5 s to become 90500 ms.
    castToChosenTv("{\"url\":\"https://cdn/Filme.M3U8?t=1\",\"titulo\":\"Filme\",\"capa\":\"https://cdn/c.jpg\",\"posicao\":90.5}");
    // The session is up before the load is answered, so conectado comes first and tocando only
    // after the next second.
    assertEquals(gxcast("conectado", TvStandIn.NAME), last());
    idle(true);
    assertEquals(gxcast("tocando", TvStandIn.NAME), last());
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
    // With no TV yet this film waits, and the second call inside castToChosenTv replaces it, so
    // the webm is what loads.
    Host.page(this.act, "transmitir", FILM);
    idle(true);
    castToChosenTv("{\"url\":\"http://cdn/b.webm\"}");
    idle(true);
    assertEquals("video/webm", tv().getPlaying().getMediaInfo().getContentType());
  }

  @Test
  public void connectedTvLoadsAtOnceAndEmptyUrlSendsNothing() throws Exception {
    // With no url nothing is loaded, so only conectado is sent.
    castToChosenTv("{}");
    idle(true);
    assertEquals(gxcast("conectado", TvStandIn.NAME), last());
    assertNull(tv().getPlaying());
    // aoVivo gives STREAM_TYPE_LIVE and a start of 0 despite posicao 30. The ftp cover is left
    // out, and with no titulo the title becomes Cometa Filmes.
    Host.page(this.act, "transmitir", "{\"url\":\"http://cdn/canal.mkv\",\"aoVivo\":true,\"posicao\":30,\"capa\":\"ftp://cdn/c.jpg\"}");
    idle(true);
    assertEquals(gxcast("tocando", TvStandIn.NAME), last());
    MediaLoadRequestData d = tv().getPlaying();
    assertEquals("video/x-matroska", d.getMediaInfo().getContentType());
    assertEquals(MediaInfo.STREAM_TYPE_LIVE, d.getMediaInfo().getStreamType());
    assertEquals("Cometa Filmes", d.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
    assertTrue(d.getMediaInfo().getMetadata().getImages().isEmpty());
    assertEquals(0, d.getCurrentTime());
  }

  @Test
  public void tvRefusingALoadGivesFalhou() throws Exception {
    castToChosenTv("{}");
    // The stop runs before the 500 ms answer, so the session is no longer connected when the TV
    // answers. The load fails and falhou is the last event.
    Host.page(this.act, "transmitir", "{\"url\":\"http://cdn/a.ts\"}");
    Host.page(this.act, "pararTransmissao");
    idle(true);
    assertEquals(gxcast("falhou", TvStandIn.NAME), last());
  }

  @Test
  public void aDestroyedScreenHearsNoMoreOfTheTv() throws Exception {
    // This screen is destroyed before the cast starts, and its WebView's last script staying null
    // shows that no event reached it.
    ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class).setup();
    old.destroy();
    castToChosenTv(FILM);
    assertEquals(gxcast("conectado", TvStandIn.NAME), last());
    assertNull(Host.lastEvent(old.get()));
  }

  @Test
  public void controlsOpenOnlyWithATvConnected() throws Exception {
    Host.page(this.act, "controlesTransmissao");
    idle(true);
    assertNull(ShadowDialog.getLatestDialog());
    castToChosenTv("{}");
    Host.page(this.act, "controlesTransmissao");
    idle(true);
    assertTrue(ShadowDialog.getLatestDialog() instanceof MediaRouteControllerDialog);
  }

  @Test
  public void stopEndsTheSessionAndTheReceiver() throws Exception {
    castToChosenTv(FILM);
    idle(true);
    Host.page(this.act, "pararTransmissao");
    idle(false);
    // Stopping sends an empty tv name, clears what the TV plays and leaves no current session.
    assertEquals(gxcast("desconectado", ""), last());
    assertNull(tv().getPlaying());
    assertNull(CastContext.getSharedInstance(this.act).getSessionManager().getCurrentCastSession());
  }

  @Test
  public void failedStartDropsTheWaitingFilmAndResumeAnnounces() throws Exception {
    // An unreachable TV fails the start: the stub reports a network error and selects the default
    // route, and the page hears sem_conexao with no TV name.
    tv().setReachable(false);
    castToChosenTv(FILM);
    assertEquals(gxcast("sem_conexao", ""), last());
    tv().setReachable(true);
    // Selecting the route directly skips the chooser. The film from the failed start was dropped,
    // so nothing plays.
    route().select();
    idle(true);
    assertNull(tv().getPlaying());
    Host.page(this.act, "transmitir", FILM);
    idle(true);
    assertEquals(gxcast("tocando", TvStandIn.NAME), last());
    tv().setReachable(false);
    tv().setReachable(true);
    assertEquals(gxcast("conectado", TvStandIn.NAME), last());
  }

  @Test
  public void failingActionsReachThePage() throws Exception {
    Host.page(this.act, "transmitir", "{nada");
    assertTrue(last().startsWith("document.dispatchEvent(new CustomEvent('gxerro',{detail:\"JSONException: "));
    // The chooser can't open: the page hears it from CastHelper.
    Field cast = MainActivity.class.getDeclaredField("cast");
    cast.setAccessible(true);
    Field botao = CastHelper.class.getDeclaredField("botao");
    botao.setAccessible(true);
    botao.set(cast.get(this.act), new MediaRouteButton(this.act) {
      @Override
      public boolean performClick() { throw new IllegalStateException("sem tela"); }
    });
    Host.page(this.act, "transmitir", FILM);
    // The message joins the exception's simple class name and its text with an em dash.
    assertEquals("document.dispatchEvent(new CustomEvent('gxcast',{detail:{\"estado\":\"erro\",\"tv\":\"\","
      + "\"erro\":\"Erro ao abrir a lista de TVs: IllegalStateException \u2014 sem tela\"}}))", last());
  }
}
