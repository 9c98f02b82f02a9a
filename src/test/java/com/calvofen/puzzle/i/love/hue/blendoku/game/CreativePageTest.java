/*
 * Drives the creative page end to end under Robolectric. The editor builds a grid from four picked
 * corner colours and a size, then saves it through a name dialog. After saving, the user either
 * plays the puzzle or closes the editor. Each test checks what the screens wrote by reading the
 * stored Creative rows through CreativeTestSupport. It checks what the user sees through the home
 * screen's lists on pager item 3. Saves, list refreshes and follow-up dialogs land after the click
 * that starts them, so checks wait through ScreenTestSupport.waitUntil or settle.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.levels.db.Creative;
import app.puzzle.util.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreativePageTest {

    /**
     * Opens the colour dialog of one corner button and sets its sliders. The slider column is the
     * first child of the dialog's custom view; its children 1, 2 and 3 take red, green and blue,
     * and child 0 is left alone. The positive button commits the colour, so this colour dialog
     * must be the latest dialog shown when the method runs.
     */
    private static void pickColour(CreativeActivity editor, int buttonId, int red, int green, int blue) {
        editor.findViewById(buttonId).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout sliders = (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((SeekBar) sliders.getChildAt(1)).setProgress(red);
        ((SeekBar) sliders.getChildAt(2)).setProgress(green);
        ((SeekBar) sliders.getChildAt(3)).setProgress(blue);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void makesAndSavesAPuzzleThenPlaysItToItsWin() {
        ActivityController<MainActivity> home = ScreenTestSupport.startHome();
        MainActivity main = home.get();
        CreativeTestSupport.showCreativePage(main);
        main.creativeFragment.getView().findViewById(R.id.my_creative_text).performClick();
        CreativeActivity editor = ScreenTestSupport.follow(main, CreativeActivity.class);

        pickColour(editor, R.id.color_button_1, 255, 0, 0);
        pickColour(editor, R.id.color_button_2, 0, 0, 255);
        pickColour(editor, R.id.color_button_3, 255, 255, 0);
        pickColour(editor, R.id.color_button_4, 0, 255, 0);
        // The editor starts at 7 by 7 cells, so three taps on each minus button give 4 by 4, which
        // the next check counts as 16 tiles.
        for (int i = 0; i < 3; i++) {
            editor.findViewById(R.id.width_down).performClick();
            editor.findViewById(R.id.height_down).performClick();
        }
        ViewGroup grid = editor.findViewById(R.id.grid_layout);
        assertEquals(16, grid.getChildCount());
        // the corner cell at col 0, row 0 is marked fixed
        ScreenTestSupport.tileAt(grid, 0, 0).performClick();

        // Confirming the name saves the puzzle and then shows a second dialog. The wait polls
        // until the latest dialog is no longer the name dialog, so the offer below is read from
        // the dialog that follows.
        editor.findViewById(R.id.check_layout).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edit_name)).setText("Sunrise");
        nameDialog.findViewById(R.id.txt_confirm).performClick();
        ScreenTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != nameDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        // Choosing to play ends the editor and starts the player, which is picked up further down
        // from the editor's started activities.
        offer.findViewById(R.id.play_row).performClick();
        assertTrue(editor.isFinishing());

        List<Creative> saved = CreativeTestSupport.creatives();
        assertEquals(1, saved.size());
        assertEquals("Sunrise", saved.get(0).getName());
        // Sixteen characters, one per cell of the 4 by 4 grid, with only the tapped corner marked;
        // a new puzzle is stored with passed at 0.
        assertEquals("1000000000000000", saved.get(0).getFixed());
        assertEquals(0, saved.get(0).getPassed());

        PlayCreativeActivity play = ScreenTestSupport.follow(editor, PlayCreativeActivity.class);
        // Tap swaps run until the board is solved; a count above zero shows the saved puzzle did
        // not open already in order.
        int swaps = ScreenTestSupport.solveByTaps(play.findViewById(R.id.rlBoard));
        assertTrue(swaps > 0);
        // Time is moved on before the stats panel is checked, and the passed mark is polled rather
        // than read once.
        ScreenTestSupport.settle(1200);
        assertEquals(View.VISIBLE, play.findViewById(R.id.llStats).getVisibility());
        ScreenTestSupport.waitUntil(() -> CreativeTestSupport.creatives().get(0).getPassed() == 1);

        // back on the home screen the own list shows it
        CreativeTestSupport.comeBack(home);
        RecyclerView own = main.creativeFragment.getView().findViewById(R.id.my_list_creative);
        ScreenTestSupport.waitUntil(() -> own.getAdapter().getItemCount() == 1);
    }

    @Test
    public void anEmptyNameSavesThePuzzleUnderNoName() {
        // Built directly, without the home screen, the editor keeps its starting size. Confirming
        // an untouched name dialog stores the default name "No name", a width of 7 and 49 unmarked
        // cells.
        CreativeActivity editor = Robolectric.buildActivity(CreativeActivity.class).setup().get();
        editor.findViewById(R.id.check_layout).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        nameDialog.findViewById(R.id.txt_confirm).performClick();
        ScreenTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != nameDialog);
        List<Creative> saved = CreativeTestSupport.creatives();
        assertEquals("No name", saved.get(0).getName());
        assertEquals(7, saved.get(0).getWidth());
        assertEquals("0".repeat(49), saved.get(0).getFixed());
    }

    @Test
    public void editingKeepsTheSolvedMarkOnlyWhileThePuzzleIsUnchanged() {
        // Seeded as already solved once, with the first and last of its 16 cells fixed.
        CreativeTestSupport.seedCreatives(new Creative(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN, 4, 4,
                "1000000000000001", "Dusk", 1, ""));
        ActivityController<MainActivity> home = ScreenTestSupport.startHome();
        MainActivity main = home.get();
        CreativeTestSupport.showCreativePage(main);
        RecyclerView own = main.creativeFragment.getView().findViewById(R.id.my_list_creative);

        ScreenTestSupport.row(own, 0).findViewById(R.id.ll_edit).performClick();
        CreativeActivity editor = ScreenTestSupport.follow(main, CreativeActivity.class);
        // Renaming alone keeps the row's passed mark and its fixed cells.
        saveUnderName(editor, "Dusk again");
        Creative kept = CreativeTestSupport.creatives().get(0);
        assertEquals("Dusk again", kept.getName());
        assertEquals(1, kept.getPassed());
        assertEquals("1000000000000001", kept.getFixed());

        CreativeTestSupport.comeBack(home);
        ScreenTestSupport.row(own, 0).findViewById(R.id.ll_edit).performClick();
        editor = ScreenTestSupport.follow(main, CreativeActivity.class);
        // Widening by one column makes the puzzle 5 by 4, so the fixed string grows from 16 to 20
        // characters. The old 16 marks stay at the front, followed by four unmarked ones. Passed
        // drops to 0 because the puzzle changed. The list still holds one row, so the edit
        // replaced the stored puzzle instead of adding one.
        editor.findViewById(R.id.width_up).performClick();
        saveUnderName(editor, "Dusk again");
        List<Creative> saved = CreativeTestSupport.creatives();
        assertEquals(1, saved.size());
        assertEquals(5, saved.get(0).getWidth());
        assertEquals("10000000000000010000", saved.get(0).getFixed());
        assertEquals(0, saved.get(0).getPassed());
    }

    /**
     * Saves through the name dialog, then takes the close choice of the dialog that follows, which
     * ends the editor without playing.
     */
    private static void saveUnderName(CreativeActivity editor, String name) {
        editor.findViewById(R.id.check_layout).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edit_name)).setText(name);
        nameDialog.findViewById(R.id.txt_confirm).performClick();
        ScreenTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != nameDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.close_row).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void deleteAsksFirstThenRemovesThePuzzle() {
        CreativeTestSupport.seedCreatives(new Creative(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN, 4, 4,
                "1000000000000001", "Dusk", 0, ""));
        MainActivity main = ScreenTestSupport.startMain();
        CreativeTestSupport.showCreativePage(main);
        RecyclerView own = main.creativeFragment.getView().findViewById(R.id.my_list_creative);

        // The first delete tap only asks. Tapping the dialog's message leaves the puzzle stored,
        // and only the confirm button removes it. After the confirm, the list is polled until it
        // is empty.
        ScreenTestSupport.row(own, 0).findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message).performClick();
        assertEquals(1, CreativeTestSupport.creatives().size());

        ScreenTestSupport.row(own, 0).findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ScreenTestSupport.waitUntil(() -> own.getAdapter().getItemCount() == 0);
        assertTrue(CreativeTestSupport.creatives().isEmpty());
    }

    @Test
    public void theInfoOverlayOpensAndClosesByItsButtonAndBack() {
        MainActivity main = ScreenTestSupport.startMain();
        CreativeTestSupport.showCreativePage(main);
        View page = main.creativeFragment.getView();
        View overlay = page.findViewById(R.id.overlay_layout);

        page.findViewById(R.id.show_overlay_layout).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        page.findViewById(R.id.hide_overlay_layout).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        page.findViewById(R.id.show_overlay_layout).performClick();
        // Back closes the open overlay and is used up there: the pager stays on the creative page,
        // item 3.
        main.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void theFilterShowsOnlySharedPuzzlesNotYetPlayed() throws Exception {
        // Seeded before the home screen starts: hearts at the upload unlock count, and a stored
        // 9-move result for the shared puzzle p1. A remote config then serves two shared puzzles
        // with uploads enabled. startAndFetch runs past the fetch, so the shared list holds both
        // puzzles.
        ScreenTestSupport.seedHearts(GameUtils.getUploadUnlockHearts());
        CreativeTestSupport.seedUserLevel("p1", 9);
        CreativeTestSupport.serveRemoteConfig(true, SharedPuzzleListTest.FIRST, SharedPuzzleListTest.SECOND);
        MainActivity main = CreativeTestSupport.startAndFetch().get();
        CreativeTestSupport.showCreativePage(main);
        View page = main.creativeFragment.getView();
        RecyclerView shared = page.findViewById(R.id.user_level_grid);
        TextView filter = page.findViewById(R.id.checkbox_text);
        assertEquals(View.VISIBLE, filter.getVisibility());
        assertEquals(2, shared.getAdapter().getItemCount());

        // Checking the filter hides the shared puzzle that has a stored result and leaves only the
        // one not yet played; a second tap unchecks it and brings both back.
        filter.performClick();
        assertTrue(((CheckBox) page.findViewById(R.id.checkbox)).isChecked());
        assertEquals(1, shared.getAdapter().getItemCount());
        assertEquals("Ember Glow", ((TextView) ScreenTestSupport.row(shared, 0).findViewById(R.id.tv_username)).getText().toString());

        filter.performClick();
        assertEquals(2, shared.getAdapter().getItemCount());
    }
}
