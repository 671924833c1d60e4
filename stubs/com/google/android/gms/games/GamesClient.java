// Stand-in for Play Games' GamesClient (com.google.android.gms.games), not served as a jar: the activation hint
// is what the Intent that started the activity holds of an invitation or a turn-based match.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.tasks.Task;

public class GamesClient {
    private final Context context;
    private final Player player;

    GamesClient(Context context, Player player) {
        this.context = context;
        this.player = player;
    }

    public Task<Bundle> getActivationHint() {
        Bundle extras = ((Activity) context).getIntent().getExtras();
        if (extras != null && !extras.containsKey(Multiplayer.EXTRA_INVITATION)
                && !extras.containsKey(Multiplayer.EXTRA_TURN_BASED_MATCH))
            extras = null;
        return Games.call(player, extras);
    }
}
