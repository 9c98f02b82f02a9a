/*
 * Runs the game's main menu screen: a five-page pager of level grid, level list, challenge,
 * creative and stats pages under a tab bar, fed by Room tables that are read on worker threads.
 * onCreate wires the views, consent, ads, the database and billing, then calls loadData, which
 * fills the shared lists, maps and heart count and refreshes the pages on the UI thread. Later
 * onStart calls and cloud syncs run loadData again, and each ordinary rerun shows at most one
 * dialog from its prompt chain. Play Games sign-in, leaderboard scores, remote-config user
 * puzzles, notification permission, purchases and wallpaper setting all hang off this activity
 * through callbacks.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import billing.BillingManager;

import config.Unlocks;

import app.levels.db.ChallengeDao;
import app.levels.db.Challenge;
import app.levels.db.CreativeDao;
import app.levels.db.Creative;
import app.levels.db.LevelDao;
import app.levels.db.Level;
import app.levels.db.AppMigrations;
import app.levels.db.UserLevel;
import app.levels.db.UserLevelDao;

import app.dialog.PromoDialog;
import app.dialog.FeatureUnlockedDialog;
import app.dialog.MenuDialog;
import app.dialog.RateAppDialog;
import app.dialog.ToggleChoiceDialog;
import app.dialog.RatePromptDialog;

import app.ui.fragment.DailyChallengeFragment;
import app.ui.fragment.CreativeFragment;
import app.ui.fragment.LevelGridFragment;
import app.ui.fragment.LevelListFragment;
import app.ui.fragment.StatsFragment;

import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.room.Room;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.calvofen.puzzle.i.love.hue.blendoku.game.creative.UserPuzzle;
import com.calvofen.puzzle.i.love.hue.blendoku.game.database.AppDatabase;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.onesignal.OneSignal;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity
        extends FragmentActivity {

    // Pages
    StatsFragment statsFragment;
    /**
     * Null until the first pass of loadData builds it on the UI thread, which is why the button,
     * tab and back handlers check it first.
     */
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * All five page fragments are created together in the first pass of loadData, and a null
     * levelGridFragment is the test that marks that pass.
     */
    LevelGridFragment levelGridFragment;
    DailyChallengeFragment challengeFragment;
    CreativeFragment creativeFragment;
    LevelListFragment levelListFragment;

    // Tab bar
    ImageView levelGridTab;
    ImageView levelListTab;
    ImageView challengeTab;
    ImageView creativeTab;
    ImageView statsTab;
    /**
     * Hidden on the last page (4), just as previousButton is hidden on the first (0).
     */
    ImageView nextButton;
    ImageView previousButton;
    /**
     * Shown once heartCount reaches the swipe-hint threshold while the hint is still unseen;
     * leaving page 0 marks the hint as seen and hides it.
     */
    ImageView swipeHint;
    TextView pageTitle;
    TextView pageSubtitle;
    /**
     * Visible only while heartCount is at least Unlocks.getRequiredHearts().
     */
    RelativeLayout unlockedLayout;
    /**
     * Visible only with at least 10 hearts and with ads not removed.
     */
    ImageView removeAdsButton;
    TextView heartCountText;
    /**
     * Hidden by the first load once heartCount is above 3.
     */
    TextView tutorialText;

    // Database
    private AppDatabase database;
    private LevelDao levelDao;
    private ChallengeDao challengeDao;
    private CreativeDao creativeDao;
    /**
     * Obtained from userLevelDao; its rows feed userPuzzleMap.
     */
    private UserLevelDao playedPuzzleDao;

    /**
     * Rows of the creative table, read again after each insert or delete.
     */
    public List creativeList;
    /**
     * Maps each level index to its move count and is built from levelList by loadData; put
     * replaces the value of an index that is already present.
     */
    public Map levelMap = new HashMap<>();
    public List levelList;
    /**
     * Maps each challenge index to its move count, built from historyList.
     */
    public Map challengeMap = new HashMap<>();
    public List historyList;
    /**
     * Maps each played user-puzzle id to its move count; any id found here is left out of
     * newUserPuzzles.
     */
    public Map userPuzzleMap = new HashMap<>();
    public List userLevels;
    /**
     * Parsed from remote config or from its cached JSON, and replaced by a new list on each parse.
     */
    public ArrayList<UserPuzzle> userPuzzles;
    /**
     * The part of userPuzzles whose ids are not in userPuzzleMap, rebuilt by filterNewUserPuzzles.
     */
    public ArrayList<UserPuzzle> newUserPuzzles;

    /**
     * A fifth of the shorter screen side in pixels, set in onCreate; for example, a 1080 by 2340
     * display gives 1080 / 5 = 216.
     */
    public int tileSize;

    /**
     * Becomes true at the end of the first UI pass of loadData; it gates the remote-config fetch,
     * reloads in onStart, syncWithCloud and the cloud progress sync.
     */
    public boolean dataLoaded;

    /**
     * The number of rows in the level table, counted again by every loadData; the thresholds for
     * dialogs, unlocks and buttons compare against it.
     */
    public int heartCount;

    public Toast toast;

    public Typeface typeface;

    BillingManager billingManager;

    // ----------------- Ads -----------------
    boolean adsRemoved = false;
    /**
     * Flipped by the first call to initializeAds, so that the consent callback and the direct
     * check in onCreate start the ads SDK only once between them.
     */
    private final AtomicBoolean adsInitStarted = new AtomicBoolean(false);

    private ConsentInformation consentInfo;
    private FirebaseAnalytics analytics;

    // Cloud save / sign-in
    GamesSignInClient cloudClient = null;
    /**
     * Set when creating the sign-in client threw; an ordinary loadData then retries
     * checkWithCloudAtStart instead of submitting the score and pushing progress.
     */
    boolean cloudCheckFailed = false;
    public boolean cloudSignedIn = false;
    /**
     * Makes the progress sync in checkWithCloudAtStart run once per activity instance.
     */
    private boolean cloudSynced = false;
    /**
     * Set by syncWithCloud before it calls loadData, so that run takes the refresh-only branch;
     * that branch clears it again.
     */
    private boolean needsSync = false;

    LeaderboardsClient leaderboardsClient = null;

    /**
     * Used to start the leaderboards screen; its result is ignored.
     */
    ActivityResultLauncher<Intent> signInLauncher;
    ActivityResultLauncher<String> notificationPermissionLauncher;

    /**
     * Works in two passes. With no client yet, it creates one and asks asynchronously whether the
     * player is authenticated; on success it sets cloudSignedIn, calls itself again to take the
     * second pass, and loads the cloud best score. The second pass syncs and pushes progress once,
     * and only when the player is signed in and the data are loaded; if the data are not loaded
     * yet, the call at the end of the first UI pass of loadData reaches it later. A thrown
     * exception clears the client and sets cloudCheckFailed.
     */
    private void checkWithCloudAtStart() {
        GameUtils.logDebug("checkWithCloudAtStart");
        if (cloudClient == null) {
            try {
                (cloudClient = PlayGames.getGamesSignInClient(this)).isAuthenticated().addOnCompleteListener(task -> {
                    // Cleared on every completion, successful or not, because the client now
                    // exists.
                    cloudCheckFailed = false;
                    if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                        cloudSignedIn = true;
                        checkWithCloudAtStart();
                        syncBestScoreFromCloud();
                        return;
                    }
                    cloudSignedIn = false;
                });
                return;
            } catch (Exception e) {
                // Leaving cloudClient null lets a later call start again from the first pass.
                cloudClient = null;
                cloudCheckFailed = true;
                return;
            }
        }
        if (!cloudSynced && cloudSignedIn && dataLoaded) {
            cloudSynced = true;
            GameUtils.logDebug("checkWithCloudAtStart syncWithCloud");
            GameUtils.syncProgressWithCloud(this, false);
            GameUtils.pushProgressAsync(this);
        }
    }

    /**
     * Needs leaderboardsClient to be set, which syncBestScoreFromCloud does just before calling
     * this. The string resource names the leaderboard, and the two numbers are passed to the Play
     * Games query as they stand.
     */
    private Task loadPlayerScore() {
        return leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(2131689640), 2, 0);
    }

    /**
     * getAndSet returns the old value, so only the first caller goes on. The SDK is initialized
     * off the main thread, and its completion status is ignored.
     */
    private void initializeAds() {
        if (adsInitStarted.getAndSet(true)) {
            return;
        }
        new Thread(() -> {
            MobileAds.initialize(this, status -> {});
        }).start();
    }

    // Keeps only the user puzzles that have not been played yet. The worker thread of loadData
    // calls this while the remote config callbacks may replace userPuzzles on the main thread, so
    // the list is read once and the new list is published only when it is complete.
    private void filterNewUserPuzzles() {
        ArrayList<UserPuzzle> puzzles = userPuzzles;
        ArrayList<UserPuzzle> newPuzzles = new ArrayList<>();
        for (int i = 0; i < puzzles.size(); i++) {
            // An id counts as played when userPuzzleMap has it as a key, whatever its move count.
            if (!userPuzzleMap.containsKey(puzzles.get(i).getId())) {
                newPuzzles.add(puzzles.get(i));
            }
        }
        newUserPuzzles = newPuzzles;
    }

    /**
     * Creates the leaderboards client and raises the locally stored best score to the cloud score
     * when the cloud value is higher; a lower cloud score never lowers the local one. Any
     * exception while reading the score is ignored.
     */
    private void syncBestScoreFromCloud() {
        leaderboardsClient = PlayGames.getLeaderboardsClient(this);
        loadPlayerScore().addOnSuccessListener(new OnSuccessListener() {
            // onSuccess delegates here with the result cast to AnnotatedData.
            public void onScoreLoaded(AnnotatedData data) {
                try {
                    // Scores travel as hundredths: the long raw score is cut to int, divided by
                    // 100.0 and narrowed to float, so a raw score of 1234 becomes 12.34.
                    float cloudBest = (float) ((int) ((LeaderboardScore) data.get()).getRawScore() / 100.0);
                    float localBest = SettingsStore.getBestScore(MainActivity.this);
                    if (cloudBest > localBest) {
                        GameUtils.logDebug("change local best from " + localBest + " to " + cloudBest);
                        SettingsStore.setBestScore(MainActivity.this, cloudBest);
                    }
                } catch (Exception e) {}
            }

            @Override
            public void onSuccess(Object result) {
                onScoreLoaded((AnnotatedData) result);
            }
        });
    }

    /**
     * Skipped until sign-in has set leaderboardsClient. A best score of zero or less is not sent,
     * and exceptions are ignored.
     */
    private void submitBestScore() {
        if (leaderboardsClient != null && cloudSignedIn) {
            try {
                float best = SettingsStore.getBestScore(this);
                if (best > 0.0F) {
                    // Rounds to two decimals through a string formatted with Locale.US, so the
                    // decimal point is a dot that Float.parseFloat accepts whatever the device
                    // locale. The result is then scaled to hundredths: a best of 12.5 becomes
                    // "12.50", then 12.5, then 1250.
                    int score = (int) (Float.parseFloat(String.format(Locale.US, "%.2f", Float.valueOf(best))) * 100.0F);
                    leaderboardsClient.submitScore(getString(2131689640), score);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Reloads every table and rebuilds the derived maps. It runs on a worker thread because Room
     * refuses queries on the main thread by default. All view work is posted back with
     * runOnUiThread. The first branch runs once and builds the pager. needsSync marks a reload
     * triggered by syncWithCloud. The last branch is the ordinary reload after returning to this
     * screen.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each DAO read runs here, off the main thread, and each list replaces the old one
                // whole.
                levelList = levelDao.getAll();
                historyList = challengeDao.getAll();
                // The heart count equals the number of level rows just read.
                heartCount = levelList.size();
                creativeList = creativeDao.getAll();
                userLevels = playedPuzzleDao.getAll();
                // levelGridFragment is null only on the first run, so this branch builds the five
                // pages once.
                if (levelGridFragment == null) {
                    levelGridFragment = new LevelGridFragment();
                    levelListFragment = new LevelListFragment();
                    challengeFragment = new DailyChallengeFragment();
                    creativeFragment = new CreativeFragment();
                    statsFragment = new StatsFragment();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pager = findViewById(2131231187);
                            // All view work for the new pager runs inside this runnable on the UI
                            // thread.
                            pagerAdapter = new PagesAdapter(getSupportFragmentManager());
                            pager.setAdapter(pagerAdapter);
                            // A limit of 5 with 5 pages keeps every page alive while another one
                            // is shown.
                            pager.setOffscreenPageLimit(5);
                            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float offset, int offsetPixels) {}

                                @Override
                                public void onPageScrollStateChanged(int state) {}

                                @Override
                                public void onPageSelected(int position) {
                                    // Page order is 0 grid, 1 list, 2 challenge, 3 creative, 4
                                    // stats, matching PagesAdapter.getItem. Changing one without
                                    // the other puts the wrong tab highlight and title on a page.
                                    if (position == 0) {
                                        levelGridTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034224));
                                        levelListTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        challengeTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        creativeTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        statsTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        nextButton.setVisibility(View.VISIBLE);
                                        previousButton.setVisibility(View.INVISIBLE);
                                    } else if (position == 1) {
                                        levelGridTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        levelListTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034224));
                                        challengeTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        creativeTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        statsTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        nextButton.setVisibility(View.VISIBLE);
                                        previousButton.setVisibility(View.VISIBLE);
                                    } else if (position == 2) {
                                        levelGridTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        levelListTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        challengeTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034224));
                                        creativeTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        statsTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        nextButton.setVisibility(View.VISIBLE);
                                        previousButton.setVisibility(View.VISIBLE);
                                    } else if (position == 3) {
                                        levelGridTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        levelListTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        challengeTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        creativeTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034224));
                                        statsTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        nextButton.setVisibility(View.VISIBLE);
                                        previousButton.setVisibility(View.VISIBLE);
                                    } else if (position == 4) {
                                        levelGridTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        levelListTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        challengeTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        creativeTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034223));
                                        statsTab.setColorFilter(GameUtils.getColorCompat(MainActivity.this, 2131034224));
                                        nextButton.setVisibility(View.INVISIBLE);
                                        previousButton.setVisibility(View.VISIBLE);
                                    }
                                    if (position == 0) {
                                        pageTitle.setText(getResources().getString(2131689601));
                                        pageSubtitle.setText(getResources().getString(2131689596));
                                    } else if (position == 1) {
                                        pageTitle.setText(getResources().getString(2131689602));
                                        pageSubtitle.setText(getResources().getString(2131689597));
                                    } else if (position == 4) {
                                        pageTitle.setText(getResources().getString(2131689600));
                                        pageSubtitle.setText(getResources().getString(2131689595));
                                    } else if (position == 2) {
                                        pageTitle.setText(getResources().getString(2131689603));
                                        pageSubtitle.setText(getResources().getString(2131689598));
                                    } else if (position == 3) {
                                        pageTitle.setText(getResources().getString(2131689604));
                                        pageSubtitle.setText(getResources().getString(2131689599));
                                    }
                                    // Leaving page 0 records the swipe hint as seen, if it was not
                                    // already, and hides the hint if it is visible.
                                    if (position != 0) {
                                        if (!SettingsStore.isSwipeHintSeen(MainActivity.this)) {
                                            SettingsStore.setSwipeHintSeen(MainActivity.this, true);
                                        }
                                        if (swipeHint.getVisibility() == View.VISIBLE) {
                                            swipeHint.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                            // The tab colors and arrow visibility that match page 0 were already
                            // set in onCreate.
                            pager.setCurrentItem(0);
                            // Runs only on the first load: with more than 3 hearts the tutorial
                            // text is hidden.
                            if (heartCount > 3) {
                                tutorialText.setVisibility(View.GONE);
                            }
                        }
                    });
                } else if (needsSync) {
                    needsSync = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                levelGridFragment.updateGrid();
                                levelListFragment.updateList();
                                challengeFragment.refreshState();
                                creativeFragment.refreshContent();
                                statsFragment.refreshData();
                            } catch (Exception e) {}
                        }
                    });
                    // Runs on the worker thread after the refresh has been posted.
                    SettingsStore.setSavedHeartCount(MainActivity.this, heartCount);
                    submitBestScore();
                } else {
                    // The ordinary reload refreshes the pages, then works through the prompt chain
                    // in this order: a pending level, the notification choice, the promo, the
                    // rating dialog and the two menu prompts. Each item that fires is marked as
                    // shown and returns, so the next item waits for a later reload.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                levelGridFragment.updateGrid();
                                levelListFragment.updateList();
                                challengeFragment.refreshState();
                                creativeFragment.refreshContent();
                                statsFragment.refreshData();
                                // Any value below 0 means there is no pending level. The value is
                                // reset to -1 before the level opens, so it fires only once.
                                int pendingLevel = SettingsStore.getPendingLevel(MainActivity.this);
                                if (pendingLevel >= 0) {
                                    SettingsStore.setPendingLevel(MainActivity.this, -1);
                                    levelListFragment.openLevel(pendingLevel);
                                    return;
                                }
                                // Offered once, and only while notifications are not already
                                // enabled in settings.
                                if (heartCount >= GameUtils.getNotificationPromptHearts()
                                        && !SettingsStore.isNotificationPromptShown(MainActivity.this)
                                        && !SettingsStore.isNotificationsEnabled(MainActivity.this)) {
                                    SettingsStore.setNotificationPromptShown(MainActivity.this, true);
                                    new ToggleChoiceDialog(MainActivity.this).show();
                                    return;
                                }
                                // Marked as shown even when the promo is skipped because the
                                // package is installed, so this check is made only once.
                                if (heartCount >= GameUtils.getCrossPromoHearts()
                                        && !SettingsStore.isCrossPromoShown(MainActivity.this)) {
                                    boolean installed = false;
                                    // Only the package name is compared.
                                    for (ApplicationInfo info : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
                                        // The loop scans every installed app, and keeps going
                                        // after a match.
                                        if (info.packageName.equals("game.color.gallery.hue.puzzle.games")) {
                                            installed = true;
                                        }
                                    }
                                    if (!installed) {
                                        new PromoDialog(MainActivity.this).show();
                                    }
                                    SettingsStore.setCrossPromoShown(MainActivity.this, true);
                                    return;
                                }
                                if (heartCount >= GameUtils.getMilestoneHearts()
                                        && !SettingsStore.isMilestoneShown(MainActivity.this)) {
                                    new RateAppDialog(MainActivity.this).show();
                                    SettingsStore.setMilestoneShown(MainActivity.this, true);
                                    return;
                                }
                                // This prompt needs the heart count to equal its threshold
                                // exactly, while the second prompt needs at least its threshold.
                                // For example, with a threshold of 20, reloads that see 19 and
                                // then 21 never show this one.
                                if (!adsRemoved && heartCount == GameUtils.getFirstRemoveAdsPromptHearts()
                                        && !SettingsStore.isFirstRemoveAdsPromptShown(MainActivity.this)) {
                                    new MenuDialog(MainActivity.this).show();
                                    SettingsStore.setFirstRemoveAdsPromptShown(MainActivity.this, true);
                                    return;
                                }
                                if (!adsRemoved && heartCount >= GameUtils.getSecondRemoveAdsPromptHearts()
                                        && !SettingsStore.isSecondRemoveAdsPromptShown(MainActivity.this)) {
                                    new MenuDialog(MainActivity.this).show();
                                    SettingsStore.setSecondRemoveAdsPromptShown(MainActivity.this, true);
                                }
                            } catch (Exception e) {}
                        }
                    });
                    // After a failed client check, the whole check is retried; otherwise the score
                    // is submitted and progress is synced and pushed from this worker thread.
                    if (cloudCheckFailed) {
                        checkWithCloudAtStart();
                    } else {
                        submitBestScore();
                        GameUtils.syncProgressWithCloud(MainActivity.this, true);
                        GameUtils.pushProgressAsync(MainActivity.this);
                    }
                }
                // These loops run after the branch has posted its UI work, so that work may run
                // before or after the maps are updated.
                for (int i = 0; i < levelList.size(); i++) {
                    levelMap.put(((Level) levelList.get(i)).getLevelIndex(),
                            ((Level) levelList.get(i)).getMoveCount());
                }
                for (int i = 0; i < historyList.size(); i++) {
                    challengeMap.put(((Challenge) historyList.get(i)).getChallengeIndex(),
                            ((Challenge) historyList.get(i)).getMoveCount());
                }
                for (int i = 0; i < userLevels.size(); i++) {
                    userPuzzleMap.put(((UserLevel) userLevels.get(i)).getLevelId(),
                            ((UserLevel) userLevels.get(i)).getMoveCount());
                }
                // Recomputed against the new userPuzzleMap using whatever userPuzzles holds now;
                // the first run sees the empty list from onCreate.
                filterNewUserPuzzles();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first load fetches remote config, 1500 ms after this runnable
                        // runs.
                        if (!dataLoaded) {
                            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    remoteConfig.fetchAndActivate().addOnCompleteListener(MainActivity.this, new OnCompleteListener() {
                                        @Override
                                        public void onComplete(Task task) {
                                            // A fresh list each time; the parsed puzzles go into
                                            // it, and filterNewUserPuzzles reads it afterwards.
                                            userPuzzles = new ArrayList<>();
                                            if (task.isSuccessful()) {
                                                try {
                                                    String json = FirebaseRemoteConfig.getInstance()
                                                            .getString("user_puzzles");
                                                    JSONArray jsonArray = new JSONObject(json).getJSONArray("puzzles");
                                                    // Each entry needs at least ten space-separated
                                                    // fields, with fields 2 to 4 as integers. A shorter
                                                    // entry or a bad number throws, which is recorded
                                                    // and stops the parsing, keeping the puzzles added
                                                    // so far. For example, a name field of
                                                    // Red#####SPACE#####Sky gives Red Sky.
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        // Fields are separated by spaces; spaces in the name use a placeholder
                                                        String[] fields = jsonArray.getString(i).split(" ");
                                                        String name = fields[1].replace("#####SPACE#####", " ");
                                                        UserPuzzle puzzle = new UserPuzzle(fields[0], name,
                                                                Integer.parseInt(fields[2]), Integer.parseInt(fields[3]),
                                                                Integer.parseInt(fields[4]), fields[5], fields[6],
                                                                fields[7], fields[8], fields[9]);
                                                        userPuzzles.add(puzzle);
                                                    }
                                                    // The fetched JSON is cached only after every entry
                                                    // has parsed, for use when a later fetch fails.
                                                    SettingsStore.setUserPuzzlesJson(MainActivity.this, json);
                                                    boolean enableSubmit = FirebaseRemoteConfig.getInstance()
                                                            .getBoolean("enable_submit");
                                                    SettingsStore.setSubmitEnabled(MainActivity.this, enableSubmit);
                                                    // The stored update version is only raised here,
                                                    // never lowered; checkForUpdate reads it at the next
                                                    // onCreate.
                                                    Long updateVersion = FirebaseRemoteConfig.getInstance()
                                                            .getLong("update_version");
                                                    int knownVersion = SettingsStore.getUpdateVersion(MainActivity.this);
                                                    if (updateVersion.intValue() > knownVersion) {
                                                        SettingsStore.setUpdateVersion(MainActivity.this,
                                                                updateVersion.intValue());
                                                    }
                                                } catch (Exception e) {
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            } else {
                                                // When the fetch is not successful, the cached JSON
                                                // is parsed instead, and an empty cache leaves
                                                // userPuzzles empty.
                                                String json = SettingsStore.getUserPuzzlesJson(MainActivity.this);
                                                if (json.length() > 0) {
                                                    try {
                                                        JSONArray jsonArray = new JSONObject(json).getJSONArray("puzzles");
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            String[] fields = jsonArray.getString(i).split(" ");
                                                            String name = fields[1].replace("#####SPACE#####", " ");
                                                            UserPuzzle puzzle = new UserPuzzle(fields[0], name,
                                                                    Integer.parseInt(fields[2]),
                                                                    Integer.parseInt(fields[3]),
                                                                    Integer.parseInt(fields[4]), fields[5], fields[6],
                                                                    fields[7], fields[8], fields[9]);
                                                            userPuzzles.add(puzzle);
                                                        }
                                                        // Writes back the same cached JSON.
                                                        SettingsStore.setUserPuzzlesJson(MainActivity.this, json);
                                                    } catch (Exception e) {
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                    }
                                                }
                                            }
                                            // Runs for both outcomes, before the creative page is
                                            // refreshed.
                                            filterNewUserPuzzles();
                                            // The completion listener is bound to this activity,
                                            // so it already runs on the main thread, and
                                            // runOnUiThread runs the refresh at once.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        creativeFragment.refreshContent();
                                                    } catch (Exception e) {
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                    }
                                                }
                                            });
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception error) {
                                            // Falls back to the cached JSON on failure. The list is
                                            // replaced, as the completion listener above, which also
                                            // runs on failure, has filled it from the cache too.
                                            userPuzzles = new ArrayList<>();
                                            String json = SettingsStore.getUserPuzzlesJson(MainActivity.this);
                                            if (json.length() > 0) {
                                                try {
                                                    JSONArray jsonArray = new JSONObject(json).getJSONArray("puzzles");
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        String[] fields = jsonArray.getString(i).split(" ");
                                                        String name = fields[1].replace("#####SPACE#####", " ");
                                                        UserPuzzle puzzle = new UserPuzzle(fields[0], name,
                                                                Integer.parseInt(fields[2]), Integer.parseInt(fields[3]),
                                                                Integer.parseInt(fields[4]), fields[5], fields[6],
                                                                fields[7], fields[8], fields[9]);
                                                        userPuzzles.add(puzzle);
                                                    }
                                                    SettingsStore.setUserPuzzlesJson(MainActivity.this, json);
                                                } catch (Exception e) {
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                                // In this path, the filter and the refresh run only
                                                // when the cache is not empty.
                                                filterNewUserPuzzles();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            creativeFragment.refreshContent();
                                                        } catch (Exception e) {
                                                            FirebaseCrashlytics.getInstance().recordException(e);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }, 1500L);
                        }
                        // The heart count and the unlock, hint and button states are refreshed on
                        // every load, whether it is the first one or not.
                        heartCountText.setText("" + heartCount);
                        // FeatureUnlockedDialog shows only once, on the first load that meets the
                        // unlock threshold.
                        if (heartCount >= Unlocks.getRequiredHearts()) {
                            unlockedLayout.setVisibility(View.VISIBLE);
                            if (!SettingsStore.isFeatureUnlockedShown(MainActivity.this)) {
                                new FeatureUnlockedDialog(MainActivity.this).show();
                                SettingsStore.setFeatureUnlockedShown(MainActivity.this, true);
                            }
                        } else {
                            unlockedLayout.setVisibility(View.GONE);
                        }
                        if (heartCount >= GameUtils.getSwipeHintHearts()
                                && !SettingsStore.isSwipeHintSeen(MainActivity.this)) {
                            swipeHint.setVisibility(View.VISIBLE);
                        }
                        // For example, 9 hearts hide the button, while 10 hearts show it unless
                        // ads were removed.
                        if (heartCount >= 10) {
                            if (adsRemoved) {
                                removeAdsButton.setVisibility(View.GONE);
                            } else {
                                removeAdsButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            removeAdsButton.setVisibility(View.GONE);
                        }
                        // Set before checkWithCloudAtStart, so its sync pass can run when the
                        // player is already signed in.
                        dataLoaded = true;
                        checkWithCloudAtStart();
                    }
                });
                // The heart tag is sent only with a device state and a user id. Any
                // failure is recorded, not rethrown.
                try {
                    if (OneSignal.getDeviceState() != null && OneSignal.getDeviceState().getUserId() != null) {
                        JSONObject tags = new JSONObject();
                        try {
                            tags.put("heart", heartCount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OneSignal.sendTags(tags);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }).start();
    }

    /**
     * Shows the rate prompt when the stored update version, which the remote-config fetch raises,
     * is above 151; -1 never qualifies. It runs once from onCreate, so a version stored during
     * this session takes effect on the next launch.
     */
    void checkForUpdate() {
        int updateVersion = SettingsStore.getUpdateVersion(this);
        if (updateVersion != -1 && updateVersion > 151) {
            new RatePromptDialog(this).show();
        }
    }

    public void createNotificationChannels(boolean enabled) {
        // Channels exist only from API 26. Creating a channel whose ID already exists does not
        // duplicate it, so calling this on every onStart is harmless.
        if (enabled && Build.VERSION.SDK_INT >= 26) {
            ArrayList<NotificationChannel> channels = new ArrayList<>();
            channels.add(new NotificationChannel("color_puzzle_new_levels", "New Levels", NotificationManager.IMPORTANCE_DEFAULT));
            getSystemService(NotificationManager.class).createNotificationChannels(channels);
        }
    }

    /**
     * Skipped entirely when creativeDao is null. The list is re-read after deleting so
     * creativeList matches the table.
     */
    public void updateUserPuzzle(Creative puzzle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (creativeDao != null) {
                    creativeDao.delete(puzzle);
                    creativeList = creativeDao.getAll();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Exceptions from the refresh are ignored, including a null
                                // creativeFragment before the first load has built it.
                                creativeFragment.refreshContent();
                            } catch (Exception e) {}
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Starts GameActivity with the level, the move and the current heart count as extras, then
     * updates the OneSignal max_played_level tag. The tag holds the level plus one, so level 4 is
     * sent as 5, and it is sent only when SettingsStore.updateMaxPlayedLevel returns true. Tag
     * errors are recorded, never rethrown, and do not affect the game that was started.
     */
    public void startGame(int level, int move) {
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("move", move);
        intent.putExtra("heart", heartCount);
        startActivity(intent);
        try {
            if (OneSignal.getDeviceState() != null && OneSignal.getDeviceState().getUserId() != null) {
                int playedLevel = level + 1;
                if (SettingsStore.updateMaxPlayedLevel(this, playedLevel)) {
                    JSONObject tags = new JSONObject();
                    try {
                        tags.put("max_played_level", playedLevel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    OneSignal.sendTags(tags);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Below API 33 notifications need no runtime permission, so the user is sent to this app's
     * system settings page, with an explanation dialog first when asked. Cancel, or a failure to
     * open settings, marks notifications as disabled. From API 33 the POST_NOTIFICATIONS request
     * goes through notificationPermissionLauncher, whose callback in onCreate handles a denial.
     */
    public void requestNotificationPermission(boolean showExplanation) {
        if (Build.VERSION.SDK_INT < 33) {
            if (showExplanation) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(2131689725)).setMessage(getResources().getString(2131689722))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                    Uri.parse("package:com.calvofen.puzzle.i.love.hue.blendoku.game")));
                        } catch (Exception e) {
                            SettingsStore.setNotificationsEnabled(MainActivity.this, false);
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsStore.setNotificationsEnabled(MainActivity.this, false);
                    }
                });
                builder.create().show();
                return;
            }
            try {
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:com.calvofen.puzzle.i.love.hue.blendoku.game")));
            } catch (Exception e) {
                SettingsStore.setNotificationsEnabled(this, false);
            }
            return;
        }
        // Null only when this is called before onCreate has registered it; nothing happens then.
        if (notificationPermissionLauncher != null) {
            notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }
    }

    /**
     * Signs in when needed and otherwise opens the leaderboards screen. Every failure path,
     * including a leaderboards client that is not ready yet, ends in the same try-again toast.
     * signIn does not open the screen, so a second call after signing in is needed to see it.
     */
    public void launchCloudSignIn() {
        if (!cloudSignedIn) {
            signIn();
            return;
        }
        if (leaderboardsClient != null) {
            try {
                leaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener() {
                    // onSuccess delegates here with the result cast to Intent.
                    public void launchLeaderboard(Intent intent) {
                        try {
                            signInLauncher.launch(intent);
                        } catch (Exception e) {
                            GameUtils.showToast(MainActivity.this, "Please try again later");
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        launchLeaderboard((Intent) result);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception error) {
                        GameUtils.showToast(MainActivity.this, "Please try again later");
                    }
                });
            } catch (Exception e) {
                GameUtils.showToast(this, "Please try again later");
            }
            return;
        }
        GameUtils.showToast(this, "Please try again later");
    }

    /**
     * Same as the first branch of launchCloudSignIn, without opening the leaderboards screen.
     */
    public void ensureCloudSignedIn() {
        if (!cloudSignedIn) {
            signIn();
        }
    }

    /**
     * A toast answers when ads are already removed, when there is no billing manager, or when its
     * connection state is below 0; otherwise the purchase flow for the remove_ads product starts.
     * The outcome arrives through PurchaseListener.
     */
    public void purchaseRemoveAds() {
        if (adsRemoved) {
            GameUtils.showToast(this, getResources().getString(2131689765));
            return;
        }
        if (billingManager != null && billingManager.getConnectionState() > -1) {
            billingManager.launchPurchaseFlow("remove_ads");
            return;
        }
        GameUtils.showToast(this, getResources().getString(2131689809));
    }

    /**
     * Shows a toast at once, then decodes and sets the wallpaper on a SetWallpaperThread, which
     * reports the outcome with another toast.
     */
    public void setWallpaper(int resId) {
        GameUtils.showToast(this, getResources().getString(2131689781));
        new SetWallpaperThread(this, resId).start();
    }

    /**
     * Does nothing until the first load has finished and the DAOs exist. The cloud rows are
     * inserted on a worker thread; needsSync then makes the following loadData refresh the pages,
     * store the heart count and submit the best score without any prompts. loadData starts its own
     * thread after the inserts return, so the reload sees the inserted rows.
     */
    public void syncWithCloud(List levels, List challenges) {
        if (database != null && levelDao != null && challengeDao != null && dataLoaded) {
            GameUtils.showToast(this, "Syncing... Please wait");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    levelDao.insertAll(levels);
                    challengeDao.insertAll(challenges);
                    // Must be set before loadData, which reads it and clears it.
                    needsSync = true;
                    loadData();
                }
            }).start();
        }
    }

    /**
     * Back first closes an open overlay on the creative page, then steps one page to the left;
     * only page 0 or a pager that does not exist yet leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (pager == null) {
            super.onBackPressed();
            return;
        }
        if (pager.getCurrentItem() == 3) {
            if (creativeFragment != null && creativeFragment.isOverlayVisible()) {
                creativeFragment.hideOverlay();
                return;
            }
        }
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
            return;
        }
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427363);
        // From API 35 the system bars are hidden and come back briefly on a swipe; failures are
        // ignored.
        if (Build.VERSION.SDK_INT >= 35) {
            try {
                WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                insetsController.hide(WindowInsetsCompat.Type.systemBars());
            } catch (Exception e) {}
        }
        // Empty lists, so any read before the first load finishes sees no rows.
        levelList = new ArrayList<>();
        historyList = new ArrayList<>();
        userPuzzles = new ArrayList<>();
        newUserPuzzles = new ArrayList<>();
        // Consent is requested first. Ads start either from the form callback or at once when
        // consentInfo.canRequestAds() is already true. initializeAds runs once even if both paths
        // call it.
        ConsentRequestParameters consentParams = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false).build();
        (consentInfo = UserMessagingPlatform.getConsentInformation(this)).requestConsentInfoUpdate(this, consentParams, () -> {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> {
                if (consentInfo.canRequestAds()) {
                    initializeAds();
                }
            });
        }, requestError -> {});
        // Consent gathered on an earlier launch may already allow ads, so ads start here without
        // waiting for the update callback.
        if (consentInfo.canRequestAds()) {
            initializeAds();
        }
        database = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "color-puzzle-database")
                .addMigrations(AppMigrations.MIGRATION_1_2, AppMigrations.MIGRATION_2_3, AppMigrations.MIGRATION_1_3, AppMigrations.MIGRATION_3_4).build();
        levelDao = database.levelDao();
        challengeDao = database.challengeDao();
        creativeDao = database.creativeDao();
        playedPuzzleDao = database.userLevelDao();
        typeface = GameUtils.loadTypeface(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        // Takes a fifth of the shorter side, so five tiles fit across the screen in either
        // orientation.
        if (heightPixels < widthPixels) {
            tileSize = heightPixels / 5;
        } else {
            tileSize = widthPixels / 5;
        }
        TextView titleText = findViewById(2131231480);
        tutorialText = findViewById(2131231477);
        heartCountText = findViewById(2131231431);
        ImageView heartIcon = findViewById(2131230985);
        ImageView menuButton = findViewById(2131231002);
        removeAdsButton = findViewById(2131231011);
        heartIcon.setColorFilter(GameUtils.getColorCompat(this, 2131034166));
        menuButton.setColorFilter(GameUtils.getColorCompat(this, 2131034166));
        removeAdsButton.setColorFilter(GameUtils.getColorCompat(this, 2131034166));
        titleText.setTypeface(typeface);
        tutorialText.setTypeface(typeface);
        heartCountText.setTypeface(typeface);
        if (Build.VERSION.SDK_INT >= 35) {
            try {
                RelativeLayout topBar = findViewById(2131231255);
                // Runs whenever insets are dispatched; returning CONSUMED stops them from reaching
                // child views.
                ViewCompat.setOnApplyWindowInsetsListener(topBar, (view, windowInsets) -> {
                    androidx.core.graphics.Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    // When insets.top is positive, the top bar's top margin becomes insets.top minus 8
                    // dp in pixels. Otherwise the margin is left as laid out.
                    if (insets.top > 0) {
                        int offset = GameUtils.dpToPx(this, 8);
                        ((RelativeLayout.LayoutParams) topBar.getLayoutParams()).setMargins(0, insets.top - offset, 0, 0);
                    }
                    return WindowInsetsCompat.CONSUMED;
                });
            } catch (Exception e) {}
        }
        levelGridTab = findViewById(2131230962);
        levelListTab = findViewById(2131230963);
        challengeTab = findViewById(2131230964);
        creativeTab = findViewById(2131230965);
        statsTab = findViewById(2131230966);
        nextButton = findViewById(2131231013);
        previousButton = findViewById(2131230995);
        swipeHint = findViewById(2131230948);
        pageTitle = findViewById(2131230882);
        pageSubtitle = findViewById(2131230881);
        pageTitle.setTypeface(typeface);
        pageSubtitle.setTypeface(typeface);
        // The initial state matches what onPageSelected sets for page 0: the grid tab highlighted,
        // next shown and previous hidden.
        levelGridTab.setColorFilter(GameUtils.getColorCompat(this, 2131034224));
        levelListTab.setColorFilter(GameUtils.getColorCompat(this, 2131034223));
        challengeTab.setColorFilter(GameUtils.getColorCompat(this, 2131034223));
        creativeTab.setColorFilter(GameUtils.getColorCompat(this, 2131034223));
        statsTab.setColorFilter(GameUtils.getColorCompat(this, 2131034223));
        nextButton.setColorFilter(GameUtils.getColorCompat(this, 2131034224));
        previousButton.setColorFilter(GameUtils.getColorCompat(this, 2131034224));
        nextButton.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.INVISIBLE);
        // Moves one page to the right with animation; on page 4, or before the pager exists,
        // nothing happens.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pager != null && pager.getCurrentItem() == 0) {
                    pager.setCurrentItem(1, true);
                    return;
                }
                if (pager != null && pager.getCurrentItem() == 1) {
                    pager.setCurrentItem(2, true);
                    return;
                }
                if (pager != null && pager.getCurrentItem() == 2) {
                    pager.setCurrentItem(3, true);
                    return;
                }
                if (pager != null && pager.getCurrentItem() == 3) {
                    pager.setCurrentItem(4, true);
                }
            }
        });
        // Mirror of nextButton: moves one page to the left, and does nothing on page 0.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pager != null && pager.getCurrentItem() == 1) {
                    pager.setCurrentItem(0, true);
                    return;
                }
                if (pager != null && pager.getCurrentItem() == 2) {
                    pager.setCurrentItem(1, true);
                    return;
                }
                if (pager != null && pager.getCurrentItem() == 3) {
                    pager.setCurrentItem(2, true);
                    return;
                }
                if (pager != null && pager.getCurrentItem() == 4) {
                    pager.setCurrentItem(3, true);
                }
            }
        });
        // Each tab moves the pager to its page.
        ImageView[] tabs = {levelGridTab, levelListTab, challengeTab, creativeTab, statsTab};
        for (int i = 0; i < tabs.length; i++) {
            // A copy of i for each iteration, because the lambda can capture only effectively
            // final locals.
            int page = i;
            tabs[i].setOnClickListener(view -> {
                if (pager != null) {
                    pager.setCurrentItem(page, true);
                }
            });
        }
        unlockedLayout = findViewById(2131231247);
        ((TextView) findViewById(2131231449)).setTypeface(typeface);
        // Reset before loadData, so its first run takes the first-load path and starts the
        // remote-config fetch.
        heartCount = 0;
        dataLoaded = false;
        loadData();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MenuDialog(MainActivity.this).show();
            }
        });
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseRemoveAds();
            }
        });
        // Created after loadData has started; purchases reported to the listener update adsRemoved
        // and its stored copy.
        billingManager = new BillingManager(this, new PurchaseListener());
        // The stored flag stands in for adsRemoved until the billing client reports purchases.
        adsRemoved = SettingsStore.isAdsRemoved(this);
        checkForUpdate();
        analytics = FirebaseAnalytics.getInstance(this);
        // Launchers must be registered before the activity is started, which is why both are
        // registered here in onCreate.
        signInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {});
        notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> {
                    // A denial marks notifications as disabled; the explanation toast appears only
                    // when shouldShowRequestPermissionRationale returns false.
                    if (!granted) {
                        if (Build.VERSION.SDK_INT >= 23
                                && !shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                            GameUtils.showToast(this, getResources().getString(2131689722));
                        }
                        SettingsStore.setNotificationsEnabled(this, false);
                    }
                });
    }

    /**
     * Closes the database and ends the billing connection; a failure to close is ignored.
     */
    @Override
    protected void onDestroy() {
        try {
            database.close();
        } catch (Exception e) {}
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * Queries purchases again on each resume, but only when the billing manager reports connection
     * state 0, so a purchase completed elsewhere still updates adsRemoved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (billingManager != null && billingManager.getConnectionState() == 0) {
            billingManager.queryPurchases();
        }
    }

    /**
     * Reloads on every start after the first load has completed; the start right after onCreate is
     * skipped because dataLoaded is still false then. The notification setting follows the system:
     * it is disabled when the system blocks notifications, and below API 33 it is turned on once,
     * the first time the system allows them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (database != null && levelDao != null && dataLoaded) {
            loadData();
        }
        // The channel is created only when the system allows this app's notifications.
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        createNotificationChannels(enabled);
        if (!enabled) {
            SettingsStore.setNotificationsEnabled(this, false);
            return;
        }
        // Setting the prompt-shown flag here also keeps the notification choice dialog in loadData
        // from being offered on these versions after this has run.
        if (Build.VERSION.SDK_INT < 33 && !SettingsStore.isNotificationPromptShown(this)) {
            SettingsStore.setNotificationsEnabled(this, true);
            SettingsStore.setNotificationPromptShown(this, true);
        }
    }

    /**
     * Inserts the puzzle on a worker thread, reads the creative table again, refreshes the page
     * with a toast and updates the daily save counter.
     */
    public void addUserPuzzle(Creative puzzle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                creativeDao.insertAndReturnId(puzzle);
                creativeList = creativeDao.getAll();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        creativeFragment.refreshContent();
                        GameUtils.showToast(MainActivity.this, getResources().getString(2131689799));
                    }
                });
                // Counts the puzzles saved today
                String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                // The date string uses the device locale and the default time zone. A match means
                // an earlier save today, so two saves in one day give a count of 2; the first save
                // on a new day stores the date and resets the count to 1.
                if (today.equals(SettingsStore.getLastSaveDate(MainActivity.this))) {
                    int count = SettingsStore.getSaveCountToday(MainActivity.this);
                    SettingsStore.setSaveCountToday(MainActivity.this, count + 1);
                    return;
                }
                SettingsStore.setLastSaveDate(MainActivity.this, today);
                SettingsStore.setSaveCountToday(MainActivity.this, 1);
            }
        }).start();
    }

    /**
     * Needs cloudClient built by checkWithCloudAtStart. Until then, or after building it failed,
     * the user is asked to try again later.
     */
    public void signIn() {
        if (cloudClient == null) {
            GameUtils.showToast(this, "Please try again later");
            return;
        }
        cloudClient.signIn().addOnCompleteListener(task -> {
            // On success, the second pass of checkWithCloudAtStart runs and the cloud best score
            // is loaded; any failure shows the try-again toast.
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                cloudSignedIn = true;
                checkWithCloudAtStart();
                syncBestScoreFromCloud();
                return;
            }
            cloudSignedIn = false;
            GameUtils.showToast(this, "Please try again later");
        });
    }

    /**
     * Recomputes adsRemoved from the full purchase list on each update: it is false unless some
     * purchase in the PURCHASED state lists the remove_ads product. Matching purchases that are
     * not acknowledged yet are acknowledged, and the result is then stored, so an update with no
     * such purchase clears a stored true.
     */
    private class PurchaseListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingSetupFinished() {}

        @Override
        public void onPurchasesUpdated(List purchases) {
            adsRemoved = false;
            for (Purchase purchase : (List<Purchase>) purchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                for (String sku : purchase.getSkus()) {
                    if (sku.equals("remove_ads")) {
                        GameUtils.logDebug("Premium. Has bought remove ads");
                        adsRemoved = true;
                        try {
                            if (!purchase.isAcknowledged()) {
                                billingManager.acknowledgePurchase(purchase);
                            } else {
                                GameUtils.logDebug("purchase.isAcknowledged");
                            }
                        } catch (Exception e) {}
                        // Stops scanning this purchase's products, while the outer loop still
                        // checks the remaining purchases.
                        break;
                    }
                }
            }
            SettingsStore.setAdsRemoved(MainActivity.this, adsRemoved);
        }
    }

    /**
     * Holds the activity weakly so the thread does not keep a finished activity in memory; if the
     * activity is already collected, nothing is done. Decoding and setting run on this thread, and
     * each toast is posted to the UI thread.
     */
    public static class SetWallpaperThread extends Thread {
        private WeakReference<MainActivity> activityRef;
        int resId;

        public SetWallpaperThread(MainActivity activity, int resId) {
            activityRef = new WeakReference<>(activity);
            this.resId = resId;
        }

        @Override
        public void run() {
            try {
                MainActivity activity = activityRef.get();
                if (activity != null) {
                    try {
                        // Any failure while decoding or setting the wallpaper shows the error
                        // toast instead of the success toast.
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
                        WallpaperManager.getInstance(activity).setBitmap(bitmap);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GameUtils.showToast(activity, activity.getResources().getString(2131689782));
                            }
                        });
                    } catch (Exception e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GameUtils.showToast(activity, activity.getResources().getString(2131689809));
                            }
                        });
                    }
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Hands the pager the five fragments built in loadData instead of creating new ones, and
     * getItem returns null for any other position. The positions must stay in step with
     * onPageSelected and with the tab order in onCreate.
     */
    private class PagesAdapter extends FragmentStatePagerAdapter {
        public PagesAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return 5;
        }

        /**
         * Returning null keeps the adapter's saved fragment states out of the activity's instance
         * state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return levelGridFragment;
            }
            if (position == 1) {
                return levelListFragment;
            }
            if (position == 4) {
                return statsFragment;
            }
            if (position == 2) {
                return challengeFragment;
            }
            if (position == 3) {
                return creativeFragment;
            }
            return null;
        }
    }
}
