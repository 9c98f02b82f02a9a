/*
 * Tests the countdown leaderboard run by driving real screens under Robolectric: a run is opened
 * from the stats page (pager item 4) or built straight from an intent, played by swapping tiles
 * home with ScreenTestSupport taps, and timed by advancing the main looper's clock. Each board is
 * given 3100 ms of looper time before it is played or timed. The checks read the screen's score
 * and timer texts and the dialogs it shows, and what it leaves in SettingsStore: the best score
 * and its time, and the saved run a later resume restores. The home screen is paused and stopped
 * while the run is in front and restarted afterwards, as Android does when one screen covers
 * another.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static com.calvofen.puzzle.i.love.hue.blendoku.game.ScreenTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.puzzle.util.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {
    /**
     * The test's own Robolectric application, used to seed and read SettingsStore before and after
     * a run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playsACountdownRunFromTheStatsPageToItsBestScore() {
        ActivityController<MainActivity> home = ScreenTestSupport.startHome();
        LeaderboardActivity run = openFromStatsPage(home.get(), R.id.stats_leaderboard_button);
        // The run now covers the home screen, so home leaves the foreground as it would on a
        // device; restarting it later makes the stats page reload.
        home.pause().stop();
        idle(3100);
        assertEquals("0.00", text(run, R.id.scoreText));

        // Solving the level-0 board makes the score 0 + 1 = 1.00.
        solveBoard(run);
        assertEquals("1.00", text(run, R.id.scoreText));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Board solved!", text(prompt, R.id.header));
        // The solved dialog's second row goes on to the next board, which opens under the
        // countdown overlay.
        prompt.findViewById(R.id.second_row).performClick();
        assertEquals(View.VISIBLE, run.findViewById(R.id.countdownOverlay).getVisibility());

        // 3100 ms for the overlay plus 10 * 60 * 1000 = 600000 ms, the whole ten minutes a fresh
        // run shows as "10:00".
        idle(3100 + 10 * 60 * 1000);
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("Score: 1.00", text(score, R.id.score_text));
        assertEquals("Best: 1.00", text(score, R.id.best_score_text));
        assertEquals(View.VISIBLE, score.findViewById(R.id.new_best_score).getVisibility());
        assertEquals(1.0f, SettingsStore.getBestCountdownScore(app), 0.001f);
        assertTrue(SettingsStore.getBestCountdownTime(app) > 0);

        score.findViewById(R.id.second_row).performClick();
        idle(100);
        assertTrue(run.isFinishing());

        home.restart().resume();
        View stats = home.get().statsFragment.getView();
        // The stats page fills its texts after the resume, so this polls until the best score
        // shows.
        ScreenTestSupport.waitUntil(() -> "1.00".equals(text(stats, R.id.stats_score_text)));
        assertEquals(View.VISIBLE, stats.findViewById(R.id.stats_leaderboard_button).getVisibility());
        assertEquals(View.GONE, stats.findViewById(R.id.stats_restore_button).getVisibility());
    }

    @Test
    public void aRunPausedAndLeftIsResumedFromTheStatsPage() {
        ActivityController<MainActivity> home = ScreenTestSupport.startHome();
        LeaderboardActivity run = openFromStatsPage(home.get(), R.id.stats_leaderboard_button);
        home.pause().stop();
        idle(3100);
        // One swap makes the board differ from a freshly dealt one, so the restore check below
        // compares a played board.
        ScreenTestSupport.swapOneHome(boardOf(run));
        idle(20000);

        run.findViewById(R.id.next).performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertEquals("Paused", text(pause, R.id.header));
        String stoppedAt = text(run, R.id.timerText);
        // While the pause dialog is up, 30 s of looper time must leave the timer text unchanged.
        idle(30000);
        assertEquals(stoppedAt, text(run, R.id.timerText));
        pause.findViewById(R.id.second_row).performClick();
        idle(5000);
        assertNotEquals(stoppedAt, text(run, R.id.timerText));

        run.findViewById(R.id.next).performClick();
        // The third row of the pause dialog leaves the run; the board, timer and score read
        // afterwards are what should be saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.third_row).performClick();
        assertTrue(run.isFinishing());
        List<String> board = board(run);
        String time = text(run, R.id.timerText);
        String score = text(run, R.id.scoreText);

        home.restart().resume();
        View stats = home.get().statsFragment.getView();
        // The restore button appears only once the saved run has been loaded, which happens after
        // the resume.
        ScreenTestSupport.waitUntil(() -> stats.findViewById(R.id.stats_restore_button).getVisibility() == View.VISIBLE);
        LeaderboardActivity resumed = openFromStatsPage(home.get(), R.id.stats_restore_button);
        assertEquals(board, board(resumed));
        assertEquals(time, text(resumed, R.id.timerText));
        assertEquals(score, text(resumed, R.id.scoreText));
        idle(3100 + 2000);
        // Both texts have the same "mm:ss" width, so string order is time order: a smaller text
        // shows the countdown running again after the 3100 ms overlay.
        assertTrue(text(resumed, R.id.timerText).compareTo(time) < 0);
    }

    @Test
    public void aNewCountdownFromTheStatsPageReplacesTheSavedRun() {
        // A saved run at level 6 with 42000 ms left, which the new run must overwrite.
        SettingsStore.setCountdownStateLevel(app, 6);
        SettingsStore.setCountdownStateTime(app, 42000L);
        MainActivity home = ScreenTestSupport.startMain();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4);
        home.statsFragment.getView().findViewById(R.id.stats_share_button).performClick();
        // The confirmation dialog's ok button is what starts the new run.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        // The default is true, so this passes only if the intent carries an explicit false.
        assertFalse(intent.getBooleanExtra("shouldRestore", true));
        LeaderboardActivity run = Robolectric.buildActivity(LeaderboardActivity.class, intent).setup().get();
        assertEquals("10:00", text(run, R.id.timerText));
        assertEquals("0.00", text(run, R.id.scoreText));
        // Starting fresh resets the saved level from 6 to 0.
        assertEquals(0, SettingsStore.getCountdownStateLevel(app));
    }

    @Test
    public void theScoreIsTheLevelPlusTheShareOfMovableTilesInPlace() {
        // A saved level-3 run: four movable tiles, two of them in each other's place.
        StringBuilder saved = new StringBuilder();
        // Builds a 7 by 7 board, 49 entries: movable tiles flagged 0, fixed ones 1, each colour
        // made distinct by its x and y digits, followed by x and the target y.
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 7; y++) {
                // Only (3,1) and (3,2) have swapped targets; every other tile's target is its own
                // y.
                int targetY = x == 3 && y == 1 ? 2 : x == 3 && y == 2 ? 1 : y;
                // Four movable tiles in column 3, of which (3,4) and (3,5) sit at their targets.
                boolean movable = x == 3 && (y == 1 || y == 2 || y == 4 || y == 5);
                if (saved.length() > 0) saved.append(",");
                saved.append(movable ? "0 #3366" + x + y : "1 #0000" + x + y).append(" " + x + " " + targetY);
            }
        }
        SettingsStore.setCountdownStateBoard(app, saved.toString());
        SettingsStore.setCountdownStateLevel(app, 3);
        SettingsStore.setCountdownStateTime(app, 125000L);

        LeaderboardActivity run = Robolectric.buildActivity(LeaderboardActivity.class,
                new Intent(app, LeaderboardActivity.class).putExtra("shouldRestore", true)).setup().get();
        // Level 3 plus 2 of 4 movable tiles in place: 3 + 0.5 = 3.50.
        assertEquals("3.50", text(run, R.id.scoreText));
        // 125000 ms is 2 min 5 s.
        assertEquals("02:05", text(run, R.id.timerText));
        idle(3100);

        solveBoard(run);
        // After the solve all 4 movable tiles are home: 3 + 4/4 = 4.00.
        assertEquals("4.00", text(run, R.id.scoreText));
        // the solved board's level is counted, so a resume starts on a fresh board of the next one
        assertEquals(4, SettingsStore.getCountdownStateLevel(app));
        assertEquals("", SettingsStore.getCountdownStateBoard(app));
    }

    @Test
    public void aLowerRunKeepsTheBestScoreAndItsTime() {
        // A best of 5 with its time of 1234, which a run scoring 0 must leave alone.
        SettingsStore.setBestCountdownScore(app, 5f);
        SettingsStore.setBestCountdownTime(app, 1234L);
        LeaderboardActivity run = Robolectric.buildActivity(LeaderboardActivity.class,
                new Intent(app, LeaderboardActivity.class)).setup().get();
        // No tile is moved, so the full ten minutes run out with a score of 0.00.
        idle(3100 + 10 * 60 * 1000);

        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("Score: 0.00", text(score, R.id.score_text));
        assertEquals("Best: 5.00", text(score, R.id.best_score_text));
        // The new-best badge stays hidden and both stored values keep their seeded numbers.
        assertEquals(View.GONE, score.findViewById(R.id.new_best_score).getVisibility());
        assertEquals(5f, SettingsStore.getBestCountdownScore(app), 0.001f);
        assertEquals(1234L, SettingsStore.getBestCountdownTime(app));
        // time ran out: nothing is left to resume
        assertEquals(-1, SettingsStore.getCountdownStateLevel(app));

        // The first row starts another LeaderboardActivity and finishes this one.
        score.findViewById(R.id.first_row).performClick();
        assertEquals(LeaderboardActivity.class.getName(),
                shadowOf(run).getNextStartedActivity().getComponent().getClassName());
        assertTrue(run.isFinishing());
    }

    @Test
    public void anInterstitialComesAtMostEveryEightySeconds() {
        LeaderboardActivity run = Robolectric.buildActivity(LeaderboardActivity.class,
                new Intent(app, LeaderboardActivity.class)).setup().get();
        idle(3100);
        // The last ad time recorded when the run started.
        long lastAd = run.lastAdTime;
        solveBoard(run);
        ShadowDialog.getLatestDialog().findViewById(R.id.second_row).performClick();
        // within 80 s of the start: no ad, the next board is there at once
        assertEquals(lastAd, run.lastAdTime);
        assertEquals(View.VISIBLE, run.findViewById(R.id.countdownOverlay).getVisibility());
        idle(3100);

        // the code reads the wall clock: move its last ad 81 s back
        run.lastAdTime -= 81000;
        solveBoard(run);
        ShadowDialog.getLatestDialog().findViewById(R.id.second_row).performClick();
        assertTrue(run.lastAdTime > lastAd);
        // The overlay stays hidden while the interstitial is up.
        assertEquals(View.GONE, run.findViewById(R.id.countdownOverlay).getVisibility());
        idle(100);
        // the next board starts once the ad is dismissed
        assertEquals(View.VISIBLE, run.findViewById(R.id.countdownOverlay).getVisibility());
        // Two boards solved, each adding 1 to the score.
        assertEquals("2.00", text(run, R.id.scoreText));
    }

    /** Taps a button of the stats page and starts the screen it asks for. */
    private static LeaderboardActivity openFromStatsPage(MainActivity home, int button) {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4);
        // The button starts LeaderboardActivity; follow fails unless that is the next started
        // activity, then builds it through setup.
        home.statsFragment.getView().findViewById(button).performClick();
        return ScreenTestSupport.follow(home, LeaderboardActivity.class);
    }

    /**
     * Three overloads because Activity, Dialog and View each have their own findViewById; the cast
     * fails if the id is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ViewGroup boardOf(LeaderboardActivity run) {
        // The ViewGroup whose tiles carry their Cell tags, as ScreenTestSupport's board helpers
        // expect.
        return run.findViewById(R.id.boardLayout);
    }

    private static List<String> board(LeaderboardActivity run) {
        // Sorted cell strings, so two equal lists mean two equal boards.
        return ScreenTestSupport.cells(boardOf(run));
    }

    private static void solveBoard(LeaderboardActivity run) {
        // Swaps tiles home by taps; fails the test if taps stop bringing tiles home.
        ScreenTestSupport.solveByTaps(boardOf(run));
    }
}
