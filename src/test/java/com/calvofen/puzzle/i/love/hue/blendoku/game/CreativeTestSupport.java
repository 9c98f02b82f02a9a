package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static com.calvofen.puzzle.i.love.hue.blendoku.game.ScreenTestSupport.inDatabase;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.levels.db.Creative;
import app.levels.db.UserLevel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Steps of the creative page that several tests take: the pages, the lists and their stored puzzles. */
public final class CreativeTestSupport {
    private CreativeTestSupport() {}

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

    /** Starts the home screen and runs it past the remote-config fetch 1.5 s after the first load. */
    public static ActivityController<MainActivity> startAndFetch() {
        ActivityController<MainActivity> home = ScreenTestSupport.startHome();
        ScreenTestSupport.settle(1600);
        return home;
    }

    /** Swipes the home screen to the creative page and lays its lists out. */
    public static void showCreativePage(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        layout(main);
    }

    /** The home screen comes back to the front, as after another screen closes, and lays its lists out. */
    public static void comeBack(ActivityController<MainActivity> home) {
        ScreenTestSupport.comeBack(home);
        ScreenTestSupport.settle(100);
        layout(home.get());
    }

    /** Measures and lays out the activity's window so list rows are bound. */
    public static void layout(Activity activity) {
        ScreenTestSupport.settle(50);
        ScreenTestSupport.measure(activity.getWindow().getDecorView());
        ScreenTestSupport.settle(50);
    }
}
