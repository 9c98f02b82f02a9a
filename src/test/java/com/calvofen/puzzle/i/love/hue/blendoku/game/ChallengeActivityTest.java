/*
 * Plays ChallengeActivity boards with ScreenTestSupport taps and drags. It checks the move
 * counter, the result dialog and the challenge table. The counter reads "moves / limit", with the
 * limit taken from LevelTable.cellCounts for the level. A solve stores one Challenge with its move
 * count. Reaching the limit unsolved shows a loss dialog, stores nothing and offers a retry that
 * relaunches the same level. Back leaves at once only before the first move.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.colors.LevelTable;
import app.levels.db.Challenge;

@RunWith(RobolectricTestRunner.class)
public class ChallengeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The level extra picks which challenge board the activity builds.
     */
    private static ChallengeActivity startChallenge(int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChallengeActivity.class).putExtra("level", level);
        return Robolectric.buildActivity(ChallengeActivity.class, intent).setup().get();
    }

    private static RelativeLayout board(ChallengeActivity activity) {
        return activity.findViewById(R.id.challenge_board);
    }

    /**
     * The board's pieces that are not yet in place, as ScreenTestSupport finds them.
     */
    private static List<View> misplaced(ChallengeActivity activity) {
        return ScreenTestSupport.misplaced(board(activity));
    }

    private static List<Challenge> stored() {
        return ScreenTestSupport.inDatabase(db -> db.challengeDao().getAll());
    }

    private static String progress(ChallengeActivity activity) {
        return ((TextView) activity.findViewById(R.id.challenge_progress)).getText().toString();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogTitle() {
        return ((TextView) latestDialog().findViewById(R.id.challenge_title)).getText().toString();
    }

    @Test
    public void challengeOpenedFromTheListIsSolvedStoredAndShownSolved() {
        ScreenTestSupport.seedHearts(20);
        ActivityController<MainActivity> home = ScreenTestSupport.startHome();
        MainActivity main = home.get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView list = main.levelListFragment.getView().findViewById(R.id.my_list);
        ScreenTestSupport.settle(100);

        ScreenTestSupport.row(list, 1).findViewById(R.id.playLayout).performClick();
        // Home is paused and stopped as it would be behind the challenge, so the later restart and
        // resume act as coming back to it.
        home.pause().stop();
        // follow opens the activity that home started from the tap.
        ChallengeActivity challenge = ScreenTestSupport.follow(main, ChallengeActivity.class);
        ScreenTestSupport.settle(100);

        ScreenTestSupport.solveByTaps(board(challenge));
        assertEquals(app.getString(R.string.daily_challenge), dialogTitle());
        ScreenTestSupport.waitUntil(() -> !stored().isEmpty());
        Challenge result = stored().get(0);
        assertEquals(1, result.getChallengeIndex());
        // The counter shows the stored move count over the limit for challenge 1.
        assertEquals(progress(challenge), result.getMoveCount() + " / " + LevelTable.cellCounts[1]);

        // next: the interstitial plays, then the screen closes
        latestDialog().findViewById(R.id.challenge_container_two).performClick();
        ScreenTestSupport.settle(100);
        assertTrue(challenge.isFinishing());

        // Back on home, row 1 shows its hint layout once the stored result has been read.
        home.restart().resume();
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.row(list, 1)
                .findViewById(R.id.hintLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void runningOutOfMovesLosesStoresNothingAndRetryRestartsTheLevel() {
        ChallengeActivity activity = startChallenge(0);
        View a = misplaced(activity).get(0);
        View b = misplaced(activity).get(1);
        // Dragging the same two pieces back and forth spends moves without solving, and one move
        // short of the limit no dialog is open yet.
        for (int move = 1; move < LevelTable.cellCounts[0]; move++) {
            ScreenTestSupport.drag(a, b);
        }
        assertNull(latestDialog());
        // This drag uses the last allowed move on an unsolved board.
        ScreenTestSupport.drag(a, b);

        assertEquals(LevelTable.cellCounts[0] + " / " + LevelTable.cellCounts[0], progress(activity));
        assertEquals(app.getString(R.string.daily_challenge_level_one, LevelTable.cellCounts[0]), dialogTitle());
        ScreenTestSupport.settle(100);
        // A loss writes no row; settling first gives any write time to happen.
        assertTrue(stored().isEmpty());

        // The first button retries: it starts ChallengeActivity again for level 0 and finishes
        // this one.
        latestDialog().findViewById(R.id.challenge_container_one).performClick();
        Intent retry = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChallengeActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals(0, retry.getIntExtra("level", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void solvingWithTheLastAllowedMoveWinsAndStoresThatCount() {
        ChallengeActivity activity = startChallenge(0);
        View a = misplaced(activity).get(0);
        View b = misplaced(activity).get(1);
        // 12 swaps solve the first board; four wasted ones bring it to the limit of 16
        for (int i = 0; i < 4; i++) {
            // Each tap pair swaps a and b, and an even number of swaps puts them back, so these
            // moves change nothing. idle lets each swap finish.
            ScreenTestSupport.tap(a);
            ScreenTestSupport.tap(b);
            ScreenTestSupport.idle(400);
        }
        ScreenTestSupport.solveByTaps(board(activity));

        // The last allowed move solves the board, so it counts as a win with 16 moves stored.
        assertEquals("16 / 16", progress(activity));
        assertEquals(app.getString(R.string.daily_challenge), dialogTitle());
        ScreenTestSupport.waitUntil(() -> !stored().isEmpty());
        assertEquals(16, stored().get(0).getMoveCount());
    }

    @Test
    public void backLeavesAtOnceBeforeAnyMoveAndAsksAfterOne() {
        ChallengeActivity fresh = startChallenge(0);
        // Before any move, back closes the screen without asking.
        fresh.onBackPressed();
        assertTrue(fresh.isFinishing());

        ChallengeActivity activity = startChallenge(0);
        ScreenTestSupport.tap(misplaced(activity).get(0));
        ScreenTestSupport.tap(misplaced(activity).get(1));
        // After one swap, the back button only opens a confirmation; confirm then closes the
        // screen.
        activity.findViewById(R.id.tile_back).performClick();
        assertFalse(activity.isFinishing());
        latestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(activity.isFinishing());
    }
}
