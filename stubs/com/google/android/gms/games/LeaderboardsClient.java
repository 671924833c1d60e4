// Stand-in for Play Games' LeaderboardsClient (com.google.android.gms.games), not served as a jar: each player's
// best score per leaderboard is kept in memory, and the leaderboard's screen Intent carries it under "score".
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Map<String, Long>> BEST = new HashMap<>();
    private final Player player;

    LeaderboardsClient(Player player) {
        this.player = player;
    }

    private Map<String, Long> best() {
        return Games.playerData(BEST, player);
    }

    /**
     * A higher score always wins here, whatever sort order the leaderboard is set to.
     */
    public void submitScore(String leaderboardId, long score) {
        Long best = best().get(leaderboardId);
        if (best == null || score > best)
            best().put(leaderboardId, score);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Games.screen(player, "LEADERBOARDS");
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Task<Intent> screen = Games.screen(player, "LEADERBOARD");
        if (screen.isSuccessful()) {
            screen.getResult().putExtra("leaderboardId", leaderboardId);
            if (best().containsKey(leaderboardId))
                screen.getResult().putExtra("score", best().get(leaderboardId));
        }
        return screen;
    }
}
