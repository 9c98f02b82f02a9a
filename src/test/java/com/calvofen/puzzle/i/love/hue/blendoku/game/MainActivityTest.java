/*
 * Checks that the launcher screen starts on its first page with the level grid filled once its
 * data has loaded.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.picker.GridLevels;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnTheHomeScreenWithTheLevelGridFilled() {
        MainActivity activity = ScreenTestSupport.startMain();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Five pages; index 4 is the stats page the leaderboard tests open.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // No level results are stored, so the heart count starts at 0.
        assertEquals("0", ((TextView) activity.findViewById(R.id.heart_count_text)).getText().toString());
        RecyclerView grid = activity.levelGridFragment.getView().findViewById(R.id.my_grid);
        // One grid item for each level GridLevels knows.
        assertEquals(GridLevels.getLevelCount(), grid.getAdapter().getItemCount());
    }
}
