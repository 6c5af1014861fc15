// Stand-in for Play Games Services v2 (a sign-in service, not served here): PlayGames keeps one
// player's sign-in state and the game's achievements in memory. setSignedIn, defineAchievement
// and reset are the stand-in's own calls, for tests and examples.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.games.achievement.Achievement;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayGames {
    static boolean signedIn;
    static final Map<String, Achievement> achievements = new LinkedHashMap<>();

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    /** Signs the player in or out. */
    public static void setSignedIn(boolean signed) {
        signedIn = signed;
    }

    /** Defines an achievement of the game, with no steps done yet. */
    public static void defineAchievement(String id, String name, int type, int state, int totalSteps) {
        AchievementsClient.store(new Achievement(id, name, type, state, 0, totalSteps, 0));
    }

    /** Signs the player out and forgets every achievement. */
    public static void reset() {
        signedIn = false;
        achievements.clear();
        AchievementsClient.cache = null;
    }
}
