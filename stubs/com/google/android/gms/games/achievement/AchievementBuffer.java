// Stand-in for Play Games' AchievementBuffer (com.google.android.gms.games.achievement), not served as a jar.
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    /**
     * Releases nothing here, unlike Play Games.
     */
    public void close() {
    }
}
