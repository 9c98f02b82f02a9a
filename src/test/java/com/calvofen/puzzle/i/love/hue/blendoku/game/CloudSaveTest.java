/*
 * Round-trips progress through the Play Games cloud as the tests provide it. The first test signs
 * in from the stats page on a device with three solved levels, one challenge and one owned small
 * decor, then waits for the upload. It then wipes the database, the decor file and the settings
 * and checks that a new start restores them from the cloud. The second test checks that sign-in
 * adopts a higher leaderboard best and that a later local best is submitted on returning home. It
 * also checks that the signed-in button opens the leaderboards.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.decor.DecorStore;
import app.levels.db.Challenge;
import app.levels.db.Level;
import app.puzzle.util.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void progressSavedAtSignInIsRestoredOnANewDevice() throws Exception {
        ScreenTestSupport.inDatabase(db -> {
            db.levelDao().insertAll(Arrays.asList(new Level(0, 12), new Level(1, 20), new Level(2, 9)));
            db.challengeDao().insert(new Challenge(0, 15));
            return null;
        });
        DecorStore.markSmallOwned(app, 4);
        // The decor file's text after the purchase, compared later with what the cloud holds under
        // decor_small.
        String decor = new String(Files.readAllBytes(decorFile().toPath()), StandardCharsets.UTF_8);

        ActivityController<MainActivity> first = ScreenTestSupport.startHome();
        signInFromStatsPage(first.get());
        ScreenTestSupport.waitUntil(() -> decor.equals(CloudTestSupport.read(first.get(), "decor_small")));
        // The cloud's progress number counts the three solved levels.
        assertEquals(3, CloudTestSupport.progress(first.get()));
        first.pause().stop().destroy();

        // a new device: nothing local, the same cloud
        app.deleteDatabase("color-puzzle-database");
        decorFile().delete();
        app.getSharedPreferences("settings", 0).edit().clear().commit();

        MainActivity second = ScreenTestSupport.startMain();
        TextView hearts = second.findViewById(R.id.heart_count_text);
        // Hearts read 3 once the three cloud levels are restored.
        ScreenTestSupport.waitUntil(() -> "3".equals(hearts.getText().toString()));
        assertEquals(3, second.levelList.size());
        assertEquals(15, ((Challenge) second.historyList.get(0)).getMoveCount());
        ScreenTestSupport.waitUntil(() -> decorFile().exists());
        // Small decor 4 comes back with a count of one.
        assertEquals(Integer.valueOf(1), DecorStore.getSmallCounts(app).get(4));
    }

    @Test
    public void signInReadsAHigherLeaderboardBestAndALaterBestIsSubmitted() {
        SettingsStore.setBestCountdownScore(app, 5f);
        ActivityController<MainActivity> home = ScreenTestSupport.startHome();
        String board = home.get().getString(R.string.leaderboard_countdown_id);
        // another device sent 12.34 to the leaderboard
        PlayGames.getLeaderboardsClient(home.get()).submitScore(board, 1234);

        signInFromStatsPage(home.get());
        // The leaderboard holds hundredths, so 1234 reads as 12.34; checking for more than 12.33
        // avoids an exact float comparison.
        ScreenTestSupport.waitUntil(() -> SettingsStore.getBestCountdownScore(app) > 12.33f);

        // a countdown run beats it; back on the home screen the new best goes up
        SettingsStore.setBestCountdownScore(app, 15.5f);
        ScreenTestSupport.comeBack(home);
        // The new best of 15.5 goes up as 1550 in hundredths.
        ScreenTestSupport.waitUntil(() -> leaderboardScore(home.get(), board) == 1550);

        // signed in, the button opens the leaderboards
        home.get().statsFragment.getView().findViewById(R.id.stats_sign_in_button).performClick();
        ScreenTestSupport.settle(100);
        assertNotNull(shadowOf(home.get()).getNextStartedActivity());
    }

    private File decorFile() {
        return new File(new File(app.getFilesDir(), "room-decor"), "my_decor_small.json");
    }

    private static void signInFromStatsPage(MainActivity home) {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4);
        home.statsFragment.getView().findViewById(R.id.stats_sign_in_button).performClick();
        ScreenTestSupport.waitUntil(() -> home.cloudSignedIn);
        ScreenTestSupport.settle(200);
    }

    private static long leaderboardScore(Activity activity, String board) {
        LeaderboardScore score = PlayGames.getLeaderboardsClient(activity).loadCurrentPlayerLeaderboardScore(board, 2, 0).getResult().get();
        // Gives -1 when the player has no score on that board.
        return score == null ? -1 : score.getRawScore();
    }
}
