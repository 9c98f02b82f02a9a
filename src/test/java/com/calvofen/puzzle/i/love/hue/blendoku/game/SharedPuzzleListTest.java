/*
 * Tests the shared puzzle list MainActivity fetches through a remote config that
 * CreativeTestSupport serves, and what it keeps of it. A good list is parsed into userPuzzles,
 * cached as JSON in SettingsStore and turns creation submits on. A bad entry stops parsing and
 * leaves the old cache in place, and a failed fetch falls back to the cached list.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.puzzle.util.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared puzzle list MainActivity reads from remote config 1.5 s after its first load. */
@RunWith(RobolectricTestRunner.class)
public class SharedPuzzleListTest {
    static final String FIRST = "p1 Tide 12 5 5 #FF0000 #0000FF #FFFF00 #00FF00 1000000000000000000000001";
    /**
     * Its third and fourth fields are read as height 4 and width 3, so its fixed string has 4 * 3
     * = 12 characters; the name carries a space marker.
     */
    static final String SECOND = "p2 Ember#####SPACE#####Glow 8 4 3 #112233 #445566 #778899 #AABBCC 100000000001";
    /**
     * Both entries cached as a JSON array under "puzzles".
     */
    static final String CACHED = "{\"puzzles\":[\"" + FIRST + "\",\"" + SECOND + "\"]}";

    @Test
    public void fetchedListIsParsedCachedAndSwitchesUploadsOn() throws Exception {
        CreativeTestSupport.serveRemoteConfig(true, FIRST, SECOND);
        MainActivity main = CreativeTestSupport.startAndFetch().get();
        assertEquals(2, main.userPuzzles.size());
        // The space marker between the two words is read back as one space.
        assertEquals("Ember Glow", main.userPuzzles.get(1).getUsername());
        assertEquals(4, main.userPuzzles.get(1).getHeight());
        assertEquals(3, main.userPuzzles.get(1).getWidth());
        assertEquals("100000000001", main.userPuzzles.get(1).getFixed());
        assertTrue(SettingsStore.getUserPuzzlesJson(main).contains("p2 Ember"));
        assertTrue(SettingsStore.isEnableSubmitCreation(main));
    }

    @Test
    public void aBadEntryKeepsTheEntriesBeforeItAndTheOldCache() throws Exception {
        SettingsStore.setUserPuzzlesJson(RuntimeEnvironment.getApplication(), CACHED);
        // "p3 Short 1 2" has too few fields, so parsing keeps only SECOND, drops FIRST after it,
        // and leaves the cache untouched.
        CreativeTestSupport.serveRemoteConfig(true, SECOND, "p3 Short 1 2", FIRST);
        MainActivity main = CreativeTestSupport.startAndFetch().get();
        assertEquals(1, main.userPuzzles.size());
        assertEquals("p2", main.userPuzzles.get(0).getId());
        assertEquals(CACHED, SettingsStore.getUserPuzzlesJson(main));
    }

    @Test
    public void aFailedFetchShowsTheCachedListOnce() {
        SettingsStore.setUserPuzzlesJson(RuntimeEnvironment.getApplication(), CACHED);
        // Nothing is served, so the fetch fails and the two cached puzzles are shown once, in
        // their cached order.
        MainActivity main = CreativeTestSupport.startAndFetch().get();
        assertEquals(2, main.userPuzzles.size());
        assertEquals("p1", main.userPuzzles.get(0).getId());
        assertEquals("p2", main.userPuzzles.get(1).getId());
    }
}
