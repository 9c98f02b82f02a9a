/*
 * Puts a HexView and a TriangleView on a bare activity with only cell 0 fixed, then runs one drag
 * script on each through BoardDrag. Every swap a board reports through its listener is recorded as
 * "from>to". The script tries a legal swap, a drag onto the fixed cell, a drag from it and a drag
 * off the board, then disables the board and drags again. Only the first drag may swap.
 */
package app.puzzle.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calvofen.puzzle.i.love.hue.blendoku.game.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoardViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Both listeners share this list, so the final assertion checks both which swaps happened and
     * their order.
     */
    private final List<String> swaps = new ArrayList<>();

    @Test
    public void aHexIsDraggedOntoAnotherButNotOntoOrFromAFixedOneNorOffTheBoardNorOnceDisabled() {
        HexView board = new HexView(activity);
        board.setN(3);
        board.setSmallHexDiameter(60);
        board.setIsFixed(fixedFirst(19));
        board.setOnHexMoveListener(new HexView.OnHexMoveListener() {
            @Override
            public void onSwap(int from, int to) {
                swaps.add(from + ">" + to);
            }

            @Override
            public void onSwapStart(int from, int to) {}
        });
        playOn(board);
    }

    @Test
    public void aTriangleIsDraggedOntoAnotherButNotOntoOrFromAFixedOneNorOffTheBoardNorOnceDisabled() {
        TriangleView board = new TriangleView(activity);
        board.setN(5);
        board.setSizeH(60);
        board.setIsFixed(fixedFirst(24));
        board.setOnTriMoveListener(new TriangleView.OnTriMoveListener() {
            @Override
            public void onSwapStart(int from, int to) {}

            // The triangle board's swap counts at onSwapEnd and the hex board's at onSwap;
            // onSwapStart is ignored for both.
            @Override
            public void onSwapEnd(int from, int to) {
                swaps.add(from + ">" + to);
            }
        });
        playOn(board);
    }

    private static boolean[] fixedFirst(int cells) {
        boolean[] fixed = new boolean[cells];
        fixed[0] = true;
        return fixed;
    }

    private void playOn(android.view.View board) {
        activity.setContentView(board);
        // Lets layout run so the board has a width and height before BoardDrag.centre places the
        // touches.
        ScreenTestSupport.settle(50);
        BoardDrag.drag(board, 1, 2);
        BoardDrag.drag(board, 3, 0);
        BoardDrag.drag(board, 0, 3);
        float[] cell = BoardDrag.centre(board, 4);
        // Releases at (1, 1), near the view's corner, so this drag ends off the board.
        BoardDrag.drag(board, cell[0], cell[1], 1, 1);
        if (board instanceof HexView) ((HexView) board).disable(); else ((TriangleView) board).disable();
        BoardDrag.drag(board, 5, 6);
        assertEquals(Arrays.asList("1>2"), swaps);
    }
}
