/*
 * Plays the daily challenge screen, opened from the home screen's daily page or started with a
 * level extra, against a clock fixed by DailyPage.setTime. Wins are checked in two places.
 * SettingsStore records the finished level id and its time. The page locks the next level until
 * the reset and shows the reward dialog when the user comes back. BoardDrag moves cells on the
 * live board or in the solution view. The menu tests drive the controls dialog for the solution,
 * hints and the remove-ads purchase.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;

import app.decor.DecorStore;
import app.decor.ImageResolver;
import app.dialog.ResultDialog;
import app.puzzle.util.BoardDrag;
import app.puzzle.util.SettingsStore;
import app.puzzle.util.TriangleView;

@RunWith(RobolectricTestRunner.class)
public class DailyChallengeActivityTest {
    /**
     * Noon local time. Each test sets the clock to it first, so stored finish times compare equal
     * to it.
     */
    private static final long NOON = DailyPage.at(2026, Calendar.JUNE, 15, 12, 0);
    private final Context context = RuntimeEnvironment.getApplication();

    private static DailyChallengeActivity start(Intent intent) {
        return Robolectric.buildActivity(DailyChallengeActivity.class, intent).setup().get();
    }

    @Test
    public void playsTodaysLevelFromThePageToItsWinAndThePageLocksTheNextUntilTheReset() {
        DailyPage.setTime(NOON);
        DailyPage page = DailyPage.open();
        assertEquals("JUNE\nLevel 1", page.text(R.id.daily_play_text));
        assertEquals("15 more days to go", page.text(R.id.daily_streak_text));

        DailyChallengeActivity level = start(page.tap(R.id.daily_play_layout));
        assertEquals(20260601, level.level);
        BoardDrag.solve(level.hexBoard, level.cellOrder);
        // The finish time is polled because it lands after the win. It equals NOON because the
        // clock does not move.
        ScreenTestSupport.waitUntil(() -> SettingsStore.getLastFinishDailyChallengeTime(level) == NOON);
        assertEquals(20260601, SettingsStore.getLastFinishDailyChallengeId(level));
        ScreenTestSupport.settle(1000);
        assertEquals(View.VISIBLE, level.winLayout.getVisibility());
        level.findViewById(R.id.exitButton).performClick();
        assertTrue(level.isFinishing());

        page.comeBack();
        ScreenTestSupport.waitUntil(() -> page.visibility(R.id.daily_playing_layout) == View.VISIBLE);
        assertEquals(View.GONE, page.visibility(R.id.daily_play_layout));
        // The next level opens at 04:00 local. From 12:00 that leaves 16 hours, shown as 16:00:00,
        // and moving the clock to 04:00 the next day unlocks Level 2 below.
        assertEquals("16:00:00", page.text(R.id.daily_time_text_2));
        // The first cell of the first row of the level grid shows its stars once that level is
        // finished.
        View firstLevel = ((ViewGroup) ((ViewGroup) page.root.findViewById(R.id.daily_grid_view)).getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, firstLevel.findViewById(R.id.level_item_image_stars).getVisibility());

        DailyPage.setTime(DailyPage.at(2026, Calendar.JUNE, 16, 4, 0));
        ScreenTestSupport.settle(1000);
        assertEquals(View.VISIBLE, page.visibility(R.id.daily_play_layout));
        assertEquals("JUNE\nLevel 2", page.text(R.id.daily_play_text));
    }

    @Test
    public void aRewardDaysWinGrantsItsDecorWhichThePageShowsAndThePickerLists() {
        DailyPage.setTime(NOON);
        // A finish of 20260609 one day earlier, 24 × 3600 × 1000 = 86,400,000 ms before NOON,
        // makes the page start 20260610 as today's level.
        SettingsStore.setLastFinishDailyChallengeId(context, 20260609);
        SettingsStore.setLastFinishDailyChallengeTime(context, NOON - 24 * 3600 * 1000L);
        DailyPage page = DailyPage.open();
        DailyChallengeActivity level = start(page.tap(R.id.daily_play_layout));
        assertEquals(20260610, level.level);

        // one swap short of the order is no win
        while (BoardDrag.misplaced(level.cellOrder) > 2) BoardDrag.moveHome(level.triangleBoard, level.cellOrder);
        // With two cells still out of place, the controls stay shown and the last finished id is
        // still the old one.
        ScreenTestSupport.settle(1000);
        assertEquals(View.VISIBLE, level.controlsLayout.getVisibility());
        assertEquals(20260609, SettingsStore.getLastFinishDailyChallengeId(level));

        BoardDrag.moveHome(level.triangleBoard, level.cellOrder);
        ScreenTestSupport.waitUntil(() -> SettingsStore.getLastFinishDailyChallengeTime(level) == NOON);
        assertEquals(20260610, SettingsStore.getLastFinishDailyChallengeId(level));
        // This win grants one of decor 0, the only entry in the small counts.
        assertEquals(Collections.singletonMap(0, 1), DecorStore.getSmallCounts(context));
        ScreenTestSupport.settle(1000);
        level.findViewById(R.id.exitButton).performClick();

        page.comeBack();
        // Coming back shows the reward as a ResultDialog carrying the decor's art. Sharing starts
        // an intent that wraps a send intent and writes the picture to images/image.png in the
        // cache. The dialog stays open through the share and closes only when its overlay is
        // tapped.
        ScreenTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ResultDialog);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward.isShowing());
        int decorArt = ImageResolver.getImageRes(context, 0);
        assertNotEquals(0, decorArt);
        assertEquals(decorArt, drawableOf(reward.findViewById(R.id.img_ic_emoji)));
        reward.findViewById(R.id.imgbtn_share).performClick();
        Intent share = shadowOf(page.home.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(new File(context.getCacheDir(), "images/image.png").length() > 0);
        assertTrue(reward.isShowing());
        reward.findViewById(R.id.lay_overlay).performClick();
        assertFalse(reward.isShowing());
        assertEquals(View.VISIBLE, page.visibility(R.id.daily_tip_image));

        // The decor picker fills its list after it opens, so the list is polled; its first row
        // shows the decor just granted.
        page.root.findViewById(R.id.daily_tip_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ScreenTestSupport.waitUntil(() -> ((ViewGroup) picker.findViewById(R.id.ll_list)).getChildCount() > 0);
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.ll_list)).getChildAt(0);
        assertEquals(decorArt, drawableOf(firstRow.getChildAt(0).findViewById(R.id.img)));
    }

    @Test
    public void theMenuShowsTheSolutionFreeOnceThenHintsAfterARewardedAdAndRemoveAdsStaysUnpaid() throws Exception {
        DailyPage.setTime(NOON);
        // the level a user plays after five this month: its ads load
        DailyChallengeActivity level = start(new Intent(context, DailyChallengeActivity.class).putExtra("level", 20260606));
        ScreenTestSupport.settle(100);

        // The first menu choice shows the solution without any ad dialog, as a TriangleView at the
        // top of its main layout.
        level.findViewById(R.id.controlsButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.next_level_button).performClick();
        Dialog solution = ShadowDialog.getLatestDialog();
        assertTrue(solution.isShowing());
        assertTrue(((ViewGroup) solution.findViewById(R.id.mainLayout)).getChildAt(0) instanceof TriangleView);
        solution.findViewById(R.id.close).performClick();

        level.findViewById(R.id.controlsButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_button).performClick();
        // The hint waits for the rewarded-ad dialog: nothing is highlighted (-1) until its ok
        // button is tapped. After that, the highlighted cell is one whose entry in cellOrder
        // differs from its own index.
        assertEquals(-1, BoardDrag.highlighted(level.triangleBoard));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        ScreenTestSupport.settle(100);
        int hint = BoardDrag.highlighted(level.triangleBoard);
        assertNotEquals(hint, level.cellOrder[hint]);

        level.findViewById(R.id.controlsButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_ad_button).performClick();
        ScreenTestSupport.settle(100);
        // Without a completed purchase, remove ads leaves both the activity's flag and the stored
        // purchase off.
        assertFalse(level.adsRemoved);
        assertFalse(SettingsStore.isBoughtRemoveAd(level));
    }

    @Test
    public void draggingInTheSolutionLeavesTheLiveBoardAsItIs() {
        DailyPage.setTime(NOON);
        DailyChallengeActivity level = start(new Intent(context, DailyChallengeActivity.class).putExtra("level", 20260601));
        // Drags in the solution view opened from the controls button. The returned order must
        // still equal the live one, the controls stay shown, and no finish id is stored (0).
        int[] order = BoardDrag.dragTheLastSwapInTheSolution(level, level.hexBoard, level.cellOrder, R.id.controlsButton);
        assertArrayEquals(order, level.cellOrder);
        assertEquals(View.VISIBLE, level.controlsLayout.getVisibility());
        assertEquals(0, SettingsStore.getLastFinishDailyChallengeId(level));
    }

    /**
     * Resource id the image's drawable was built from, read through its Robolectric shadow, so
     * pictures can be compared as ids.
     */
    private static int drawableOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
