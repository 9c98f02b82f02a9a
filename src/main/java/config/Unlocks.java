package config;

import app.puzzle.util.GameUtils;

/**
 * Heart thresholds of the home screen.
 */
public abstract class Unlocks {

    /**
     * From this many hearts the home screen shows its unlocked banner, and FeatureUnlockedDialog
     * once: the count at which the daily challenge page stops asking for more hearts.
     */
    public static int getRequiredHearts() {
        return GameUtils.getDailyUnlockHearts();
    }
}
