package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts screens as Android does and lets the app's worker threads (Room queries) post their
 * results back to the main looper.
 */
public final class ScreenTestSupport {
    private ScreenTestSupport() {}

    /** Runs the main looper, advancing its clock by ms, while worker threads finish. */
    public static void settle(long ms) {
        for (long done = 0; done < ms; done += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds, failing after about ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) return;
            settle(20);
        }
        fail("condition never held");
    }

    /** The launcher activity from the manifest, started and through its first data load. */
    public static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> activity.dataLoaded);
        return activity;
    }
}
