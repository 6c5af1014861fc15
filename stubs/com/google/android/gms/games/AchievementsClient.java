// Stand-in for Play Games v2's AchievementsClient: does the achievement work on the achievements
// that PlayGames holds in memory. load(false) answers from the list of the last load, marked stale
// when an achievement changed since; load(true) always lists them anew.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Every task here is already complete when returned and acts on the achievements PlayGames keeps
 * in memory, unlike Play Games v2, where AchievementsClient is an interface whose calls go to the
 * Play Games service and complete later.
 */
public class AchievementsClient {
    static List<Achievement> cache;
    static boolean cacheStale;

    static void store(Achievement a) {
        PlayGames.achievements.put(a.getAchievementId(), a);
        cacheStale = true;
    }

    private static Achievement find(String id, boolean incremental) throws ApiException {
        Achievement a = PlayGames.achievements.get(id);
        if (a == null) {
            throw new ApiException(new Status(GamesClientStatusCodes.ACHIEVEMENT_UNKNOWN));
        }
        if (incremental && a.getType() != Achievement.TYPE_INCREMENTAL) {
            throw new ApiException(new Status(GamesClientStatusCodes.ACHIEVEMENT_NOT_INCREMENTAL));
        }
        return a;
    }

    private static void update(Achievement a, int state, int steps) {
        store(new Achievement(a.getAchievementId(), a.getName(), a.getType(), state, steps, a.getTotalSteps(),
                System.currentTimeMillis()));
    }

    /** Brings an incremental achievement to at least steps; true when that unlocks it. */
    private static Task<Boolean> reachSteps(String id, int steps, boolean add) {
        try {
            Achievement a = find(id, true);
            if (a.getState() == Achievement.STATE_UNLOCKED) {
                return Tasks.forResult(false);
            }
            int target = Math.min(a.getTotalSteps(), add ? a.getCurrentSteps() + steps : steps);
            if (target <= a.getCurrentSteps()) {
                return Tasks.forResult(false);
            }
            boolean unlocked = target == a.getTotalSteps();
            update(a, unlocked ? Achievement.STATE_UNLOCKED : a.getState(), target);
            return Tasks.forResult(unlocked);
        } catch (ApiException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> unlockImmediate(String id) {
        try {
            Achievement a = find(id, false);
            if (a.getState() != Achievement.STATE_UNLOCKED) {
                update(a, Achievement.STATE_UNLOCKED, a.getTotalSteps());
            }
            return Tasks.forResult(null);
        } catch (ApiException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        return reachSteps(id, numSteps, true);
    }

    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        return reachSteps(id, numSteps, false);
    }

    public Task<Void> revealImmediate(String id) {
        try {
            Achievement a = find(id, false);
            if (a.getState() == Achievement.STATE_HIDDEN) {
                update(a, Achievement.STATE_REVEALED, a.getCurrentSteps());
            }
            return Tasks.forResult(null);
        } catch (ApiException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Without forceReload this returns the list from the last load, marked stale after any change
     * since then, instead of fetching from the service.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (forceReload || cache == null) {
            cache = new ArrayList<>(PlayGames.achievements.values());
            cacheStale = false;
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(cache), cacheStale));
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
