/*
 * Robolectric test of the level list's unlock display. Hearts and one solved challenge are seeded,
 * MainActivity is started and the pager is moved to its second page. The test then checks which of
 * the play, hint and lock views each row of the LevelListFragment's RecyclerView shows.
 */
package app.colors;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;
import com.calvofen.puzzle.i.love.hue.blendoku.game.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.levels.db.Challenge;
import app.ui.fragment.LevelListFragment;

@RunWith(RobolectricTestRunner.class)
public class LevelAdapterTest {

    @Test
    public void heartsUnlockChallengesInOrderAndASolvedOneStaysOpen() {
        Application app = RuntimeEnvironment.getApplication();
        // Seeding comes before startMain so the list is built from 20 hearts and the stored
        // challenge.
        ScreenTestSupport.seedHearts(20);
        ScreenTestSupport.inDatabase(db -> {
            // Challenge 5 solved in 33 moves: row 5 lies past the locked row 2, yet it is expected
            // open.
            db.challengeDao().insert(new Challenge(5, 33));
            return null;
        });

        MainActivity main = ScreenTestSupport.startMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // If no LevelListFragment is attached after the page change, this stays null and the row
        // lookups below fail.
        RecyclerView list = null;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof LevelListFragment) list = ((LevelListFragment) page).recyclerView;
        }

        // 20 hearts open the first two (10 and 20 needed), not the third (30)
        for (int position : new int[]{0, 1}) {
            View open = ScreenTestSupport.row(list, position);
            assertEquals(View.VISIBLE, open.findViewById(R.id.playLayout).getVisibility());
            assertEquals(View.INVISIBLE, open.findViewById(R.id.hintLayout).getVisibility());
        }
        View locked = ScreenTestSupport.row(list, 2);
        assertEquals(View.INVISIBLE, locked.findViewById(R.id.playLayout).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lockIcon).getVisibility());
        // The locked text is filled with 10, which matches the 30 hearts needed less the 20 held.
        assertEquals(app.getString(R.string.level_item_detail_locked, 10), ((TextView) locked.findViewById(R.id.detail)).getText().toString());

        View solved = ScreenTestSupport.row(list, 5);
        assertEquals(View.VISIBLE, solved.findViewById(R.id.playLayout).getVisibility());
        // A solved row shows the hint layout as well as play, unlike the open but unsolved rows 0
        // and 1.
        assertEquals(View.VISIBLE, solved.findViewById(R.id.hintLayout).getVisibility());
    }
}
