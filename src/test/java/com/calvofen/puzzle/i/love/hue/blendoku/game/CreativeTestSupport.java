package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import app.levels.db.Creative;
import app.levels.db.Level;
import app.levels.db.UserLevel;
import app.puzzle.util.Cell;

import com.calvofen.puzzle.i.love.hue.blendoku.game.database.AppDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** Steps of the creative page that several tests take: the pages, the lists and the play board. */
public final class CreativeTestSupport {
    private CreativeTestSupport() {}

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

    /** Stores n level results: the home screen counts one heart for each. */
    public static void seedHearts(int n) {
        List<Level> levels = new ArrayList<>();
        for (int i = 0; i < n; i++) levels.add(new Level(i, 10));
        inDatabase(db -> {
            db.levelDao().insertAll(levels);
            return null;
        });
    }

    /** Stores own puzzles as the editor saves them. */
    public static void seedCreatives(Creative... puzzles) {
        inDatabase(db -> {
            for (Creative puzzle : puzzles) db.creativeDao().insertAndReturnId(puzzle);
            return null;
        });
    }

    /** Stores the result of a shared puzzle. */
    public static void seedUserLevel(String levelId, int moves) {
        inDatabase(db -> {
            db.userLevelDao().insert(new UserLevel(levelId, moves));
            return null;
        });
    }

    /** The own puzzles stored now. */
    public static List<Creative> creatives() {
        return inDatabase(db -> db.creativeDao().getAll());
    }

    /** The stored result of a shared puzzle, or null. */
    public static UserLevel userLevel(String levelId) {
        return inDatabase(db -> db.userLevelDao().findByLevelId(levelId));
    }

    /** Writes the remote config the stand-in serves: the shared list and the upload switch. */
    public static void serveRemoteConfig(boolean enableSubmit, String... puzzles) throws Exception {
        JSONObject list = new JSONObject().put("puzzles", new JSONArray(Arrays.asList(puzzles)));
        JSONObject config = new JSONObject().put("user_puzzles", list.toString()).put("enable_submit", enableSubmit);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "remote_config.json");
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Swipes the home screen to the creative page and lays its lists out. */
    public static void showCreativePage(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        layout(main);
    }

    /** The home screen comes back to the front (onStart), as after another screen closes. */
    public static void comeBack(MainActivity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        ScreenTestSupport.settle(100);
        layout(main);
    }

    /** Measures and lays out the activity's window so list rows are bound. */
    public static void layout(Activity activity) {
        ScreenTestSupport.settle(50);
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ScreenTestSupport.settle(50);
    }

    /** Row view at position of a list, after layout. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The activity started last by from, started itself. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A short touch on a view, down and up at one point. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getX() + 1, y = view.getY() + 1;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** The text of the toast shown last (GameUtils.showToast draws it in its own layout). */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text_view)).getText().toString();
    }

    /** The tile on the board whose cell sits at col, row now. */
    public static View tileAt(ViewGroup board, int col, int row) {
        for (int i = 0; i < board.getChildCount(); i++) {
            Cell cell = (Cell) board.getChildAt(i).getTag();
            if (cell.getCol() == col && cell.getRow() == row) return board.getChildAt(i);
        }
        return null;
    }

    /**
     * Solves the board of a play screen by tap swaps: each swap brings one misplaced tile to its
     * target. Returns the number of swaps made.
     */
    public static int solveByTaps(PlayCreativeActivity play) {
        RelativeLayout board = play.findViewById(R.id.rlBoard);
        int swaps = 0;
        while (true) {
            View misplaced = null;
            for (int i = 0; i < board.getChildCount(); i++) {
                Cell cell = (Cell) board.getChildAt(i).getTag();
                if (cell.getCol() != cell.getTargetCol() || cell.getRow() != cell.getTargetRow()) {
                    misplaced = board.getChildAt(i);
                    break;
                }
            }
            if (misplaced == null) return swaps;
            Cell cell = (Cell) misplaced.getTag();
            View other = tileAt(board, cell.getTargetCol(), cell.getTargetRow());
            tap(misplaced);
            tap(other);
            swaps++;
            ScreenTestSupport.settle(50);
        }
    }
}
