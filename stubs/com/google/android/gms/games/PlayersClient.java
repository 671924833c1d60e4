// Stand-in for Play Games' PlayersClient (com.google.android.gms.games), not served as a jar.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final Player player;

    PlayersClient(Player player) {
        this.player = player;
    }

    public Task<Player> getCurrentPlayer() {
        return Games.call(player, player);
    }
}
