// Stand-in for Play Games' Achievement (com.google.android.gms.games.achievement), not served as a jar.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    private final String achievementId;
    private final String name;
    private final int totalSteps;
    private final int currentSteps;

    // totalSteps of 0 makes a standard achievement, unlocked at one step.
    public Achievement(String achievementId, String name, int totalSteps, int currentSteps) {
        this.achievementId = achievementId;
        this.name = name;
        this.totalSteps = totalSteps;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    /**
     * The description is always empty in this stub, while Play Games returns the achievement's own
     * text.
     */
    public String getDescription() {
        return "";
    }

    public int getType() {
        return (totalSteps > 0) ? TYPE_INCREMENTAL : TYPE_STANDARD;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getState() {
        return (currentSteps >= Math.max(1, totalSteps)) ? STATE_UNLOCKED : STATE_REVEALED;
    }
}
