package br.com.jalnofen.galaxy;

import android.app.PictureInPictureParams;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Rational;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

import org.json.JSONObject;

public class MainActivity extends BridgeActivity {
  private CastHelper cast;
  /** Se tem vídeo rodando. O modo flutuante automático só vale com vídeo; quem avisa é a
      camada web. */
  private volatile boolean videoAtivo = false;
  /** A proporção do vídeo que está tocando, pra janelinha flutuante ter o formato certo. */
  private volatile int videoLargura = 16;
  /**
   * Defaults give 16:9 until the page reports a valid size.
   */
  private volatile int videoAltura = 9;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // BridgeActivity já criou o bridge.
    WebView tela = getBridge().getWebView();

    // CastHelper catches its own Cast failures. This catch only covers the constructor itself, and
    // it leaves cast null so suportaCast() answers false.
    try {
      this.cast = new CastHelper(this, tela);
    } catch (Throwable e) {
      Log.e("GxNativo", "Cast não iniciou", e);
      this.cast = null;
    }

    // A camada web chama o lado nativo pelo objeto GxNativo.
    tela.addJavascriptInterface(new Ponte(), "GxNativo");
  }

  @Override
  public void onDestroy() {
    if (this.cast != null) this.cast.soltar();
    super.onDestroy();
  }

  private interface Acao { void rodar() throws Exception; }

  /** Roda a ação na thread da tela e, se der erro, avisa a página em vez de deixar o recurso
      falhar em silêncio. */
  private void seguro(final Acao a) {
    // Methods on the JavaScript bridge run off the UI thread, so every action is posted here.
    runOnUiThread(() -> {
      try {
        a.rodar();
      } catch (Throwable e) {
        Log.e("GxNativo", "Erro numa ação nativa", e);
        // The message goes into a double-quoted JS string. Backslashes are removed, double
        // quotes become single quotes and line breaks become spaces, so the literal stays closed.
        // For example, Foo: a "b" becomes "Foo: a 'b'".
        avisarPagina("gxerro", "\"" + (e.getClass().getSimpleName()
          + (e.getMessage() != null ? ": " + e.getMessage() : "")).replace("\\", "").replace("\"", "'")
          .replace("\n", " ").replace("\r", " ") + "\"");
      }
    });
  }

  /** Dispara um evento na página web. */
  private void avisarPagina(String evento, String detail) {
    try {
      getBridge().getWebView().evaluateJavascript("document.dispatchEvent(new CustomEvent('" + evento + "',{detail:" + detail + "}))", null);
    } catch (Throwable ignore) {}
  }

  private PictureInPictureParams parametros() {
    int lw = this.videoLargura > 0 ? this.videoLargura : 16;
    int lh = this.videoAltura > 0 ? this.videoAltura : 9;
    double aspecto = (double) lw / lh;
    if (Double.isNaN(aspecto) || Double.isInfinite(aspecto)) aspecto = 16d / 9d;
    // O Android recusa proporções muito extremas; aqui a janela fica entre 1:2,3 e 2,3:1.
    if (aspecto > 2.3) aspecto = 2.3;
    if (aspecto < 1d / 2.3) aspecto = 1d / 2.3;

    PictureInPictureParams.Builder b = new PictureInPictureParams.Builder()
      // Rational só aceita inteiros: a proporção vai em milésimos
      .setAspectRatio(new Rational((int) Math.round(aspecto * 1000), 1000));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      // Follows videoAtivo, so automatic entry turns off once the page reports that the video
      // stopped.
      b.setAutoEnterEnabled(this.videoAtivo);
    }
    return b.build();
  }

  private void atualizarParametros() {
    // Below API 26 there is no floating window; the call just does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try { setPictureInPictureParams(parametros()); } catch (Throwable ignore) {}
    }
  }

  private void entrar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try { enterPictureInPictureMode(parametros()); } catch (Throwable ignore) {}
    }
  }

  @Override
  protected void onUserLeaveHint() {
    super.onUserLeaveHint();
    // Saindo do app com vídeo rodando, vai pro flutuante.
    // (No Android 12 pra cima o sistema faz isso sozinho via setAutoEnterEnabled.)
    if (this.videoAtivo && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      entrar();
    }
  }

  @Override
  public void onPictureInPictureModeChanged(boolean noFlutuante, Configuration cfg) {
    super.onPictureInPictureModeChanged(noFlutuante, cfg);
    // The detail is the literal true or false, which the page receives as a boolean.
    avisarPagina("gxpip", String.valueOf(noFlutuante));
  }

  /**
   * A ponte que a camada web usa, exposta como GxNativo.
   */
  private class Ponte {
    @JavascriptInterface
    public boolean suportaCast() {
      return MainActivity.this.cast != null && MainActivity.this.cast.disponivel();
    }
    @JavascriptInterface
    public void transmitir(String json) {
      // As chamadas de Cast vão pra thread da tela.
      seguro(() -> MainActivity.this.cast.transmitir(new JSONObject(json)));
    }
    @JavascriptInterface
    public void controlesTransmissao() { MainActivity.this.seguro(() -> MainActivity.this.cast.controles()); }
    @JavascriptInterface
    public void pararTransmissao() { MainActivity.this.seguro(() -> MainActivity.this.cast.parar()); }

    // Modo flutuante. O reprodutor avisa quando tem vídeo, a proporção dele, e pede pra entrar.
    @JavascriptInterface
    public void videoAtivo(boolean ativo, int largura, int altura) {
      // ativo always updates. The size is kept from the previous call unless both values are above
      // zero.
      MainActivity.this.videoAtivo = ativo;
      if (largura > 0 && altura > 0) {
        MainActivity.this.videoLargura = largura;
        MainActivity.this.videoAltura = altura;
      }
      // Refreshes the window parameters so the ratio and automatic entry reflect the new state.
      MainActivity.this.seguro(MainActivity.this::atualizarParametros);
    }
    @JavascriptInterface
    public void entrarPip() {
      MainActivity.this.seguro(MainActivity.this::entrar);
    }
    @JavascriptInterface
    public boolean suportaPip() {
      // Same limit used by entrar() and atualizarParametros().
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
  }
}
