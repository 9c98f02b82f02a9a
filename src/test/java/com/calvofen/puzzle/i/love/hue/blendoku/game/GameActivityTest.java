/*
 * Robolectric tests of the level grid and the game screen. They cover which cells open a level for
 * a given heart count, the colours of solved cells, and tile swaps by drag and tap around fixed
 * tiles. They also cover best move counts kept in the database, surviving recreation, back
 * confirmation, hint and solution behind a rewarded ad, ad removal through a held purchase, and
 * the result dialog's next and retry buttons. Games are either started from a grid cell's recorded
 * intent or built from an intent with level, move and heart extras. The win state and move count
 * are read off views rather than game state.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.levels.db.Level;
import app.puzzle.util.Cell;
import app.puzzle.util.SettingsStore;
import ui.picker.GridLevels;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearStore() {
        // purchases is static and shared by all tests, so clearing it keeps a purchase added in
        // one test from making later tests see ads as removed.
        BillingClient.purchases.clear();
    }

    private static View gridCell(MainActivity main, int level) {
        // The index is zero-based, so cell 3 is the one the comments call level 4.
        RecyclerView grid = main.levelGridFragment.getView().findViewById(R.id.my_grid);
        return ScreenTestSupport.row(grid, level);
    }

    /** The intent MainActivity.startGame sends, as a caller with these values would send it. */
    private ActivityController<GameActivity> startGame(int level, int move, int heart) {
        // Every caller in this class passes -1 for move; the heart extra varies with the level
        // being played.
        Intent intent = new Intent(app, GameActivity.class)
                .putExtra("level", level).putExtra("move", move).putExtra("heart", heart);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        ScreenTestSupport.settle(100);
        return controller;
    }

    private static RelativeLayout board(GameActivity game) {
        return game.findViewById(R.id.game_board);
    }

    private static String moves(GameActivity game) {
        return ((TextView) game.findViewById(R.id.text_move)).getText().toString();
    }

    private static boolean won(GameActivity game) {
        // A win is detected only by the bottom layout turning GONE, not by inspecting the board.
        return game.findViewById(R.id.layout_bottom).getVisibility() == View.GONE;
    }

    private static Dialog openResult(GameActivity game) {
        // The summary is expected to be visible once 1100 ms have settled after the win; its play
        // button then opens the result dialog, which is returned as the latest dialog shown.
        ScreenTestSupport.settle(1100);
        assertEquals(View.VISIBLE, game.findViewById(R.id.layout_summary).getVisibility());
        game.findViewById(R.id.btn_play).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Level stored(int level) {
        return ScreenTestSupport.inDatabase(db -> db.levelDao().findByIndex(level));
    }

    private static View tileAt(GameActivity game, int x, int y) {
        return ScreenTestSupport.tileAt(board(game), x, y);
    }

    private static boolean swapOneHome(GameActivity game) {
        return ScreenTestSupport.swapOneHome(board(game));
    }

    private static void solve(GameActivity game) {
        ScreenTestSupport.solveByTaps(board(game));
    }

    @Test
    public void aNewUserPlaysTheFirstLevelFromTheGridToItsWin() {
        ActivityController<MainActivity> home = ScreenTestSupport.startHome();
        MainActivity main = home.get();
        gridCell(main, 0).performClick();
        // Robolectric records the started intent instead of launching it, so it is replayed below
        // into a separately built GameActivity while home is paused and stopped.
        Intent intent = shadowOf(main).getNextStartedActivity();
        home.pause().stop();

        ActivityController<GameActivity> play = Robolectric.buildActivity(GameActivity.class, intent).setup();
        GameActivity game = play.get();
        // The first level shows a tip dialog at start, and it is dismissed before the board is
        // worked.
        ShadowDialog.getLatestDialog().dismiss(); // the first level's tip
        assertEquals("0", moves(game));
        // three swaps solve it; the board is not won before the last
        for (int swap = 0; swap < 3; swap++) {
            assertFalse(won(game));
            assertTrue(swapOneHome(game));
        }
        assertTrue(won(game));
        assertEquals("3", moves(game));

        // Next on the result finishes the game; for level 0 the test expects the finish right
        // after a 100 ms settle.
        openResult(game).findViewById(R.id.play_button_layout).performClick();
        ScreenTestSupport.settle(100);
        assertTrue(game.isFinishing());
        play.pause().stop().destroy();

        // Restarting home reloads the heart count, which is polled because it is written after the
        // reload; one solved level gives one heart.
        home.restart().resume();
        ScreenTestSupport.waitUntil(() -> "1".equals(((TextView) main.findViewById(R.id.heart_count_text)).getText().toString()));
        // the heart opens level 4; the solved level now opens its preview instead of a game
        assertEquals(View.GONE, gridCell(main, 3).findViewById(R.id.lockIcon).getVisibility());
        gridCell(main, 0).performClick();
        // A solved level no longer starts a game: the click starts no activity and shows a preview
        // dialog that has a play button.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.play));
    }

    @Test
    public void aLevelOpensOnlyOnceItsHeartRequirementIsMet() {
        MainActivity main = ScreenTestSupport.startMain();
        // level 3 needs no heart, level 4 one
        assertEquals(View.GONE, gridCell(main, 2).findViewById(R.id.lockIcon).getVisibility());
        assertEquals(View.VISIBLE, gridCell(main, 3).findViewById(R.id.lockIcon).getVisibility());
        gridCell(main, 3).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(main.getString(R.string.product6, 1), toast.getText().toString());
        gridCell(main, 2).performClick();
        // The level extra carries the zero-based index, 2 for the third cell.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("level", -1));
    }

    @Test
    public void eachSolvedLevelKeepsItsOwnColourBesideLockedOnes() {
        // With two hearts, cells 0 and 1 take the colour at their own index in GridLevels.colors,
        // while cell 5 is still locked.
        ScreenTestSupport.seedHearts(2);
        MainActivity main = ScreenTestSupport.startMain();
        assertEquals(View.VISIBLE, gridCell(main, 5).findViewById(R.id.lockIcon).getVisibility());
        for (int level = 0; level < 2; level++) {
            LayerDrawable background = (LayerDrawable) gridCell(main, level).getBackground();
            // The colour is read from the colorOverlay layer of the cell's layered background.
            GradientDrawable colour = (GradientDrawable) background.findDrawableByLayerId(R.id.colorOverlay);
            assertEquals(Color.parseColor(GridLevels.colors[level]), colour.getColor().getDefaultColor());
        }
    }

    @Test
    public void aDragSwapsTwoMovableTilesAndCountsOneMove() {
        // Tiles are addressed by board column and row. Level 5 is played with five hearts, and its
        // tiles at (1,1) and (2,1) can be moved.
        GameActivity game = startGame(5, -1, 5).get();
        View a = tileAt(game, 1, 1);
        View b = tileAt(game, 2, 1);
        Cell cellA = (Cell) a.getTag();
        Cell cellB = (Cell) b.getTag();
        float bx = b.getX();
        float by = b.getY();
        ScreenTestSupport.drag(a, b);
        assertEquals("1", moves(game));
        // After the drag, the two views have traded board positions, and a sits where b was to
        // within half a pixel. Each tag still holds its own targetX and colour, so the swap moves
        // the views and keeps each tile's data with it.
        assertSame(a, tileAt(game, 2, 1));
        assertSame(b, tileAt(game, 1, 1));
        assertEquals(cellA.targetX, ((Cell) a.getTag()).targetX);
        assertEquals(cellB.color, ((Cell) b.getTag()).color);
        assertEquals(bx, a.getX(), 0.5f);
        assertEquals(by, a.getY(), 0.5f);
    }

    @Test
    public void aFixedTileNeverMoves() {
        GameActivity game = startGame(5, -1, 5).get();
        View fixed = tileAt(game, 0, 0);
        View movable = tileAt(game, 0, 1);
        // Tile (0,0) of level 5 is fixed. Dragging a movable tile onto it changes neither
        // position, a tap on it reports false, and no move is counted.
        assertTrue(((Cell) fixed.getTag()).fixed);
        float mx = movable.getX();
        float my = movable.getY();
        ScreenTestSupport.drag(movable, fixed);
        assertSame(movable, tileAt(game, 0, 1));
        assertSame(fixed, tileAt(game, 0, 0));
        assertEquals(my, movable.getY(), 0.5f);
        assertEquals(mx, movable.getX(), 0.5f);
        assertFalse(ScreenTestSupport.tap(fixed));
        assertEquals("0", moves(game));
    }

    @Test
    public void aResultReplacesTheStoredOneOnlyWhenItTakesFewerMoves() {
        ScreenTestSupport.inDatabase(db -> {
            // Stored rows give index 0 a move count of 5 and index 1 a move count of 2. Both
            // levels are then solved in 3 moves, so only index 0's record should drop to 3.
            db.levelDao().insertAll(Arrays.asList(new Level(0, 5), new Level(1, 2)));
            return null;
        });
        ActivityController<MainActivity> home = ScreenTestSupport.startHome();
        Intent[] plays = new Intent[2];
        for (int level = 0; level < 2; level++) {
            gridCell(home.get(), level).performClick();
            // A stored level's cell opens its preview, and the preview's play button starts the
            // game; both intents are taken before home is paused.
            ShadowDialog.getLatestDialog().findViewById(R.id.play).performClick();
            plays[level] = shadowOf(home.get()).getNextStartedActivity();
        }
        home.pause().stop();

        for (int level = 0; level < 2; level++) {
            GameActivity game = Robolectric.buildActivity(GameActivity.class, plays[level]).setup().get();
            if (level == 0) ShadowDialog.getLatestDialog().dismiss();
            // Solving starts only once levelSaved is true, which the test reads as the game's
            // level record being ready for the result.
            ScreenTestSupport.waitUntil(() -> game.levelSaved);
            solve(game);
            assertEquals("3", moves(game));
        }
        ScreenTestSupport.waitUntil(() -> stored(0).getMoveCount() == 3);
        // Extra time after index 0's write gives any write for index 1 the chance to land before
        // the check that it kept 2.
        ScreenTestSupport.settle(200);
        assertEquals(2, stored(1).getMoveCount());
    }

    @Test
    public void theBoardSurvivesRecreationAndBackAsksBeforeLeaving() {
        ActivityController<GameActivity> play = startGame(5, -1, 5);
        ScreenTestSupport.drag(tileAt(play.get(), 1, 1), tileAt(play.get(), 2, 1));
        // The tile layout and the move count taken after one swap must come back unchanged after
        // the activity is recreated.
        List<String> before = ScreenTestSupport.cells(board(play.get()));
        play.recreate();
        GameActivity game = play.get();
        assertEquals(before, ScreenTestSupport.cells(board(game)));
        assertEquals("1", moves(game));

        // Back does not leave at once: it shows the exit warning, and the activity finishes only
        // after the confirm button is clicked.
        game.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.exit_warning),
                ((TextView) exit.findViewById(R.id.dialog_title)).getText().toString());
        assertFalse(game.isFinishing());
        exit.findViewById(R.id.confirm).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void hintAndSolutionAreFreeOnceThenBehindARewardedAd() {
        GameActivity game = startGame(3, -1, 3).get();
        game.findViewById(R.id.btn_game_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The first hint opens no new dialog and makes a misplaced tile animate. The solution
        // button on the second menu opens an offer, whose ok runs the rewarded ad; after it
        // settles, the solution preview is the showing dialog.
        menu.findViewById(R.id.hint_button).performClick();
        // the free hint: no offer, a misplaced tile blinks
        assertSame(menu, ShadowDialog.getLatestDialog());
        assertNotNull(blinkingTile(game));

        game.findViewById(R.id.btn_game_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.next_level_button).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.ok_btn).performClick();
        assertSame(offer, ShadowDialog.getLatestDialog());
        ScreenTestSupport.settle(100);
        // the rewarded ad ran and earned the solution preview
        Dialog preview = ShadowDialog.getLatestDialog();
        assertNotSame(offer, preview);
        assertTrue(preview.isShowing());
        assertNotNull(preview.findViewById(R.id.button_play_layout));
    }

    /**
     * Returns the first board child with an animation attached, asserting that its cell is off its
     * target in x or y; null if no tile animates.
     */
    private static View blinkingTile(GameActivity game) {
        RelativeLayout board = board(game);
        for (int i = 0; i < board.getChildCount(); i++) {
            View tile = board.getChildAt(i);
            if (tile.getAnimation() != null) {
                Cell cell = (Cell) tile.getTag();
                assertTrue(cell.x != cell.targetX || cell.y != cell.targetY);
                return tile;
            }
        }
        return null;
    }

    @Test
    public void removeAdsStaysUnpaidAndAHeldPurchaseRemovesTheAds() throws Exception {
        GameActivity game = startGame(3, -1, 3).get();
        game.findViewById(R.id.btn_game_menu).performClick();
        // With no held purchase, the remove-ads button leaves the ads-removed flag false.
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_ad_button).performClick();
        ScreenTestSupport.settle(100);
        assertFalse(SettingsStore.isAdsRemoved(game));

        // A held purchase whose productIds list remove_ads is picked up when a new game starts:
        // the flag becomes true and the menu hides its remove-ads button.
        BillingClient.purchases.add(new Purchase("{\"productIds\":[\"remove_ads\"]}", ""));
        GameActivity paid = startGame(3, -1, 3).get();
        assertTrue(SettingsStore.isAdsRemoved(paid));
        paid.findViewById(R.id.btn_game_menu).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.remove_ad_button).getVisibility());
    }

    @Test
    public void nextShowsAnInterstitialBeforeGoingHomeAndRetryRestartsTheLevel() {
        // Level 2 is played with eleven hearts. Next does not finish right away, because an
        // interstitial shows first, and the finish comes after the settle. Retry finishes at once
        // and starts GameActivity again with the same level extra.
        GameActivity game = startGame(2, -1, 11).get();
        solve(game);
        openResult(game).findViewById(R.id.play_button_layout).performClick();
        assertFalse(game.isFinishing());
        ScreenTestSupport.settle(100);
        assertTrue(game.isFinishing());

        GameActivity again = startGame(2, -1, 11).get();
        solve(again);
        openResult(again).findViewById(R.id.retry_button_layout).performClick();
        assertTrue(again.isFinishing());
        Intent retry = shadowOf(again).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals(2, retry.getIntExtra("level", -1));
    }
}
