/*
 * Opens the daily page through DailyPage with a set clock and a stored last-finished daily id and
 * time. It then reads the play button's label and the level id its tap launches. The tests cover
 * the month turning only at 04:00 on the 1st, including at the year's end, and the completed
 * panels for a finished month and bonus run. They also open the theme picker over a decor file
 * that fails to parse, collecting uncaught crashes from every thread.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calvofen.puzzle.i.love.hue.blendoku.game.DailyPage;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;
import com.calvofen.puzzle.i.love.hue.blendoku.game.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.puzzle.util.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class DailyChallengeFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theNextLevelFollowsTheMonthsProgressAndTheMonthTurnsAtFourOnTheFirst() {
        // The last solved level is 20260604, finished the day before, so the next one is June's
        // level 5.
        SettingsStore.setLastFinishDailyChallengeId(context, 20260604);
        SettingsStore.setLastFinishDailyChallengeTime(context, DailyPage.at(2026, Calendar.JUNE, 14, 12, 0));
        DailyPage.setTime(DailyPage.at(2026, Calendar.JUNE, 15, 12, 0));
        DailyPage page = DailyPage.open();
        assertEquals("JUNE\nLevel 5", page.text(R.id.daily_play_text));
        assertEquals(20260605, page.tap(R.id.daily_play_layout).getIntExtra("level", 0));

        // At 03:59 on 1 July the month has not turned yet, so after settling the page still offers
        // June's level 5.
        DailyPage.setTime(DailyPage.at(2026, Calendar.JULY, 1, 3, 59));
        ScreenTestSupport.settle(1000);
        assertEquals("JUNE\nLevel 5", page.text(R.id.daily_play_text));
        assertEquals(20260605, page.tap(R.id.daily_play_layout).getIntExtra("level", 0));

        // From 04:00 the page moves to July and starts again at level 1.
        DailyPage.setTime(DailyPage.at(2026, Calendar.JULY, 1, 4, 0));
        ScreenTestSupport.settle(1000);
        assertEquals("JULY\nLevel 1", page.text(R.id.daily_play_text));
        assertEquals(20260701, page.tap(R.id.daily_play_layout).getIntExtra("level", 0));
        // July's 31 levels, five a row
        assertEquals(7, ((ViewGroup) page.root.findViewById(R.id.daily_grid_view)).getChildCount());
    }

    @Test
    public void decemberGoesOnUntilFourOnTheFirstOfJanuary() {
        // The turn holds across the year too: at 03:59 on New Year's Day, December's level 5 is
        // still next.
        SettingsStore.setLastFinishDailyChallengeId(context, 20251204);
        SettingsStore.setLastFinishDailyChallengeTime(context, DailyPage.at(2025, Calendar.DECEMBER, 30, 12, 0));
        DailyPage.setTime(DailyPage.at(2026, Calendar.JANUARY, 1, 3, 59));
        DailyPage page = DailyPage.open();
        assertEquals("DECEMBER\nLevel 5", page.text(R.id.daily_play_text));
        assertEquals(20251205, page.tap(R.id.daily_play_layout).getIntExtra("level", 0));
    }

    @Test
    public void aMonthOrBonusRunSolvedToItsEndShowsTheCompletedPanel() {
        // 20260630 is June's last level, so the month is solved to its end. The play layout is
        // gone and a tap starts nothing.
        SettingsStore.setLastFinishDailyChallengeId(context, 20260630);
        SettingsStore.setLastFinishDailyChallengeTime(context, DailyPage.at(2026, Calendar.JUNE, 29, 12, 0));
        DailyPage.setTime(DailyPage.at(2026, Calendar.JUNE, 30, 12, 0));
        DailyPage page = DailyPage.open();
        assertEquals(View.VISIBLE, page.visibility(R.id.daily_completed_layout));
        assertEquals(View.VISIBLE, page.visibility(R.id.daily_all_completed_text));
        assertEquals(View.GONE, page.visibility(R.id.daily_play_layout));
        assertNull(page.tap(R.id.daily_play_layout));

        // With preview progress at 8 and the clock in September 2025, the bonus run shows as
        // completed once the page comes back.
        SettingsStore.setDailyPreviewLevelProgress(context, 8);
        DailyPage.setTime(DailyPage.at(2025, Calendar.SEPTEMBER, 15, 12, 0));
        page.comeBack();
        ScreenTestSupport.waitUntil(() -> page.visibility(R.id.daily_bonus_completed_layout) == View.VISIBLE);
        assertEquals(View.GONE, page.visibility(R.id.daily_bonus_play_layout));
        assertNull(page.tap(R.id.daily_bonus_play_layout));
    }

    @Test
    public void theThemePickerOpensWithDefaultImagesWhenTheDecorFileDoesNotRead() throws Exception {
        File decor = new File(context.getFilesDir(), "room-decor/my_decor_small.json");
        decor.getParentFile().mkdirs();
        // A decor file cut off after its first key cannot be parsed.
        Files.write(decor.toPath(), "{\"3\":".getBytes(StandardCharsets.UTF_8));
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on any thread are gathered instead of ending the run, and the finally block
        // restores the previous handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            DailyPage page = DailyPage.open();
            page.root.findViewById(R.id.daily_tip_layout).performClick();
            ViewGroup grid = ShadowDialog.getLatestDialog().findViewById(R.id.ll_list);
            // The picker shows three default entries once it has filled.
            ScreenTestSupport.waitUntil(() -> grid.getChildCount() == 3);
            ScreenTestSupport.settle(100);
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
