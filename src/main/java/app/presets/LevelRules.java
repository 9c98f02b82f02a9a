package app.presets;

import java.util.Calendar;

/**
 * The daily challenge and the daily bonus levels. A daily level id is year * 10000 + month * 100
 * + day: each month has one level a day, and a day's level opens at 04:00 of that day. The daily
 * levels take their boards from a short list of presets in turn. Bonus levels count from 0 and
 * are played in order.
 */
public abstract class LevelRules {

    /**
     * Each level as GameUtils.parseLevelInfo reads it: board type (1 hexagons, 2 triangles), side
     * length, the four corner colours, then for each position the piece it starts with. A position
     * that starts with its own piece is fixed; the other pieces start in one another's places.
     * Each line below is one line of positions, in the order the board lists them.
     */
    private static final String[] dailyLevels = {
            "1 3 #FA8770 #78EB52 #6CB5D9 #9E36B2"
                    + " 0 13 2"
                    + " 4 15 1 3"
                    + " 7 12 9 17 11"
                    + " 14 6 5 10"
                    + " 16 8 18",
            "2 5 #F3FA70 #52EBB3 #846CD9 #B23659"
                    + " 0 15 3 13 4"
                    + " 5 7 9 22 10 1 11"
                    + " 12 20 6 2 8 14 18"
                    + " 19 21 16 17 23",
            "1 4 #7AFA70 #529CEB #D96CCE #B28136"
                    + " 0 29 4 3"
                    + " 24 17 35 31 30"
                    + " 13 22 2 9 19 26"
                    + " 15 28 20 18 5 27 21"
                    + " 16 1 25 34 12 23"
                    + " 11 10 14 6 7"
                    + " 33 32 8 36",
            "2 5 #70FAE1 #8F52EB #D96C6E #76B236"
                    + " 0 3 20 16 4"
                    + " 5 22 13 15 1 21 11"
                    + " 12 6 7 9 2 10 18"
                    + " 19 14 8 17 23",
            "1 3 #709AFA #EB52BF #D9CA6C #36B263"
                    + " 0 14 2"
                    + " 4 10 1 8"
                    + " 7 17 9 6 11"
                    + " 5 15 13 3"
                    + " 16 12 18",
            "2 7 #C170FA #EB6C52 #87D96C #3693B2"
                    + " 0 34 3 9 41 21 6"
                    + " 4 40 17 29 44 38 43 23 35"
                    + " 16 5 48 20 42 32 30 39 1 10 26"
                    + " 27 31 46 36 18 24 12 49 2 19 37"
                    + " 14 45 7 50 52 8 22 15 51"
                    + " 47 33 11 28 13 25 53",
            "1 4 #FA70BA #E3EB52 #6CD9B1 #4636B2"
                    + " 0 23 17 3"
                    + " 7 29 8 20 32"
                    + " 30 35 14 1 12 6"
                    + " 15 28 13 18 24 9 21"
                    + " 4 27 26 5 34 22"
                    + " 19 11 16 25 10"
                    + " 33 31 2 36",
            "2 7 #FAA170 #5CEB52 #6CA1D9 #B236B0"
                    + " 0 15 51 9 35 2 6"
                    + " 33 20 50 23 17 11 49 46 38"
                    + " 16 39 30 8 52 24 3 34 22 19 26"
                    + " 27 25 13 42 44 14 5 18 36 12 37"
                    + " 41 48 31 21 29 40 32 43 28"
                    + " 47 1 4 7 45 10 53"
    };

    private static final String[] bonusLevels = {
            "1 3 #70FAB5 #5F52EB #D96C91 #9EB236"
                    + " 0 17 2"
                    + " 6 12 8 4"
                    + " 7 1 9 14 11"
                    + " 10 5 13 3"
                    + " 16 15 18",
            "2 5 #70B3FA #EB52DB #D9B66C #36B24C"
                    + " 0 8 20 15 4"
                    + " 5 9 3 14 16 2 11"
                    + " 12 21 17 13 7 6 18"
                    + " 19 22 10 1 23",
            "1 3 #BA70FA #EB6452 #8DD96C #369AB2"
                    + " 0 6 2"
                    + " 13 5 1 15"
                    + " 7 14 9 17 11"
                    + " 10 12 4 3"
                    + " 16 8 18",
            "2 5 #FA70AE #D6EB52 #6CD9BA #5136B2"
                    + " 0 14 1 21 4"
                    + " 5 10 22 15 6 13 11"
                    + " 12 16 17 9 2 20 18"
                    + " 19 3 7 8 23",
            "1 4 #FABE70 #52EB69 #6C89D9 #B23695"
                    + " 0 20 22 3"
                    + " 11 31 9 35 34"
                    + " 10 13 6 7 28 17"
                    + " 15 23 32 18 27 29 21"
                    + " 12 8 26 5 19 16"
                    + " 2 14 25 4 30"
                    + " 33 1 24 36",
            "2 5 #AAFA70 #52D1EB #BE6CD9 #B25536"
                    + " 0 17 3 14 4"
                    + " 5 2 1 6 13 16 11"
                    + " 12 21 15 22 9 10 18"
                    + " 19 7 8 20 23",
            "1 4 #70FAC3 #6E52EB #D96C86 #91B236"
                    + " 0 28 29 3"
                    + " 30 35 26 11 4"
                    + " 22 8 25 23 34 2"
                    + " 15 5 16 18 9 27 21"
                    + " 20 13 17 31 19 7"
                    + " 32 1 12 14 24"
                    + " 33 6 10 36",
            "2 7 #70A5FA #EB52CC #D9C16C #36B259"
                    + " 0 50 29 32 42 4 6"
                    + " 39 23 15 38 44 46 36 21 40"
                    + " 16 35 19 28 24 49 13 11 5 3 26"
                    + " 27 43 10 52 20 34 7 51 2 8 37"
                    + " 9 14 48 31 22 1 30 17 45"
                    + " 47 25 18 12 41 33 53"
    };

    /**
     * Days of the month whose level grants a decor preset; the preset is the day's place here.
     */
    private static final int[] rewardDays = {10, 20, 28};

    public static String getBonusLevelInfo(int index) {
        return bonusLevels[index];
    }

    public static int getPreviewLevelCount() {
        return bonusLevels.length;
    }

    public static String getDailyLevelInfo(int levelId) {
        return dailyLevels[(levelId % 100 - 1) % dailyLevels.length];
    }

    /**
     * The number of days of the id's month.
     */
    public static int getLevelCount(int eventId) {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(eventId / 10000, eventId / 100 % 100 - 1, 1);
        return month.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Levels open so far in the id's month: all of an earlier month, none of a later one, and one
     * for each day so far of the current one. Days turn at 04:00 on the device clock.
     */
    public static int getAvailableLevelCount(int eventId) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.HOUR_OF_DAY, -4);
        int currentMonth = now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1;
        int month = eventId / 100;
        if (month < currentMonth) {
            return getLevelCount(eventId);
        }
        if (month > currentMonth) {
            return 0;
        }
        return now.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Negative while the level is still locked, by the days left until it opens; 0 or more from
     * the day it opens.
     */
    public static int getDaysUntilUnlock(int levelId) {
        return getAvailableLevelCount(levelId) - levelId % 100;
    }

    /**
     * The decor preset the level grants, or -1 for none.
     */
    public static int findPresetIndex(int levelId) {
        for (int i = 0; i < rewardDays.length; i++) {
            if (rewardDays[i] == levelId % 100) {
                return i;
            }
        }
        return -1;
    }
}
