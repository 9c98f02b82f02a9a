package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.room.Room;
import androidx.viewpager.widget.ViewPager;

import com.calvofen.puzzle.i.love.hue.blendoku.game.database.AppDatabase;
import com.google.android.gms.games.snapshot.Snapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import app.decor.DecorStore;
import app.levels.db.AppMigrations;
import app.levels.db.Challenge;
import app.levels.db.Level;
import app.puzzle.util.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void progressSavedAtSignInIsRestoredOnANewDevice() throws Exception {
        AppDatabase db = openDatabase();
        db.levelDao().insertAll(Arrays.asList(new Level(0, 12), new Level(1, 20), new Level(2, 9)));
        db.challengeDao().insert(new Challenge(0, 15));
        db.close();
        DecorStore.markSmallOwned(app, 4);
        byte[] decor = java.nio.file.Files.readAllBytes(decorFile().toPath());

        ActivityController<MainActivity> first = startHome();
        signInFromStatsPage(first.get());
        ScreenTestSupport.waitUntil(() -> Arrays.equals(decor, cloudBytes(first.get(), "decor_small")));
        assertEquals(3, cloudProgress(first.get()));
        first.pause().stop().destroy();

        // a new device: nothing local, the same cloud
        app.deleteDatabase("color-puzzle-database");
        decorFile().delete();
        app.getSharedPreferences("settings", 0).edit().clear().commit();

        MainActivity second = startHome().get();
        TextView hearts = second.findViewById(R.id.heart_count_text);
        ScreenTestSupport.waitUntil(() -> "3".equals(hearts.getText().toString()));
        assertEquals(3, second.levelList.size());
        assertEquals(15, ((Challenge) second.historyList.get(0)).getMoveCount());
        ScreenTestSupport.waitUntil(() -> decorFile().exists());
        assertEquals(Integer.valueOf(1), DecorStore.getSmallCounts(app).get(4));
    }

    @Test
    public void signInReadsAHigherLeaderboardBestAndALaterBestIsSubmitted() {
        SettingsStore.setBestCountdownScore(app, 5f);
        ActivityController<MainActivity> home = startHome();
        String board = home.get().getString(R.string.leaderboard_countdown_id);
        // another device sent 12.34 to the leaderboard
        y1.i_2.b(home.get()).b(board, 1234);

        signInFromStatsPage(home.get());
        ScreenTestSupport.waitUntil(() -> SettingsStore.getBestCountdownScore(app) > 12.33f);

        // a countdown run beats it; back on the home screen the new best goes up
        SettingsStore.setBestCountdownScore(app, 15.5f);
        home.pause().stop();
        home.restart().resume();
        ScreenTestSupport.waitUntil(() -> leaderboardScore(home.get(), board) == 1550);

        // signed in, the button opens the leaderboards
        home.get().statsFragment.getView().findViewById(R.id.stats_sign_in_button).performClick();
        ScreenTestSupport.settle(100);
        assertNotNull(shadowOf(home.get()).getNextStartedActivity());
    }

    private AppDatabase openDatabase() {
        return Room.databaseBuilder(app, AppDatabase.class, "color-puzzle-database")
                .addMigrations(AppMigrations.MIGRATION_1_2, AppMigrations.MIGRATION_2_3, AppMigrations.MIGRATION_1_3, AppMigrations.MIGRATION_3_4)
                .allowMainThreadQueries()
                .build();
    }

    private File decorFile() {
        return new File(new File(app.getFilesDir(), "room-decor"), "my_decor_small.json");
    }

    private ActivityController<MainActivity> startHome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ScreenTestSupport.waitUntil(() -> home.get().dataLoaded);
        return home;
    }

    private static void signInFromStatsPage(MainActivity home) {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4);
        home.statsFragment.getView().findViewById(R.id.stats_sign_in_button).performClick();
        ScreenTestSupport.waitUntil(() -> home.cloudSignedIn);
        ScreenTestSupport.settle(200);
    }

    /** The saved game's contents in the cloud, or null when it was never saved. */
    private static byte[] cloudBytes(Activity activity, String name) {
        try {
            y1.k_2 client = y1.i_2.c(activity);
            Snapshot snapshot = client.c(name, false, 3).n().a();
            if (snapshot == null) return null;
            byte[] bytes = snapshot.V1().a0();
            client.b(snapshot);
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }

    private static long cloudProgress(Activity activity) {
        y1.k_2 client = y1.i_2.c(activity);
        Snapshot snapshot = client.c("colorpuzzlecloudsave", true, 4).n().a();
        client.b(snapshot);
        return snapshot.h0().y0();
    }

    private static long leaderboardScore(Activity activity, String board) {
        D1.a_2 score = y1.i_2.b(activity).a(board, 2, 0).n().a();
        return score == null ? -1 : score.j0();
    }
}
