package app.puzzle.util;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;
import com.calvofen.puzzle.i.love.hue.blendoku.game.ScreenTestSupport;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** A finger on a daily board (HexView or TriangleView), and the hint the board shows. */
public final class BoardDrag {
    private BoardDrag() {}

    /** The cell's centre in the view's coordinates, found as the view centres its cells. */
    public static float[] centre(View board, int index) {
        RectF bounds = new RectF();
        RectF cell = new RectF();
        float x;
        float y;
        if (board instanceof HexView) {
            List<HexView.Hex> hexes = ((HexView) board).getHexes();
            for (int i = 0; i < hexes.size(); i++) {
                hexes.get(i).fillBounds(cell);
                if (i == 0) bounds.set(cell); else bounds.union(cell);
            }
            x = hexes.get(index).centerX;
            y = hexes.get(index).centerY;
        } else {
            List<TriangleView.Triangle> triangles = ((TriangleView) board).getTriangles();
            for (int i = 0; i < triangles.size(); i++) {
                triangles.get(i).fillBounds(cell);
                if (i == 0) bounds.set(cell); else bounds.union(cell);
            }
            x = triangles.get(index).centroidX;
            y = triangles.get(index).centroidY;
        }
        return new float[] {
                x + (board.getWidth() - bounds.width()) * 0.5f - bounds.left,
                y + (board.getHeight() - bounds.height()) * 0.5f - bounds.top};
    }

    /** Presses at (x, y), moves in steps to (toX, toY), lifts, and lets the swap play. */
    public static void drag(View board, float x, float y, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            float f = step / 4f;
            board.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * step, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * f, y + (toY - y) * f, 0));
        }
        board.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, toX, toY, 0));
        ScreenTestSupport.settle(400);
    }

    /** Drags cell from onto cell to. */
    public static void drag(View board, int from, int to) {
        float[] a = centre(board, from);
        float[] b = centre(board, to);
        drag(board, a[0], a[1], b[0], b[1]);
    }

    /** How many positions of order (a screen's live order) hold another piece. */
    public static int misplaced(int[] order) {
        int count = 0;
        for (int i = 0; i < order.length; i++) {
            if (order[i] != i) count++;
        }
        return count;
    }

    /** Drags the piece that belongs in the first wrong position there. */
    public static void moveHome(View board, int[] order) {
        int i = 0;
        while (order[i] == i) i++;
        int j = i + 1;
        while (order[j] != i) j++;
        drag(board, j, i);
    }

    /** Drags pieces home until the order is right; more drags than pieces mean drags do not swap. */
    public static void solve(View board, int[] order) {
        for (int drags = 0; misplaced(order) > 0; drags++) {
            if (drags > order.length) fail("drags do not bring pieces home");
            moveHome(board, order);
        }
    }

    /**
     * Brings the board to its last swapped pair, opens the solution through the screen's menu
     * button and drags that pair there; returns the live order from before that drag.
     */
    public static int[] dragTheLastSwapInTheSolution(Activity screen, View board, int[] order, int menuButton) {
        while (misplaced(order) > 2) moveHome(board, order);
        int[] before = order.clone();
        int wrong = 0;
        while (before[wrong] == wrong) wrong++;

        screen.findViewById(menuButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.next_level_button).performClick();
        View solution = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.mainLayout)).getChildAt(0);
        drag(solution, wrong, before[wrong]);
        ScreenTestSupport.settle(1000);
        return before;
    }

    /** The triangle the board highlights as a hint, or -1. */
    public static int highlighted(TriangleView board) {
        try {
            Field index = TriangleView.class.getDeclaredField("highlightIndex");
            index.setAccessible(true);
            return index.getInt(board);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
