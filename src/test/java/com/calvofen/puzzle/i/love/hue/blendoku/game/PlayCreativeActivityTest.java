package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result of a shared puzzle: kept as the best move count. */
@RunWith(RobolectricTestRunner.class)
public class PlayCreativeActivityTest {

    /** Plays a shared 4 by 4 puzzle to its win with the extras a card passes; returns the moves. */
    private static int playShared(String levelId, int storedMoves) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayCreativeActivity.class)
                .putExtra("width", 4).putExtra("height", 4).putExtra("fixed", "1000000000000001")
                .putExtra("color1", Color.RED).putExtra("color2", Color.BLUE)
                .putExtra("color3", Color.YELLOW).putExtra("color4", Color.GREEN)
                .putExtra("isMine", false).putExtra("move", storedMoves).putExtra("levelid", levelId);
        PlayCreativeActivity play = Robolectric.buildActivity(PlayCreativeActivity.class, intent).setup().get();
        ScreenTestSupport.waitUntil(() -> play.levelSaved);
        int moves = ScreenTestSupport.solveByTaps(play.findViewById(R.id.rlBoard));
        ScreenTestSupport.settle(500);
        return moves;
    }

    @Test
    public void aStoredResultIsReplacedOnlyByAWinInFewerMoves() {
        // 14 movable tiles take more than one swap and fewer than a hundred
        CreativeTestSupport.seedUserLevel("few", 1);
        CreativeTestSupport.seedUserLevel("many", 100);
        playShared("few", 1);
        int moves = playShared("many", 100);
        // the result is stored on a worker thread
        ScreenTestSupport.waitUntil(() -> CreativeTestSupport.userLevel("many").getMoveCount() != 100);
        assertEquals(1, CreativeTestSupport.userLevel("few").getMoveCount());
        assertEquals(moves, CreativeTestSupport.userLevel("many").getMoveCount());
    }
}
