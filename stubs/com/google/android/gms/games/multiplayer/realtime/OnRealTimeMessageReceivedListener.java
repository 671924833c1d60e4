// Stand-in for Play Games' OnRealTimeMessageReceivedListener (com.google.android.gms.games.multiplayer.realtime),
// not served as a jar.
package com.google.android.gms.games.multiplayer.realtime;

public interface OnRealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
