package br.com.jalnofen.galaxy;

import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONObject;

/**
 * Tudo que conversa com a TV por meio do Google Cast.
 *
 * O helper não conhece a página, só o WebView que a hospeda: é lá que chega o aviso de cada
 * mudança — "conectado", "desconectado", "tocando", "falhou", "sem_conexao", "erro".
 */
class CastHelper {
  private static final String TAG = "GxCast";

  private final AppCompatActivity act;
  private final WebView           web;
  private CastContext             cast;

  // O filme que espera a pessoa escolher uma TV na lista; vai pra TV quando a sessão começar.
  private JSONObject                 pendente;
  private MediaRouteButton           botao;

  CastHelper(AppCompatActivity act, WebView web) {
    this.act = act;
    this.web = web;
    try {
      // If either call throws, cast goes back to null, so disponivel() reports false and every
      // entry point below returns early.
      this.cast = CastContext.getSharedInstance(act);
      this.cast.getSessionManager().addSessionManagerListener(this.ouvinte, CastSession.class);
    } catch (Throwable e) {
      // Sem Cast, só a transmissão deixa de funcionar; o resto do app continua
      Log.w(TAG, "Cast indisponível", e);
      this.cast = null;
    }
  }

  boolean disponivel() { return this.cast != null; }

  // O gerenciador de sessões é um só pro app todo: a tela destruída tira o seu ouvinte dele
  void soltar() {
    if (this.cast != null) this.cast.getSessionManager().removeSessionManagerListener(this.ouvinte, CastSession.class);
  }

  // --- escutar e mandar ----------------------------------------------------------------------//
  // Cada mudança de sessão chega na página com o estado e o nome da TV
  private final SessionManagerListener<CastSession> ouvinte = new SessionManagerListener<CastSession>() {
    // Announce first, then send the waiting movie. pendente is cleared after loading, so it goes
    // out only once. A session started without transmitir only announces.
    public void onSessionStarted(CastSession s, String id)   { avisar("conectado", s, null); if (pendente != null) { carregar(s, pendente); pendente = null; } }
    // A resumed session does not use pendente; it waits for the next start or failure.
    public void onSessionResumed(CastSession s, boolean volt) { avisar("conectado", s, null); }
    public void onSessionEnded(CastSession s, int erro)      { avisar("desconectado", null, null); }
    // The waiting movie is dropped on failure, so a later, unrelated connection does not start it.
    public void onSessionStartFailed(CastSession s, int erro){ pendente = null; avisar("sem_conexao", null, null); }
    public void onSessionStarting(CastSession s) {}
    public void onSessionEnding(CastSession s) {}
    public void onSessionResuming(CastSession s, String id) {}
    public void onSessionResumeFailed(CastSession s, int erro) {}
    public void onSessionSuspended(CastSession s, int motivo) {}
  };

  /**
   * A session that exists but is not yet connected counts as no session.
   */
  private CastSession sessao() {
    if (this.cast == null) return null;
    CastSession atual = this.cast.getSessionManager().getCurrentCastSession();
    return (atual != null && atual.isConnected()) ? atual : null;
  }

  // Abre o seletor de TVs do sistema clicando num botão de Cast invisível
  private void abrirEscolha() {
    // The button is created once and reused; later calls only click it.
    if (this.botao == null) {
      ContextThemeWrapper ctx = new ContextThemeWrapper(this.act, androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
      this.botao = new MediaRouteButton(ctx);
      CastButtonFactory.setUpMediaRouteButton(this.act.getApplicationContext(), this.botao);
      this.botao.setAlpha(0f);
      // Tem que existir em algum lugar, mesmo escondido, pra poder ser clicado
      ViewGroup tela = this.act.findViewById(android.R.id.content);
      // It is 1x1 pixel and fully transparent, so it stays attached without showing.
      tela.addView(this.botao, new ViewGroup.LayoutParams(1, 1));
    }
    // With a session connected, the same click opens the controls of that session instead of the
    // TV list. controles() relies on this.
    this.botao.performClick();
  }

  /**
   * A second call before a TV is chosen replaces the movie that was waiting. Without Cast, nothing
   * happens and the page gets no event.
   */
  void transmitir(JSONObject dados) {
    try {
      if (this.cast == null) return;
      CastSession s = sessao();
      if (s != null) carregar(s, dados);
      else { this.pendente = dados; abrirEscolha(); }
    } catch (Throwable e) { erro("abrir a lista de TVs", e); }
  }

  /**
   * Does nothing when no TV is connected.
   */
  void controles() {
    try { if (sessao() != null) abrirEscolha(); } catch (Throwable e) { erro("abrir os controles da TV", e); }
  }

  void parar() {
    try { if (this.cast != null) this.cast.getSessionManager().endCurrentSession(true); } catch (Throwable e) { erro("parar a transmissão", e); }
  }

  /** O tipo do arquivo (MIME) achado pelo link — a TV precisa disso pra saber como tratar o
      filme. Sem extensão conhecida, vale MP4. */
  private static String tipoDo(String url) {
    // The query string is cut before the extension is checked, so "a.M3U8?t=1" gives
    // "application/x-mpegURL".
    String u = url.toLowerCase();
    int q = u.indexOf('?');
    if (q >= 0) u = u.substring(0, q);
    if (u.endsWith(".m3u8")) return "application/x-mpegURL";
    if (u.endsWith(".mkv"))  return "video/x-matroska";
    if (u.endsWith(".webm")) return "video/webm";
    if (u.endsWith(".ts"))   return "video/mp2t";
    return "video/mp4";
  }

  private void carregar(CastSession s, JSONObject d) {
    try {
      RemoteMediaClient cliente = s.getRemoteMediaClient();
      if (cliente == null) return;
      String link = d.optString("url", "");
      // With an empty or missing url, nothing is sent and the page gets no event.
      if (link.isEmpty()) return;
      boolean aoVivo = d.optBoolean("aoVivo", false);

      MediaMetadata meta = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
      meta.putString(MediaMetadata.KEY_TITLE, d.optString("titulo", "Cometa Filmes"));
      meta.putString(MediaMetadata.KEY_SUBTITLE, "Cometa Filmes");
      String capa = d.optString("capa", "");
      // Only addresses starting with "http" become the cover; this covers https too.
      if (capa.startsWith("http")) meta.addImage(new WebImage(Uri.parse(capa)));

      MediaInfo info = new MediaInfo.Builder(link)
        .setStreamType(aoVivo ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
        .setContentType(tipoDo(link))
        .setMetadata(meta)
        .build();

      // Ao vivo não tem posição pra continuar; o resto começa na posição (em segundos) que a
      // página mandou
      double pos = d.optDouble("posicao", 0D);
      // Seconds become milliseconds, so 90.5 gives 90500; anything below a millisecond is dropped.
      long inicio = aoVivo ? 0 : (long) (pos * 1000);
      MediaLoadRequestData pacote = new MediaLoadRequestData.Builder()
        .setMediaInfo(info)
        .setAutoplay(true)
        .setCurrentTime(inicio)
        .build();

      // The result arrives later. "tocando" means only that the TV accepted the load.
      cliente.load(pacote).setResultCallback(resultado ->
        avisar(resultado.getStatus().isSuccess() ? "tocando" : "falhou", s, null));
    } catch (Throwable e) { erro("mandar o filme para a TV", e); }
  }

  private void erro(String acao, Throwable e) {
    Log.e(TAG, "Erro ao " + acao, e);
    avisar("erro", null, "Erro ao " + acao + ": " + e.getClass().getSimpleName()
      + (e.getMessage() != null ? " — " + e.getMessage() : ""));
  }

  private void avisar(String estado, CastSession s, String erro) {
    try {
      String nome = (s != null && s.getCastDevice() != null) ? s.getCastDevice().getFriendlyName() : "";
      JSONObject p = new JSONObject();
      p.put("estado", estado); p.put("tv", nome);
      if (erro != null) p.put("erro", erro);
      // The JSONObject prints as an object literal, so it can go straight into the script as
      // detail.
      this.web.evaluateJavascript("document.dispatchEvent(new CustomEvent('gxcast',{detail:" + p + "}))", null);
    } catch (Throwable ignore) {}
  }
}
