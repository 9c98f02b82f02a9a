package config;

/**
 * Heart thresholds of the home screen.
 */
public abstract class Unlocks {

    /**
     * From this many hearts the home screen shows its unlocked banner, and FeatureUnlockedDialog
     * once. It is the count at which the daily challenge page stops asking for more hearts
     * (GameUtils.getMinBoardSize()).
     */
    public static int getRequiredHearts() {
        return 15;
    }
}
