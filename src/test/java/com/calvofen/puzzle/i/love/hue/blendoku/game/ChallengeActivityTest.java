package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.viewpager.widget.ViewPager;

import com.calvofen.puzzle.i.love.hue.blendoku.game.database.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.colors.LevelTable;
import app.levels.db.Challenge;
import app.levels.db.Level;
import app.puzzle.util.Cell;

@RunWith(RobolectricTestRunner.class)
public class ChallengeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDatabase db;

    @After
    public void close() {
        if (db != null) db.close();
    }

    private AppDatabase db() {
        if (db == null) {
            db = Room.databaseBuilder(app, AppDatabase.class, "color-puzzle-database").allowMainThreadQueries().build();
        }
        return db;
    }

    /** Hearts are stored level results: one Level row each. */
    private void seedHearts(int hearts) {
        List<Level> levels = new ArrayList<>();
        for (int i = 0; i < hearts; i++) levels.add(new Level(i, 30));
        db().levelDao().insertAll(levels);
    }

    private static ChallengeActivity startChallenge(int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChallengeActivity.class).putExtra("level", level);
        return Robolectric.buildActivity(ChallengeActivity.class, intent).setup().get();
    }

    /** Lets the swap animations (300 ms) end, so tiles lie where their cells say. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void touch(View tile, int action, long down, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, down + 50, action, x, y, 0);
        tile.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View tile) {
        long down = SystemClock.uptimeMillis();
        touch(tile, MotionEvent.ACTION_DOWN, down, 5, 5);
        touch(tile, MotionEvent.ACTION_UP, down, 5, 5);
    }

    /** Drags a tile onto where another one lies and lets go. */
    private static void drag(View tile, View onto) {
        long down = SystemClock.uptimeMillis();
        float dx = onto.getX() - tile.getX();
        float dy = onto.getY() - tile.getY();
        touch(tile, MotionEvent.ACTION_DOWN, down, 300, 300);
        touch(tile, MotionEvent.ACTION_MOVE, down, 300 + dx, 300 + dy);
        touch(tile, MotionEvent.ACTION_UP, down, 300 + dx, 300 + dy);
        idle();
    }

    private static RelativeLayout board(ChallengeActivity activity) {
        return activity.findViewById(R.id.challenge_board);
    }

    private static View tileAt(ChallengeActivity activity, int column, int row) {
        RelativeLayout board = board(activity);
        for (int i = 0; i < board.getChildCount(); i++) {
            Cell cell = (Cell) board.getChildAt(i).getTag();
            if (cell.getColumn() == column && cell.getRow() == row) return board.getChildAt(i);
        }
        throw new AssertionError("no tile at " + column + "," + row);
    }

    private static List<View> misplaced(ChallengeActivity activity) {
        List<View> tiles = new ArrayList<>();
        RelativeLayout board = board(activity);
        for (int i = 0; i < board.getChildCount(); i++) {
            Cell cell = (Cell) board.getChildAt(i).getTag();
            if (cell.getColumn() != cell.getTargetColumn() || cell.getRow() != cell.getTargetRow()) tiles.add(board.getChildAt(i));
        }
        return tiles;
    }

    /** Taps each misplaced tile and then the tile lying on its target, until the board is in order. */
    private static void solve(ChallengeActivity activity) {
        for (List<View> left = misplaced(activity); !left.isEmpty(); left = misplaced(activity)) {
            Cell cell = (Cell) left.get(0).getTag();
            tap(left.get(0));
            tap(tileAt(activity, cell.getTargetColumn(), cell.getTargetRow()));
            idle();
        }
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
        seedHearts(20);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity main = home.get();
        ScreenTestSupport.waitUntil(() -> main.dataLoaded);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView list = main.levelListFragment.getView().findViewById(R.id.my_list);
        ScreenTestSupport.settle(100);

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.playLayout).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChallengeActivity.class.getName(), started.getComponent().getClassName());
        home.pause().stop();
        ChallengeActivity challenge = Robolectric.buildActivity(ChallengeActivity.class, started).setup().get();
        ScreenTestSupport.settle(100);

        solve(challenge);
        assertEquals(app.getString(R.string.daily_challenge), dialogTitle());
        ScreenTestSupport.waitUntil(() -> !db().challengeDao().getAll().isEmpty());
        Challenge stored = db().challengeDao().getAll().get(0);
        assertEquals(1, stored.getChallengeIndex());
        assertEquals(progress(challenge), stored.getMoveCount() + " / " + LevelTable.cellCounts[1]);

        // next: the interstitial plays, then the screen closes
        latestDialog().findViewById(R.id.challenge_container_two).performClick();
        ScreenTestSupport.settle(100);
        assertTrue(challenge.isFinishing());

        home.restart().resume();
        ScreenTestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.hintLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void runningOutOfMovesLosesStoresNothingAndRetryRestartsTheLevel() {
        ChallengeActivity activity = startChallenge(0);
        View a = misplaced(activity).get(0);
        View b = misplaced(activity).get(1);
        for (int move = 1; move < LevelTable.cellCounts[0]; move++) {
            drag(a, b);
        }
        assertNull(latestDialog());
        drag(a, b);

        assertEquals(LevelTable.cellCounts[0] + " / " + LevelTable.cellCounts[0], progress(activity));
        assertEquals(app.getString(R.string.daily_challenge_level_one, LevelTable.cellCounts[0]), dialogTitle());
        ScreenTestSupport.settle(100);
        assertTrue(db().challengeDao().getAll().isEmpty());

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
            tap(a);
            tap(b);
            idle();
        }
        solve(activity);

        assertEquals("16 / 16", progress(activity));
        assertEquals(app.getString(R.string.daily_challenge), dialogTitle());
        ScreenTestSupport.waitUntil(() -> !db().challengeDao().getAll().isEmpty());
        assertEquals(16, db().challengeDao().getAll().get(0).getMoveCount());
    }

    @Test
    public void backLeavesAtOnceBeforeAnyMoveAndAsksAfterOne() {
        ChallengeActivity fresh = startChallenge(0);
        fresh.onBackPressed();
        assertTrue(fresh.isFinishing());

        ChallengeActivity activity = startChallenge(0);
        tap(misplaced(activity).get(0));
        tap(misplaced(activity).get(1));
        activity.findViewById(R.id.tile_back).performClick();
        assertFalse(activity.isFinishing());
        latestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(activity.isFinishing());
    }
}
