/*
 * Plain JUnit check of every LevelTable level. A board's cells must map one-to-one onto target
 * slots, and fixed cells must already sit on their target. The swaps needed to sort the board,
 * counted by cycles, must not exceed the level's cellCounts entry.
 */
package app.colors;

import static org.junit.Assert.assertTrue;

import app.puzzle.util.Cell;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class LevelTableTest {

    /** A board of n misplaced tiles in c cycles needs n - c swaps; fixed tiles never move. */
    @Test
    public void everyChallengeCanBeSolvedWithinItsMoveLimit() {
        for (int level = 0; level < LevelTable.getLevelCount(); level++) {
            Cell[][] board = LevelTable.getLevelBoard(level);
            int columns = board.length;
            int rows = board[0].length;
            int[] target = new int[columns * rows];
            Set<Integer> slots = new HashSet<>();
            Set<Integer> targets = new HashSet<>();
            for (Cell[] column : board) {
                for (Cell cell : column) {
                    // Slots are numbered column-major: column 2, row 1 on a 4-row board is 2*4+1 =
                    // 9.
                    int at = cell.getColumn() * rows + cell.getRow();
                    target[at] = cell.getTargetColumn() * rows + cell.getTargetRow();
                    slots.add(at);
                    targets.add(target[at]);
                    assertTrue(!cell.isFixed() || at == target[at]);
                }
            }
            // Both sets being full means each slot and each target appears once, so target is a
            // permutation and the cycle walk below ends.
            assertTrue("level " + level, slots.size() == target.length && targets.size() == target.length);
            int swaps = 0;
            boolean[] seen = new boolean[target.length];
            for (int start = 0; start < target.length; start++) {
                if (seen[start]) continue;
                for (int at = start; !seen[at]; at = target[at], swaps++) seen[at] = true;
                // Each cycle walked adds its length and then loses one: a fixed tile, a cycle of
                // 1, adds 0, and a 3-cycle adds 2.
                swaps--;
            }
            assertTrue("level " + level + " needs " + swaps, swaps <= LevelTable.cellCounts[level]);
        }
    }
}
