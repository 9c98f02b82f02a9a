/*
 * Plays the bonus level screen, opened from the daily page's bonus panel or started with a level
 * extra, against a fixed clock. Solving records progress and the finish time in SettingsStore
 * right away. The page then hides the play panel behind a cool-down timer until the next reset,
 * after which it offers the next bonus level. The menu tests drive the solution view, hints and
 * remove ads. The drag test checks that moves in the solution leave the live board alone.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.puzzle.util.BoardDrag;
import app.puzzle.util.SettingsStore;
import app.puzzle.util.TriangleView;

@RunWith(RobolectricTestRunner.class)
public class DailyChallengePreviewActivityTest {
    // the bonus panel shows until the event's end (GameUtils.getTimeUntilEventEnd)
    private static final long NOON = DailyPage.at(2025, Calendar.SEPTEMBER, 15, 12, 0);

    private static DailyChallengePreviewActivity start(Intent intent) {
        return Robolectric.buildActivity(DailyChallengePreviewActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheBonusLevelFromThePageAndItsFinishStartsTheCoolDown() {
        DailyPage.setTime(NOON);
        DailyPage page = DailyPage.open();
        assertEquals(View.VISIBLE, page.visibility(R.id.daily_bonus_layout));

        DailyChallengePreviewActivity bonus = start(page.tap(R.id.daily_bonus_play_layout));
        // The first bonus is level 0. The checks right after solving read progress 1 and a finish
        // time of NOON without waiting.
        assertEquals(0, bonus.level);
        BoardDrag.solve(bonus.hexView, bonus.order);
        assertEquals(1, SettingsStore.getDailyPreviewLevelProgress(bonus));
        assertEquals(NOON, SettingsStore.getLastFinishPreviewLevelTime(bonus));
        ScreenTestSupport.settle(1000);
        assertEquals(View.VISIBLE, bonus.solvedLayout.getVisibility());
        bonus.findViewById(R.id.popup_ok).performClick();
        assertTrue(bonus.isFinishing());

        page.comeBack();
        ScreenTestSupport.waitUntil(() -> page.visibility(R.id.daily_bonus_playing_layout) == View.VISIBLE);
        assertEquals(View.GONE, page.visibility(R.id.daily_bonus_play_layout));
        // From 12:00 the reset at 04:00 is 16 hours away. At 04:00 the next day the play panel
        // returns and starts level 1, the stored progress.
        assertEquals("16:00:00", page.text(R.id.daily_bonus_timer_text));

        DailyPage.setTime(DailyPage.at(2025, Calendar.SEPTEMBER, 16, 4, 0));
        ScreenTestSupport.settle(1000);
        assertEquals(View.VISIBLE, page.visibility(R.id.daily_bonus_play_layout));
        assertEquals(1, page.tap(R.id.daily_bonus_play_layout).getIntExtra("level", -1));
    }

    @Test
    public void theMenuShowsTheSolutionGivesHintsAndRemoveAdsStaysUnpaid() throws Exception {
        DailyPage.setTime(NOON);
        Context context = RuntimeEnvironment.getApplication();
        DailyChallengePreviewActivity bonus = start(new Intent(context, DailyChallengePreviewActivity.class).putExtra("level", 1));

        bonus.findViewById(R.id.menu_cont).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.next_level_button).performClick();
        Dialog solution = ShadowDialog.getLatestDialog();
        assertTrue(solution.isShowing());
        assertTrue(((ViewGroup) solution.findViewById(R.id.mainLayout)).getChildAt(0) instanceof TriangleView);
        solution.findViewById(R.id.close).performClick();

        // bonus levels load no rewarded ad, so hints stay free after the first help
        bonus.findViewById(R.id.menu_cont).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_button).performClick();
        // The highlighted cell is one whose entry in order differs from its own index.
        int hint = BoardDrag.highlighted(bonus.triangleView);
        assertNotEquals(hint, bonus.order[hint]);

        bonus.findViewById(R.id.menu_cont).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_ad_button).performClick();
        ScreenTestSupport.settle(100);
        // Without a completed purchase, remove ads leaves the activity's flag and the stored
        // purchase off.
        assertFalse(bonus.removeAds);
        assertFalse(SettingsStore.isBoughtRemoveAd(bonus));
    }

    @Test
    public void draggingInTheSolutionLeavesTheLiveBoardAsItIs() {
        DailyPage.setTime(NOON);
        Context context = RuntimeEnvironment.getApplication();
        DailyChallengePreviewActivity bonus = start(new Intent(context, DailyChallengePreviewActivity.class).putExtra("level", 1));
        // Drags in the solution opened from the menu; the live order stays as returned and the
        // bonus progress stays 0.
        int[] order = BoardDrag.dragTheLastSwapInTheSolution(bonus, bonus.triangleView, bonus.order, R.id.menu_cont);
        assertArrayEquals(order, bonus.order);
        assertEquals(0, SettingsStore.getDailyPreviewLevelProgress(bonus));
    }
}
