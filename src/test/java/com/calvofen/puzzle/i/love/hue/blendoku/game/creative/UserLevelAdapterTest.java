/*
 * Robolectric tests of the shared-puzzle grid on the creative page. Remote config serves one
 * shared puzzle, the home screen is started and fetched, and the grid shows one card. Opening the
 * card starts PlayCreativeActivity. Solving it by taps stores a UserLevel whose move count equals
 * the swaps made, and once home again the card's tv_avg shows that number. With the default
 * network off, a click only shows a toast.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.levels.db.UserLevel;

import com.calvofen.puzzle.i.love.hue.blendoku.game.CreativeTestSupport;
import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.PlayCreativeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;
import com.calvofen.puzzle.i.love.hue.blendoku.game.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserLevelAdapterTest {
    /**
     * One shared record. The card shows "Blue Dawn" for its second field, so the marker between
     * the words appears as a space. "abc123" is the id the stored result is looked up by.
     */
    static final String SHARED = "abc123 Blue#####SPACE#####Dawn 12 4 4 #FF0000 #0000FF #FFFF00 #00FF00 1000000000000001";

    @Test
    public void playsASharedPuzzleFromTheRemoteListAndShowsItsResult() throws Exception {
        CreativeTestSupport.serveRemoteConfig(false, SHARED);
        ActivityController<MainActivity> home = CreativeTestSupport.startAndFetch();
        MainActivity main = home.get();
        CreativeTestSupport.showCreativePage(main);
        RecyclerView grid = main.findViewById(R.id.user_level_grid);
        assertEquals(1, grid.getAdapter().getItemCount());
        View card = ScreenTestSupport.row(grid, 0);
        assertEquals("Blue Dawn", ((TextView) card.findViewById(R.id.tv_username)).getText().toString());
        // "N/A" is the card's value before any result has been recorded.
        assertEquals("N/A", ((TextView) card.findViewById(R.id.tv_avg)).getText().toString());

        card.findViewById(R.id.rl_board).performClick();
        PlayCreativeActivity play = ScreenTestSupport.follow(main, PlayCreativeActivity.class);
        // solveByTaps returns the number of swaps it made, which the stored move count must equal.
        int swaps = ScreenTestSupport.solveByTaps(play.findViewById(R.id.rlBoard));
        ScreenTestSupport.waitUntil(() -> CreativeTestSupport.userLevel("abc123") != null);
        UserLevel result = CreativeTestSupport.userLevel("abc123");
        assertEquals(swaps, result.getMoveCount());

        CreativeTestSupport.comeBack(home);
        // With a single recorded play, the card's tv_avg text becomes that play's swap count once
        // the home screen refreshes.
        ScreenTestSupport.waitUntil(() -> String.valueOf(swaps).equals(
                ((TextView) ScreenTestSupport.row(grid, 0).findViewById(R.id.tv_avg)).getText().toString()));
    }

    @Test
    public void withoutNetworkACardSaysSoAndStartsNothing() throws Exception {
        CreativeTestSupport.serveRemoteConfig(false, SHARED);
        MainActivity main = CreativeTestSupport.startAndFetch().get();
        CreativeTestSupport.showCreativePage(main);
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes off only after the page has loaded, so only the click sees it offline.
        shadowOf(network).setDefaultNetworkActive(false);
        RecyclerView grid = main.findViewById(R.id.user_level_grid);
        ScreenTestSupport.row(grid, 0).findViewById(R.id.rl_board).performClick();
        assertEquals("No internet connection", ScreenTestSupport.latestToast());
        // A null next started activity shows that the click launched nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
