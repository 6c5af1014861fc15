// Stand-in for Play Games v2's Achievement: one achievement's state as it was when listed.
package com.google.android.gms.games.achievement;

/**
 * In this stub, Achievement is a final class with a public constructor, unlike Play Games v2,
 * where Achievement is an interface.
 */
public final class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String id;
    private final String name;
    private final int type;
    private final int state;
    private final int currentSteps;
    private final int totalSteps;
    private final long lastUpdatedTimestamp;

    public Achievement(String id, String name, int type, int state, int currentSteps, int totalSteps,
                       long lastUpdatedTimestamp) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }
}
