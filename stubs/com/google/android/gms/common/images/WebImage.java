// Stand-in for the Google Play services WebImage (see README: stubs/).
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
  private final Uri url;

  public WebImage(Uri url) { this.url = url; }

  public Uri getUrl() { return this.url; }
}
