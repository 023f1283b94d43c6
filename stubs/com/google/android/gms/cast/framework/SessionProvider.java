// Stand-in for the Google Cast SDK's SessionProvider (see README: stubs/).
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {}
