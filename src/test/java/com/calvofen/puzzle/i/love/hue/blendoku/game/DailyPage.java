package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Calendar;

import timesource.AppTimeSource;

/**
 * The home screen turned to its daily page (page 2), and the program's clock: the time source in
 * MyApplication's config, which GameUtils.getAppTimeMillis reads.
 */
public final class DailyPage {
    public final ActivityController<MainActivity> home;
    public final View root;

    private DailyPage(ActivityController<MainActivity> home) {
        this.home = home;
        this.root = home.get().challengeFragment.getView();
    }

    /** Starts the launcher activity through its first load and swipes to the daily page. */
    public static DailyPage open() {
        ActivityController<MainActivity> home = ScreenTestSupport.startHome();
        ((ViewPager) home.get().findViewById(R.id.pager)).setCurrentItem(2);
        ScreenTestSupport.settle(100);
        return new DailyPage(home);
    }

    /** Taps a panel of the page and returns the screen it starts, or null. */
    public Intent tap(int id) {
        root.findViewById(id).performClick();
        return shadowOf(home.get()).getNextStartedActivity();
    }

    /** The user comes back from a level: the home screen starts again and reloads its pages. */
    public void comeBack() {
        ScreenTestSupport.comeBack(home);
        ScreenTestSupport.settle(500);
    }

    public int visibility(int id) {
        return root.findViewById(id).getVisibility();
    }

    public String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A local time, as the program's Calendar reads it. */
    public static long at(int year, int month, int day, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(year, month, day, hour, minute);
        return time.getTimeInMillis();
    }

    /** Sets the program's clock. */
    public static void setTime(long millis) {
        try {
            Field config = MyApplication.class.getDeclaredField("timeSource");
            config.setAccessible(true);
            config.set(RuntimeEnvironment.getApplication(), new AppTimeSource() {
                @Override
                public Long getTimeMillis() {
                    return millis;
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
