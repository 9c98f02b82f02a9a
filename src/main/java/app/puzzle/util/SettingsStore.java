package app.puzzle.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's settings and flags, one SharedPreferences key per setting. Screens from several
 * versions name some settings differently; every name of one setting reads and writes the same
 * key. Writes use apply(), so they may come from any thread.
 */
public abstract class SettingsStore {
    private static final String PREFS = "settings";

    private static final String ADS_REMOVED = "ads_removed";
    private static final String REMOVE_ADS_PRICE = "remove_ads_price";
    private static final String SOUND = "sound";
    private static final String HAS_SEEN_HINT = "has_seen_hint";
    private static final String CONFIRM_WALLPAPER = "confirm_wallpaper";
    private static final String NOTIFICATIONS = "notifications";
    private static final String NOTIFICATION_PROMPT_SHOWN = "notification_prompt_shown";
    private static final String CROSS_PROMO_SHOWN = "cross_promo_shown";
    private static final String MILESTONE_SHOWN = "milestone_shown";
    private static final String FIRST_REMOVE_ADS_PROMPT_SHOWN = "first_remove_ads_prompt_shown";
    private static final String SECOND_REMOVE_ADS_PROMPT_SHOWN = "second_remove_ads_prompt_shown";
    private static final String FEATURE_UNLOCKED_SHOWN = "feature_unlocked_shown";
    private static final String SWIPE_HINT_SEEN = "swipe_hint_seen";
    private static final String PENDING_LEVEL = "pending_level";
    private static final String SAVED_HEART_COUNT = "saved_heart_count";
    private static final String MAX_PLAYED_LEVEL = "max_played_level";
    private static final String USER_PUZZLES_JSON = "user_puzzles_json";
    private static final String SUBMIT_ENABLED = "submit_enabled";
    private static final String UPDATE_VERSION = "update_version";
    private static final String LAST_SAVE_DATE = "last_save_date";
    private static final String SAVE_COUNT_TODAY = "save_count_today";
    private static final String BEST_COUNTDOWN_SCORE = "best_countdown_score";
    private static final String BEST_COUNTDOWN_TIME = "best_countdown_time";
    private static final String COUNTDOWN_STATE_LEVEL = "countdown_state_level";
    private static final String COUNTDOWN_STATE_TIME = "countdown_state_time";
    private static final String COUNTDOWN_STATE_BOARD = "countdown_state_board";
    private static final String HAS_STARTED_COUNTDOWN_MODE = "has_started_countdown_mode";
    private static final String LAST_FINISH_DAILY_CHALLENGE_ID = "last_finish_daily_challenge_id";
    private static final String LAST_FINISH_DAILY_CHALLENGE_TIME = "last_finish_daily_challenge_time";
    private static final String DAILY_PREVIEW_LEVEL_PROGRESS = "daily_preview_level_progress";
    private static final String LAST_FINISH_PREVIEW_LEVEL_TIME = "last_finish_preview_level_time";
    private static final String REWARD_WAITING_FOR_CLAIM = "reward_waiting_for_claim";
    private static final String HINT_COUNT = "hint_count";
    private static final String COIN_COUNT = "coin_count";
    private static final String BADGE_TIME = "badge_time";
    private static final String SHOP_GIFT_CLAIMED = "shop_gift_claimed";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // Remove ads bought. Off until billing reports the purchase.
    public static boolean isAdsRemoved(Context c) { return prefs(c).getBoolean(ADS_REMOVED, false); }
    public static void setAdsRemoved(Context c, boolean v) { putBoolean(c, ADS_REMOVED, v); }
    public static boolean isBoughtRemoveAd(Context c) { return isAdsRemoved(c); }
    public static void setBoughtRemoveAd(Context c, boolean v) { setAdsRemoved(c, v); }

    /**
     * The price text of the remove-ads product; empty when none is known.
     */
    public static String getRemoveAdsPrice(Context c) { return prefs(c).getString(REMOVE_ADS_PRICE, ""); }

    // Sound is on until the player turns it off.
    public static boolean isSound(Context c) { return prefs(c).getBoolean(SOUND, true); }
    public static boolean isSoundEnabled(Context c) { return isSound(c); }
    public static void setSound(Context c, boolean v) { putBoolean(c, SOUND, v); }

    // The first hint, preview or save behind a rewarded ad is given free once.
    public static boolean isHasSeenHint(Context c) { return prefs(c).getBoolean(HAS_SEEN_HINT, false); }
    public static void setHasSeenHint(Context c, boolean v) { putBoolean(c, HAS_SEEN_HINT, v); }
    public static boolean isAdOfferSeen(Context c) { return isHasSeenHint(c); }
    public static void setAdOfferSeen(Context c, boolean v) { setHasSeenHint(c, v); }

    // Setting a wallpaper asks first until the player ticks the box that stops it.
    public static boolean isConfirmWallpaper(Context c) { return prefs(c).getBoolean(CONFIRM_WALLPAPER, true); }
    public static void setConfirmWallpaper(Context c, boolean v) { putBoolean(c, CONFIRM_WALLPAPER, v); }

    // Notifications are off until the player or the system allows them.
    public static boolean isNotificationsEnabled(Context c) { return prefs(c).getBoolean(NOTIFICATIONS, false); }
    public static void setNotificationsEnabled(Context c, boolean v) { putBoolean(c, NOTIFICATIONS, v); }
    public static boolean isEnableNotificationLevel(Context c) { return isNotificationsEnabled(c); }
    public static void setEnableNotificationLevel(Context c, boolean v) { setNotificationsEnabled(c, v); }

    // One-time prompts and hints of the home screen.
    public static boolean isNotificationPromptShown(Context c) { return prefs(c).getBoolean(NOTIFICATION_PROMPT_SHOWN, false); }
    public static void setNotificationPromptShown(Context c, boolean v) { putBoolean(c, NOTIFICATION_PROMPT_SHOWN, v); }
    public static boolean isCrossPromoShown(Context c) { return prefs(c).getBoolean(CROSS_PROMO_SHOWN, false); }
    public static void setCrossPromoShown(Context c, boolean v) { putBoolean(c, CROSS_PROMO_SHOWN, v); }
    public static boolean isMilestoneShown(Context c) { return prefs(c).getBoolean(MILESTONE_SHOWN, false); }
    public static void setMilestoneShown(Context c, boolean v) { putBoolean(c, MILESTONE_SHOWN, v); }
    public static boolean isFirstRemoveAdsPromptShown(Context c) { return prefs(c).getBoolean(FIRST_REMOVE_ADS_PROMPT_SHOWN, false); }
    public static void setFirstRemoveAdsPromptShown(Context c, boolean v) { putBoolean(c, FIRST_REMOVE_ADS_PROMPT_SHOWN, v); }
    public static boolean isSecondRemoveAdsPromptShown(Context c) { return prefs(c).getBoolean(SECOND_REMOVE_ADS_PROMPT_SHOWN, false); }
    public static void setSecondRemoveAdsPromptShown(Context c, boolean v) { putBoolean(c, SECOND_REMOVE_ADS_PROMPT_SHOWN, v); }
    public static boolean isFeatureUnlockedShown(Context c) { return prefs(c).getBoolean(FEATURE_UNLOCKED_SHOWN, false); }
    public static void setFeatureUnlockedShown(Context c, boolean v) { putBoolean(c, FEATURE_UNLOCKED_SHOWN, v); }
    public static boolean isSwipeHintSeen(Context c) { return prefs(c).getBoolean(SWIPE_HINT_SEEN, false); }
    public static void setSwipeHintSeen(Context c, boolean v) { putBoolean(c, SWIPE_HINT_SEEN, v); }

    // A level to open on the next return to the home screen; -1 means none.
    public static int getPendingLevel(Context c) { return prefs(c).getInt(PENDING_LEVEL, -1); }
    public static void setPendingLevel(Context c, int v) { putInt(c, PENDING_LEVEL, v); }

    public static void setSavedHeartCount(Context c, int v) { putInt(c, SAVED_HEART_COUNT, v); }

    /**
     * Keeps the highest level played so far. Returns true only when level is above it, that is
     * when the stored value changed.
     */
    public static boolean updateMaxPlayedLevel(Context c, int level) {
        if (level <= prefs(c).getInt(MAX_PLAYED_LEVEL, 0)) {
            return false;
        }
        putInt(c, MAX_PLAYED_LEVEL, level);
        return true;
    }

    // The last shared-puzzle list from remote config; never null, empty when none was cached.
    public static String getUserPuzzlesJson(Context c) { return prefs(c).getString(USER_PUZZLES_JSON, ""); }
    public static void setUserPuzzlesJson(Context c, String v) { putString(c, USER_PUZZLES_JSON, v); }

    // Submitting creations is off until remote config turns it on.
    public static boolean isEnableSubmitCreation(Context c) { return prefs(c).getBoolean(SUBMIT_ENABLED, false); }
    public static void setSubmitEnabled(Context c, boolean v) { putBoolean(c, SUBMIT_ENABLED, v); }

    // The newest app version remote config announced; -1 means none, or already offered.
    public static int getUpdateVersion(Context c) { return prefs(c).getInt(UPDATE_VERSION, -1); }
    public static void setUpdateVersion(Context c, int v) { putInt(c, UPDATE_VERSION, v); }
    public static void setLatestVersion(Context c, int v) { setUpdateVersion(c, v); }

    // Creations submitted on the day stored as "dd-MM-yyyy".
    public static String getLastSaveDate(Context c) { return prefs(c).getString(LAST_SAVE_DATE, ""); }
    public static void setLastSaveDate(Context c, String v) { putString(c, LAST_SAVE_DATE, v); }
    public static int getSaveCountToday(Context c) { return prefs(c).getInt(SAVE_COUNT_TODAY, 0); }
    public static void setSaveCountToday(Context c, int v) { putInt(c, SAVE_COUNT_TODAY, v); }

    /**
     * The count kept by getSaveCountToday, or 0 when it belongs to an earlier day.
     */
    public static int getCreativeTodaySubmitCount(Context c) {
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        return today.equals(getLastSaveDate(c)) ? getSaveCountToday(c) : 0;
    }

    // Best countdown score and when it was made; a negative score means none yet. The home
    // screen's leaderboard best is the same score.
    public static float getBestCountdownScore(Context c) { return prefs(c).getFloat(BEST_COUNTDOWN_SCORE, -1f); }
    public static void setBestCountdownScore(Context c, float v) { prefs(c).edit().putFloat(BEST_COUNTDOWN_SCORE, v).apply(); }
    public static float getBestScore(Context c) { return getBestCountdownScore(c); }
    public static void setBestScore(Context c, float v) { setBestCountdownScore(c, v); }
    public static long getBestCountdownTime(Context c) { return prefs(c).getLong(BEST_COUNTDOWN_TIME, 0L); }
    public static void setBestCountdownTime(Context c, long v) { putLong(c, BEST_COUNTDOWN_TIME, v); }

    // A countdown run left unfinished; level and time -1 and an empty board mean none.
    public static int getCountdownStateLevel(Context c) { return prefs(c).getInt(COUNTDOWN_STATE_LEVEL, -1); }
    public static void setCountdownStateLevel(Context c, int v) { putInt(c, COUNTDOWN_STATE_LEVEL, v); }
    public static long getCountdownStateTime(Context c) { return prefs(c).getLong(COUNTDOWN_STATE_TIME, -1L); }
    public static void setCountdownStateTime(Context c, long v) { putLong(c, COUNTDOWN_STATE_TIME, v); }
    public static String getCountdownStateBoard(Context c) { return prefs(c).getString(COUNTDOWN_STATE_BOARD, ""); }
    public static void setCountdownStateBoard(Context c, String v) { putString(c, COUNTDOWN_STATE_BOARD, v); }
    public static boolean isHasStartedCountdownMode(Context c) { return prefs(c).getBoolean(HAS_STARTED_COUNTDOWN_MODE, false); }
    public static void setHasStartedCountdownMode(Context c, boolean v) { putBoolean(c, HAS_STARTED_COUNTDOWN_MODE, v); }

    // Daily challenge: the last solved level id (year * 10000 + month * 100 + level) and when it
    // was solved; 0 means none.
    public static int getLastFinishDailyChallengeId(Context c) { return prefs(c).getInt(LAST_FINISH_DAILY_CHALLENGE_ID, 0); }
    public static void setLastFinishDailyChallengeId(Context c, int v) { putInt(c, LAST_FINISH_DAILY_CHALLENGE_ID, v); }
    public static long getLastFinishDailyChallengeTime(Context c) { return prefs(c).getLong(LAST_FINISH_DAILY_CHALLENGE_TIME, 0L); }
    public static void setLastFinishDailyChallengeTime(Context c, long v) { putLong(c, LAST_FINISH_DAILY_CHALLENGE_TIME, v); }

    // Daily bonus: how many bonus levels are solved and when the last one was; 0 means none.
    public static int getDailyPreviewLevelProgress(Context c) { return prefs(c).getInt(DAILY_PREVIEW_LEVEL_PROGRESS, 0); }
    public static void setDailyPreviewLevelProgress(Context c, int v) { putInt(c, DAILY_PREVIEW_LEVEL_PROGRESS, v); }
    public static long getLastFinishPreviewLevelTime(Context c) { return prefs(c).getLong(LAST_FINISH_PREVIEW_LEVEL_TIME, 0L); }
    public static void setLastFinishPreviewLevelTime(Context c, long v) { putLong(c, LAST_FINISH_PREVIEW_LEVEL_TIME, v); }

    // The decor preset a solved daily level granted.
    public static int getRewardWaitingForClaim(Context c) { return prefs(c).getInt(REWARD_WAITING_FOR_CLAIM, -1); }
    public static void setRewardWaitingForClaim(Context c, int v) { putInt(c, REWARD_WAITING_FOR_CLAIM, v); }

    // The shop: hints and coins the player holds, when its daily badge was last shown (0: never),
    // and whether its one-time gift is claimed.
    public static int getHintCount(Context c) { return prefs(c).getInt(HINT_COUNT, 0); }
    public static void setHintCount(Context c, int v) { putInt(c, HINT_COUNT, v); }
    public static int getCoinCount(Context c) { return prefs(c).getInt(COIN_COUNT, 0); }
    public static void setCoinCount(Context c, int v) { putInt(c, COIN_COUNT, v); }
    public static long getBadgeTime(Context c) { return prefs(c).getLong(BADGE_TIME, 0L); }
    public static void setBadgeTime(Context c, long v) { putLong(c, BADGE_TIME, v); }
    public static boolean isShopGiftClaimed(Context c) { return prefs(c).getBoolean(SHOP_GIFT_CLAIMED, false); }
    public static void setShopGiftClaimed(Context c, boolean v) { putBoolean(c, SHOP_GIFT_CLAIMED, v); }
}
