// Stand-in for Google Play Games' GamesCallbackStatusCodes: the status code the app checks.
package com.google.android.gms.games;

public final class GamesCallbackStatusCodes {
    public static final int OK = 0;
}
