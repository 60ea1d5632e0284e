// Stands in for Play Games Services v1 (play-services-games): com.google.android.gms.games.AchievementsClient. Progress
// is kept in memory per player and achievement id.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {

    private static final Set<String> unlocked = new HashSet<>();
    private static final Map<String, Integer> steps = new HashMap<>();

    private final String playerId;

    AchievementsClient(GoogleSignInAccount account) {
        this.playerId = account.getId();
    }

    public void unlock(String achievementId) {
        synchronized (unlocked) {
            unlocked.add(playerId + "/" + achievementId);
        }
    }

    /**
     * Adds steps without limit and never unlocks the achievement, unlike the real client, which
     * stops at the achievement's total steps and unlocks it there.
     */
    public void increment(String achievementId, int numSteps) {
        synchronized (unlocked) {
            String key = playerId + "/" + achievementId;
            Integer current = steps.get(key);
            steps.put(key, (current == null ? 0 : current) + numSteps);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .putExtra("com.google.android.gms.games.EXTRA_PLAYER_ID", playerId));
    }

    // ---- test hooks ----

    public static boolean isUnlocked(String playerId, String achievementId) {
        synchronized (unlocked) {
            return unlocked.contains(playerId + "/" + achievementId);
        }
    }

    public static int getSteps(String playerId, String achievementId) {
        synchronized (unlocked) {
            Integer current = steps.get(playerId + "/" + achievementId);
            return current == null ? 0 : current;
        }
    }

    public static void clearTestState() {
        synchronized (unlocked) {
            unlocked.clear();
            steps.clear();
        }
    }
}
