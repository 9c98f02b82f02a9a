package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import app.levels.db.Level;
import app.puzzle.util.Cell;

import com.calvofen.puzzle.i.love.hue.blendoku.game.database.AppDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Starts screens as Android does and lets the app's worker threads (Room queries) post their
 * results back to the main looper; the app's database, its toasts and its tile boards as the
 * tests reach them.
 */
public final class ScreenTestSupport {
    private ScreenTestSupport() {}

    /** Runs the main looper, advancing its clock by ms, while worker threads finish. */
    public static void settle(long ms) {
        for (long done = 0; done < ms; done += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, advancing its clock by ms, without waiting for other threads. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Settles until the condition holds, failing after about ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) return;
            settle(20);
        }
        fail("condition never held");
    }

    /** Measures and lays out a window's root view at a phone's size. */
    public static void measure(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Row view at position of a list, scrolled to and laid out again while a late reload has left its rows unbound. */
    public static View row(RecyclerView list, int position) {
        waitUntil(() -> {
            list.scrollToPosition(position);
            measure(list.getRootView());
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The launcher activity from the manifest, started and through its first data load. */
    public static ActivityController<MainActivity> startHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitUntil(() -> home.get().dataLoaded);
        return home;
    }

    public static MainActivity startMain() {
        return startHome().get();
    }

    /** The activity started last by from, started itself. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The home screen goes under another screen and comes back to the front, as Android takes it. */
    public static void comeBack(ActivityController<MainActivity> home) {
        home.pause().stop().restart().resume();
    }

    /** Runs work on the app's own database, opened as the screens open it, and closes it. */
    public static <T> T inDatabase(Function<AppDatabase, T> work) {
        AppDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class,
                "color-puzzle-database").allowMainThreadQueries().build();
        try {
            return work.apply(db);
        } finally {
            db.close();
        }
    }

    /** Stores results of levels 0..n-1: the home screen counts one heart for each. */
    public static void seedHearts(int n) {
        List<Level> levels = new ArrayList<>();
        for (int i = 0; i < n; i++) levels.add(new Level(i, 10));
        inDatabase(db -> {
            db.levelDao().insertAll(levels);
            return null;
        });
    }

    /** The text of the toast shown last (GameUtils.showToast draws it in its own layout). */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text_view)).getText().toString();
    }

    /**
     * Lifecycle keeps the first Application it was given for every AndroidViewModel; a device has
     * one, but each test has its own. Call before a screen with an AndroidViewModel starts.
     */
    public static void forgetEarlierTestsApplication() {
        try {
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // A rectangular board: a ViewGroup whose tiles are tagged with their Cell.

    /** A short touch on a tile, down and up at one point; whether the tile took it. */
    public static boolean tap(View tile) {
        long down = SystemClock.uptimeMillis();
        boolean handled = touch(tile, down, 0, MotionEvent.ACTION_DOWN, 5, 5);
        touch(tile, down, 50, MotionEvent.ACTION_UP, 5, 5);
        return handled;
    }

    /** Drags a tile by the finger onto the spot where another tile rests, lets go, and lets the move play. */
    public static void drag(View tile, View onto) {
        float dx = onto.getX() - tile.getX();
        float dy = onto.getY() - tile.getY();
        long down = SystemClock.uptimeMillis();
        touch(tile, down, 0, MotionEvent.ACTION_DOWN, 5, 5);
        touch(tile, down, 0, MotionEvent.ACTION_MOVE, 5 + dx / 2, 5 + dy / 2);
        touch(tile, down, 0, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy);
        touch(tile, down, 0, MotionEvent.ACTION_UP, 5 + dx, 5 + dy);
        idle(400);
    }

    private static boolean touch(View tile, long down, long after, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, down + after, action, x, y, 0);
        boolean handled = tile.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    /** The tile whose cell sits at x, y now, or null. */
    public static View tileAt(ViewGroup board, int x, int y) {
        for (int i = 0; i < board.getChildCount(); i++) {
            Cell cell = (Cell) board.getChildAt(i).getTag();
            if (cell.x == x && cell.y == y) return board.getChildAt(i);
        }
        return null;
    }

    /** The tiles not in their own slot, in the board's child order. */
    public static List<View> misplaced(ViewGroup board) {
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < board.getChildCount(); i++) {
            Cell cell = (Cell) board.getChildAt(i).getTag();
            if (cell.x != cell.targetX || cell.y != cell.targetY) tiles.add(board.getChildAt(i));
        }
        return tiles;
    }

    /**
     * Taps the first misplaced tile and then the tile in its slot, and lets the swap play; false
     * when every tile is home.
     */
    public static boolean swapOneHome(ViewGroup board) {
        List<View> left = misplaced(board);
        if (left.isEmpty()) return false;
        Cell cell = (Cell) left.get(0).getTag();
        tap(left.get(0));
        tap(tileAt(board, cell.targetX, cell.targetY));
        idle(400);
        return true;
    }

    /**
     * Swaps tiles home by taps until the board is in order; returns the number of swaps. Each swap
     * puts a tile home, so more swaps than tiles mean the taps do not swap.
     */
    public static int solveByTaps(ViewGroup board) {
        int swaps = 0;
        while (swapOneHome(board)) {
            if (++swaps > board.getChildCount()) fail("taps do not bring tiles home");
        }
        return swaps;
    }

    /** Every tile's cell (slot, colour, fixed, target), sorted: equal lists are equal boards. */
    public static List<String> cells(ViewGroup board) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < board.getChildCount(); i++) {
            Cell c = (Cell) board.getChildAt(i).getTag();
            cells.add(c.x + " " + c.y + " " + c.color + " " + c.fixed + " " + c.targetX + " " + c.targetY);
        }
        Collections.sort(cells);
        return cells;
    }
}
