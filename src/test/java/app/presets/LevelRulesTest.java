/*
 * Checks LevelRules on dates written as yyyymmdd integers. It covers which days map to a decor
 * preset index, how many levels a month has, how many of them are open, and how many days remain
 * until a level unlocks, with days turning at four in the morning.
 */
package app.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class LevelRulesTest {
    @Test
    public void theDecorRewardDaysAreThe10th20thAnd28th() {
        assertEquals(0, LevelRules.findPresetIndex(20260610));
        assertEquals(1, LevelRules.findPresetIndex(20260620));
        assertEquals(2, LevelRules.findPresetIndex(20260228));
        assertEquals(-1, LevelRules.findPresetIndex(20260611));
    }

    @Test
    public void aMonthHasALevelADayAndEachOpensOnItsDayAtFour() {
        assertEquals(28, LevelRules.getLevelCount(20260201));
        assertEquals(29, LevelRules.getLevelCount(20280201));
        assertEquals(31, LevelRules.getAvailableLevelCount(20200105));
        assertEquals(0, LevelRules.getAvailableLevelCount(20990101));
        assertTrue(LevelRules.getDaysUntilUnlock(20990101) < 0);

        Calendar day = Calendar.getInstance();
        // Stepping back four hours makes 02:00 on the 15th count as the 14th. The date is then
        // packed as year*10000 + (zero-based month + 1)*100 + day, so 15 June 2026 gives 20260615.
        day.add(Calendar.HOUR_OF_DAY, -4);
        int today = day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
        assertEquals(0, LevelRules.getDaysUntilUnlock(today));
        assertEquals(-1, LevelRules.getDaysUntilUnlock(today + 1));
    }
}
