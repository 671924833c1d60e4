// Stand-in for Play Games' AchievementsClient (com.google.android.gms.games), not served as a jar. The game's
// achievements are the app's own arrays (achievement_id_array, achievement_name_array, achievement_score_array):
// a positive score makes one incremental with that many steps. Each player's steps are kept in memory.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    private static final Map<String, Map<String, Integer>> STEPS = new HashMap<>();
    private final Player player;
    private final List<String> ids;
    private final String[] names;
    private final int[] scores;

    AchievementsClient(Context context, Player player) {
        this.player = player;
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        ids = Arrays.asList(res.getStringArray(res.getIdentifier("achievement_id_array", "array", pkg)));
        names = res.getStringArray(res.getIdentifier("achievement_name_array", "array", pkg));
        scores = res.getIntArray(res.getIdentifier("achievement_score_array", "array", pkg));
    }

    private Map<String, Integer> steps() {
        return Games.playerData(STEPS, player);
    }

    private int totalSteps(int index) {
        return Math.max(1, scores[index]);
    }

    public void unlock(String id) {
        int index = ids.indexOf(id);
        if (index >= 0)
            steps().put(id, totalSteps(index));
    }

    public void increment(String id, int numSteps) {
        int index = ids.indexOf(id);
        if (index >= 0) {
            Integer current = steps().get(id);
            steps().put(id, Math.min(totalSteps(index), (current == null ? 0 : current) + numSteps));
        }
    }

    /**
     * forceReload is ignored because the steps are always read from memory; Play Games uses it to
     * bypass its cached data.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (player == null)
            return Games.call(null, null);
        List<Achievement> achievements = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            Integer current = steps().get(ids.get(i));
            achievements.add(new Achievement(ids.get(i), names[i], scores[i], current == null ? 0 : current));
        }
        return Games.call(player, new AnnotatedData<>(new AchievementBuffer(achievements)));
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.screen(player, "ACHIEVEMENTS");
    }
}
