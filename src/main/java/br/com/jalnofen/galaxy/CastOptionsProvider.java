package br.com.jalnofen.galaxy;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

/**
 * As configurações do Google Cast: o receptor padrão de mídia e a notificação que leva de volta
 * pro app.
 */
public class CastOptionsProvider implements OptionsProvider {
  /**
   * The Cast framework reads these options when CastContext is built, which first happens in
   * CastHelper's constructor.
   */
  @Override
  public CastOptions getCastOptions(Context context) {
    // Tocar na notificação de mídia abre o MainActivity
    NotificationOptions aviso = new NotificationOptions.Builder()
      .setTargetActivityClassName(MainActivity.class.getName())
      .build();
    CastMediaOptions midia = new CastMediaOptions.Builder()
      .setNotificationOptions(aviso)
      .build();
    // Every session launches this fixed receiver. Any content type set in CastHelper must be one
    // it can play.
    return new CastOptions.Builder()
      .setReceiverApplicationId("CC1AD845")   // DEFAULT_MEDIA_RECEIVER_APPLICATION_ID
      .setCastMediaOptions(midia)
      // Encerrar a sessão também fecha o receptor na TV, em vez de deixá-lo tocando sozinho
      .setStopReceiverApplicationWhenEndingSession(true)
      .build();
  }

  @Override
  public List<SessionProvider> getAdditionalSessionProviders(Context context) {
    // No extra providers, so only Cast sessions exist.
    return null;
  }
}
