// Stand-in for Play Games' EventsClient (com.google.android.gms.games), not served as a jar: the game only keeps it.
package com.google.android.gms.games;

public class EventsClient {
}
