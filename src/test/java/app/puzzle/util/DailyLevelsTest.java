/*
 * Checks three GameUtils results. Each June daily level and each preview level must be a shuffle
 * of its whole board, with a mask marking the pieces already home. The cool-down must end at the
 * next 04:00. The solved hex and triangle colour grids must carry the four given colours at their
 * corners.
 */
package app.puzzle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.calvofen.puzzle.i.love.hue.blendoku.game.DailyPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.presets.LevelRules;
import app.presets.PuzzleSetup;

@RunWith(RobolectricTestRunner.class)
public class DailyLevelsTest {
    private static final long HOUR = 3600 * 1000L;

    @Test
    public void everyDailyAndBonusLevelIsAShuffleOfItsWholeBoard() {
        // Walks ids 20260601 through 20260631, one per day number from 1 to 31.
        for (int day = 1; day <= 31; day++) {
            check(GameUtils.parseLevelInfoAlt(20260600 + day));
        }
        for (int i = 0; i < LevelRules.getPreviewLevelCount(); i++) {
            check(GameUtils.parseLevelInfo(i));
        }
    }

    /**
     * Passes only if order has one entry per board cell and at least one piece is out of place. No
     * value may repeat: seen catches a second use, and an out-of-range value throws. mask[i] must
     * be true exactly where piece i already sits at position i.
     */
    private static void check(PuzzleSetup level) {
        int[] order = level.getOrder();
        assertEquals(GameUtils.countHexCells(level.getBoardType(), level.getSideLength()), order.length);
        assertTrue(BoardDrag.misplaced(order) > 0);
        boolean[] seen = new boolean[order.length];
        for (int i = 0; i < order.length; i++) {
            assertFalse(seen[order[i]]);
            seen[order[i]] = true;
            assertEquals(order[i] == i, level.getMask()[i]);
        }
    }

    @Test
    public void aCoolDownRunsToTheNextFourOClock() {
        long noon = DailyPage.at(2026, Calendar.JUNE, 15, 12, 0);
        long three = DailyPage.at(2026, Calendar.JUNE, 15, 3, 0);
        long four = DailyPage.at(2026, Calendar.JUNE, 15, 4, 0);
        // From noon the next 04:00 is 16 hours away, and from 03:00 it is one hour. At exactly
        // 04:00 the reset has just passed, so the wait is a full 24 hours.
        assertEquals(16 * HOUR, GameUtils.getMillisUntilReset(noon, noon));
        assertEquals(HOUR, GameUtils.getMillisUntilReset(three, three));
        assertEquals(24 * HOUR, GameUtils.getMillisUntilReset(four, four));
        // With the clock at the next day's 04:00, the cool-down that began at noon is over and
        // reads zero.
        assertEquals(0, GameUtils.getMillisUntilReset(noon, DailyPage.at(2026, Calendar.JUNE, 16, 4, 0)));
    }

    @Test
    public void theSolvedHexAndTriangleBoardsRunBetweenTheFourCornerColours() {
        Context context = RuntimeEnvironment.getApplication();
        String[] corners = {"#FA8770", "#78EB52", "#6CB5D9", "#9E36B2"};
        HexView hexes = new HexView(context);
        hexes.setN(3);
        hexes.getHexCount();
        BoardCell[][] hexColours = GameUtils.buildHexColorGrid(3, corners[0], corners[1], corners[2], corners[3], hexes.getHexes());
        // The corners are the cells at rows 0 and 4, columns 0 and 2, compared in the same order
        // as the corners array.
        assertColours(corners, hexColours[0][0], hexColours[0][2], hexColours[4][0], hexColours[4][2]);

        TriangleView triangles = new TriangleView(context);
        triangles.setN(5);
        triangles.getTriangleCount();
        BoardCell[][] triangleColours = GameUtils.buildTriangleColorGrid(5, corners[0], corners[1], corners[2], corners[3], triangles.getTriangles());
        assertColours(corners, triangleColours[0][0], triangleColours[0][4], triangleColours[3][0], triangleColours[3][4]);
    }

    private static void assertColours(String[] expected, BoardCell... cells) {
        for (int i = 0; i < expected.length; i++) {
            // Rebuilds an ARGB int from the cell's red, green and blue and compares it with the
            // parsed colour string.
            assertEquals(Color.parseColor(expected[i]), GameUtils.makeArgbColor(cells[i].getRed(), cells[i].getGreen(), cells[i].getBlue()));
        }
    }
}
