/*
 * Checks, under Robolectric, that each of the 150 main levels loads as a board where every slot is
 * the start of exactly one cell and the target of exactly one. A cell is fixed just when its start
 * equals its target.
 */
package ui.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.puzzle.util.Cell;
import app.puzzle.util.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GridLevelsTest {

    /** Every slot is one tile's start and one tile's target; fixed tiles start home, movable ones elsewhere. */
    @Test
    public void everyMainLevelIsAShuffleOfItsMovableTiles() {
        assertEquals(150, GridLevels.getLevelCount());
        for (int level = 0; level < GridLevels.getLevelCount(); level++) {
            Cell[][] board = GameUtils.loadLevelBoard(RuntimeEnvironment.getApplication(), level);
            Set<Integer> starts = new HashSet<>();
            Set<Integer> targets = new HashSet<>();
            // Assumes every row has as many cells as the first.
            int columns = board[0].length;
            for (Cell[] row : board) {
                for (Cell cell : row) {
                    assertTrue("level " + level, cell.getX() >= 0 && cell.getX() < board.length
                            && cell.getY() >= 0 && cell.getY() < columns);
                    // Turns a position into one number, row * columns + column. For example, (2,
                    // 3) on a 5-column board gives 13, so equal numbers mean the same slot.
                    int start = cell.getX() * columns + cell.getY();
                    int target = cell.getTargetX() * columns + cell.getTargetY();
                    starts.add(start);
                    targets.add(target);
                    assertEquals("level " + level, cell.isFixed(), start == target);
                }
            }
            int slots = board.length * columns;
            // Because sets drop duplicates, sizes equal to the slot count mean no two cells share
            // a start or a target, so each set covers every slot.
            assertTrue("level " + level, starts.size() == slots && targets.size() == slots);
        }
    }
}
