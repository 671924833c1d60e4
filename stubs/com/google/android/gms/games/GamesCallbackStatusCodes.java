// Stand-in for Play Games' GamesCallbackStatusCodes (com.google.android.gms.games), not served as a jar.
package com.google.android.gms.games;

public class GamesCallbackStatusCodes {
    public static final int OK = 0;
}
