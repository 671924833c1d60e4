// Stand-in for Unity's activity (com.unity3d.player), not served by a registry: it only records itself
// as UnityPlayer.currentActivity, as Unity's player does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shows no player view.
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
