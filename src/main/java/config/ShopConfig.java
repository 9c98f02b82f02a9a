package config;

import android.content.Context;

import app.puzzle.util.SettingsStore;

/**
 * What the shop screen offers.
 */
public abstract class ShopConfig {

    /**
     * The coins tab's badge marks the gift waiting there; it is gone once the gift is claimed.
     */
    public static boolean isBadgeEnabled(Context context) {
        return !SettingsStore.isShopGiftClaimed(context);
    }

    /**
     * Rewarded ads are watched by choice, so they are offered even when ads were removed.
     */
    public static boolean isRewardedAdsEnabled(Context context) {
        return true;
    }
}
