/*
 * Robolectric tests of the upload button in the own-puzzles list on the home screen's creative
 * page. ownList switches uploads on, seeds hearts and the given Creative rows, starts
 * MainActivity, shows the creative page and returns the list. The tests click a row's upload view
 * and read the dialog or toast that follows. highlightedRule reports which rule label the latest
 * dialog draws in primary_1, then dismisses that dialog so the next upload's dialog becomes the
 * latest. The values seeded before start decide the outcome: the submit switch, hearts, daily
 * count and date.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.levels.db.Creative;
import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import com.calvofen.puzzle.i.love.hue.blendoku.game.CreativeTestSupport;
import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Uploading own puzzles from the creative page: the rules, the submit and the daily limit. */
@RunWith(RobolectricTestRunner.class)
public class MyCreativeAdapterTest {
    /**
     * Four distinct colours, so a puzzle that uses all of them passes the colour rule. Repeating
     * one, as the "two reds" puzzle does, fails it.
     */
    static final int RED = Color.RED, BLUE = Color.BLUE, YELLOW = Color.YELLOW, GREEN = Color.GREEN;
    /** 6 by 6, fixed at (0,0) and (0,5): off every line of symmetry, 34 movable tiles. */
    static final String CORNERS = "100001" + "000000" + "000000" + "000000" + "000000" + "000000";

    /** Starts the home screen with uploads switched on and the hearts uploads need. */
    private static RecyclerView ownList(Creative... puzzles) {
        // Seeds exactly the unlock amount, the lowest count the upload needs. The last test goes
        // one below it.
        return ownList(GameUtils.getUploadUnlockHearts(), puzzles);
    }

    private static RecyclerView ownList(int hearts, Creative... puzzles) {
        // All seeding happens before startMain, so the screen starts with these values already in
        // place.
        SettingsStore.setSubmitEnabled(RuntimeEnvironment.getApplication(), true);
        ScreenTestSupport.seedHearts(hearts);
        CreativeTestSupport.seedCreatives(puzzles);
        MainActivity main = ScreenTestSupport.startMain();
        CreativeTestSupport.showCreativePage(main);
        return main.findViewById(R.id.my_list_creative);
    }

    /**
     * Returns the text of the label drawn in primary_1, or null when no label is. If several
     * match, the last one in star order wins.
     */
    private static String highlightedRule() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] labels = {R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5};
        String found = null;
        for (int id : labels) {
            TextView label = dialog.findViewById(id);
            // Resolves the colour resource against the dialog's own context and compares it with
            // the label's current text colour.
            if (label.getCurrentTextColor() == GameUtils.getColorCompat(dialog.getContext(), R.color.primary_1)) {
                found = label.getText().toString();
            }
        }
        dialog.dismiss();
        return found;
    }

    /**
     * Clicks the upload view of the row bound at that adapter position.
     */
    private static void upload(RecyclerView list, int position) {
        ScreenTestSupport.row(list, position).findViewById(R.id.ll_upload).performClick();
    }

    @Test
    public void uploadNamesTheRuleThePuzzleFails() {
        // Each puzzle breaks one rule. The 3 by 3 with one fixed tile has 8 movable tiles, under
        // 25. The second 6 by 6 fixes the first and last of its 36 cells, which mirror each other
        // through the centre. The third repeats RED. The last passes 0 where the others pass 1.
        RecyclerView list = ownList(
                new Creative(RED, BLUE, YELLOW, GREEN, 3, 3, "100000000", "small", 1, ""),
                new Creative(RED, BLUE, YELLOW, GREEN, 6, 6, "1" + "0".repeat(34) + "1", "diagonal", 1, ""),
                new Creative(RED, BLUE, RED, GREEN, 6, 6, CORNERS, "two reds", 1, ""),
                new Creative(RED, BLUE, YELLOW, GREEN, 6, 6, CORNERS, "unsolved", 0, ""));
        upload(list, 0);
        assertEquals("- have at least 25 movable tiles", highlightedRule());
        upload(list, 1);
        assertEquals("- be symmetrical", highlightedRule());
        upload(list, 2);
        assertEquals("- use four different colours", highlightedRule());
        upload(list, 3);
        assertEquals("- be solved by you first", highlightedRule());
    }

    /**
     * Confirming without a name shows a toast and keeps the dialog open. Confirming with a name
     * gives the stored row an upload id, and the written document holds that id, the username and
     * the fixed string. Today's submit count then becomes 1, and a later upload click only shows
     * the id.
     */
    @Test
    public void aValidPuzzleIsSubmittedUnderAGivenNameAndCounted() throws Exception {
        RecyclerView list = ownList(new Creative(RED, BLUE, YELLOW, GREEN, 6, 6, CORNERS, "Aurora", 1, ""));
        upload(list, 0);
        Dialog submit = ShadowDialog.getLatestDialog();
        submit.findViewById(R.id.txt_confirm).performClick();
        assertEquals("Please enter a name for your puzzle", ScreenTestSupport.latestToast());
        assertTrue(submit.isShowing());

        ((EditText) submit.findViewById(R.id.edit_name)).setText("Mira");
        submit.findViewById(R.id.txt_confirm).performClick();
        // Polls for a non-empty upload id because the submit finishes after the click has
        // returned.
        ScreenTestSupport.waitUntil(() -> {
            String id = CreativeTestSupport.creatives().get(0).getUploadId();
            return id != null && !id.isEmpty();
        });
        Creative uploaded = CreativeTestSupport.creatives().get(0);
        // There is still one row, so the submit updated the existing creative rather than adding a
        // copy.
        assertEquals(1, CreativeTestSupport.creatives().size());
        assertEquals(1, uploaded.getPassed());
        File sent = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firestore/submitted_puzzles.json");
        String document = new String(Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8);
        assertTrue(document.contains(uploaded.getUploadId()));
        assertTrue(document.contains("\"username\":\"Mira\""));
        assertTrue(document.contains("\"fixed\":\"" + CORNERS + "\""));
        // The daily count rises on its own schedule, so it is waited for separately.
        ScreenTestSupport.waitUntil(() -> SettingsStore.getCreativeTodaySubmitCount(RuntimeEnvironment.getApplication()) == 1);

        // the row now tells its id instead of offering the upload again
        CreativeTestSupport.layout((MainActivity) list.getContext());
        upload(list, 0);
        assertEquals("Already submitted. Puzzle ID: " + uploaded.getUploadId(), ScreenTestSupport.latestToast());
    }

    /**
     * A count of 15 dated today makes the upload show the limit toast and open no dialog. Dating
     * the same count to a past day no longer blocks, and the next click opens the submit dialog.
     */
    @Test
    public void theDailyLimitRefusesAnUploadUntilTheNextDay() {
        // Uses the same dd-MM-yyyy pattern as the past date set later, so only the day differs
        // between the two cases.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        SettingsStore.setLastSaveDate(RuntimeEnvironment.getApplication(), today);
        SettingsStore.setSaveCountToday(RuntimeEnvironment.getApplication(), 15);
        RecyclerView list = ownList(new Creative(RED, BLUE, YELLOW, GREEN, 6, 6, CORNERS, "Aurora", 1, ""));
        // Captures the latest dialog before the click. The assertSame below then shows that the
        // refused upload opened none.
        Dialog before = ShadowDialog.getLatestDialog();
        upload(list, 0);
        assertEquals("You have submitted enough puzzles for today. Please come back tomorrow.",
                ScreenTestSupport.latestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        SettingsStore.setLastSaveDate(RuntimeEnvironment.getApplication(), "01-01-2000");
        upload(list, 0);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        // The header view marks the new dialog as the submit form.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txt_header_submit) != null);
    }

    @Test
    public void thereIsNoUploadButtonBelowTheHeartsUploadsNeed() {
        // One heart under the unlock amount removes the upload view from the row entirely, as
        // GONE.
        RecyclerView list = ownList(GameUtils.getUploadUnlockHearts() - 1,
                new Creative(RED, BLUE, YELLOW, GREEN, 6, 6, CORNERS, "Aurora", 1, ""));
        assertEquals(View.GONE, ScreenTestSupport.row(list, 0).findViewById(R.id.ll_upload).getVisibility());
    }
}
