// Stand-in for Google Play Games' Achievement: one achievement's state and steps as loaded.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final int state;
    private final int currentSteps;

    public Achievement(String achievementId, int state, int currentSteps) {
        this.achievementId = achievementId;
        this.state = state;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getState() {
        return state;
    }

    /**
     * Only current steps are kept; there is no total-steps or type accessor.
     */
    public int getCurrentSteps() {
        return currentSteps;
    }
}
