/*
 * Robolectric tests for the room editor and its board view. The first test marks one item of type
 * 10000 as owned and opens the editor. It picks that item from the second tab's grid, checks the
 * row's counters and the delete button, and drags the placed item one unit along x. To drag, it
 * projects scene coordinates to board pixels, then deletes the item and checks that everything
 * returns to its starting state. The second test measures a bare board that has nothing bound to
 * it. The helpers read private fields by reflection and send single-pointer touch events.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.decor.DecorStore;
import app.diagram.DiagramView;
import app.diagram.IsometricProjector;
import room.ItemWrapper;
import room.SceneData;

@RunWith(RobolectricTestRunner.class)
public class EditRoomActivityTest {

    @Test
    public void placesAnOwnedItemMovesItAndRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android makes the manifest's providers when the process starts; Robolectric leaves that to us
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Owning this one item before the activity is built is what the grid below is expected to
        // show: one row, with nothing placed and one available.
        DecorStore.markBigOwned(app, 10000);
        EditRoomActivity activity = Robolectric.buildActivity(EditRoomActivity.class,
                new Intent(app, EditRoomActivity.class)).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(6, tabs.getTabCount());
        tabs.getTabAt(1).select();
        ScreenTestSupport.settle(100);
        // The fragment for the selected tab is looked up by the tag "f1", so it has to exist once
        // the tab switch has settled.
        RecyclerView grid = activity.getSupportFragmentManager().findFragmentByTag("f1").getView().findViewById(R.id.grid);
        ScreenTestSupport.waitUntil(() -> grid.getChildCount() == 1);
        // texts joins the row's count, placed and available labels with spaces; before placement
        // the row reads 0 placed and 1 available.
        assertEquals("x1 已擺 0 可擺 1", texts(grid.getChildAt(0)));

        grid.getChildAt(0).performClick();
        ScreenTestSupport.settle(100);
        // The wrapper's item is the activity's live scene, so the assertions after the drag and
        // the delete read the activity's own changes without fetching it again.
        SceneData.SceneNode room = ((ItemWrapper) field(EditRoomActivity.class, "room").get(activity)).item;
        SceneData.ShapeLayer big = room.groups.bigs.get(0);
        assertEquals(10000, big.type);
        // The row text is polled because it changes only after the click has been handled; placing
        // the item moves one from available to placed.
        ScreenTestSupport.waitUntil(() -> "x1 已擺 1 可擺 0".equals(texts(grid.getChildAt(0))));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnDelete).getVisibility());

        // drag the big one unit along x, from the middle of its box
        double x = big.origin.posX, y = big.origin.posY;
        // Both points use y - 0.5 and z = 1, so they sit inside the item's box rather than on its
        // corner. They differ only in x, so the drag is exactly -1 along x. For example, an origin
        // of (3, 2) drags from the projection of (3, 1.5, 1) to that of (2, 1.5, 1).
        float[] from = onBoard(activity, x, y - 0.5, 1);
        float[] to = onBoard(activity, x - 1, y - 0.5, 1);
        touch(activity.board, MotionEvent.ACTION_DOWN, from);
        touch(activity.board, MotionEvent.ACTION_MOVE, to);
        touch(activity.board, MotionEvent.ACTION_UP, to);
        // The finger moved one unit, so the origin must move by exactly -1 in x with y unchanged;
        // 1e-9 allows only floating-point rounding.
        assertEquals(x - 1, big.origin.posX, 1e-9);
        assertEquals(y, big.origin.posY, 1e-9);

        activity.findViewById(R.id.btnDelete).performClick();
        ScreenTestSupport.settle(100);
        // Deleting removes the item from the scene's list, and the row goes back to 0 placed and 1
        // available, again polled because it updates after the click.
        assertTrue(room.groups.bigs.isEmpty());
        ScreenTestSupport.waitUntil(() -> "x1 已擺 0 可擺 1".equals(texts(grid.getChildAt(0))));
        assertEquals(View.GONE, activity.findViewById(R.id.btnDelete).getVisibility());
    }

    @Test
    public void theBoardCanBeLaidOutBeforeItIsBound() {
        FrameLayout holder = new FrameLayout(RuntimeEnvironment.getApplication());
        DiagramView board = new DiagramView(holder.getContext());
        holder.addView(board);
        // The parent's size is exact, yet the board measures only 32 wide: its width comes from
        // its content plus the border, and an unbound board has no content. At the test density of
        // one pixel per dp, 16 + 16 = 32.
        holder.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        // nothing to fit yet: only the 16 dp border on each side
        assertEquals(32, board.getMeasuredWidth());
    }

    private static float[] onBoard(EditRoomActivity activity, double x, double y, double z) throws Exception {
        // The projection of the scene point is multiplied by the board's private scale with no
        // offset added, so the result matches screen pixels only while the board has no pan.
        IsometricProjector.ScreenPoint p = IsometricProjector.projectIsometric(x, y, z, activity.boardSize);
        // the board draws its content at this scale, with no pan once its zoom is reset
        double scale = (double) field(DiagramView.class, "scale").get(activity.board);
        return new float[]{(float) (p.screenX * scale), (float) (p.screenY * scale)};
    }

    private static void touch(View view, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, with no meta state; the event is recycled
        // after dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones;
        // setAccessible lets the private ones be read.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static String texts(View row) {
        return ((TextView) row.findViewById(R.id.item_count)).getText() + " "
                + ((TextView) row.findViewById(R.id.item_placed)).getText() + " "
                + ((TextView) row.findViewById(R.id.item_available)).getText();
    }
}
