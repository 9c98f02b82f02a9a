/*
 * main runs this class through JUnitCore, prints each failure's trace and exits with 0 only when
 * the run succeeded and exactly one test ran. The single test loads the three adapters in turn.
 * adapter() clears the shared loaded field first, so each show call acts only on the ad from the
 * load just made. failures counts onFailure calls over all three loads. Each ad callback is a
 * proxy that prints the method name and, when the first argument is an AdError, its message.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Collections;

/**
 * The adapters command (README): does the ads library's part for the AdMob custom-event adapters in
 * game/myads. Makes each from its class name, initialises it, loads it with the ad unit id of the system
 * property ads.parameter (server parameter "parameter"), shows the interstitial and the rewarded ad and prints
 * each event the adapters report. Exits non-zero when an adapter fails to load although the property was given.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Object loaded;
    /**
     * Counts failed loads across all three adapters in the run.
     */
    private int failures;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AdaptersExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // A run in which the test never executed does not count as success.
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // With the default of "", the bundle gets no "parameter" key at all rather than an empty
        // one.
        String parameter = System.getProperty("ads.parameter", "");
        Bundle serverParameters = new Bundle();
        if (!parameter.isEmpty()) serverParameters.putString("parameter", parameter);
        System.out.println("server parameter: " + (parameter.isEmpty() ? "none" : parameter));

        adapter("MyAdMobBanner").loadBannerAd(new MediationBannerAdConfiguration(activity, serverParameters),
                callback("MyAdMobBanner", MediationBannerAdCallback.class));
        idle();
        // loaded is still null after a failed load, so the view step is skipped.
        if (loaded != null) {
            View view = ((MediationBannerAd) loaded).getView();
            System.out.println("MyAdMobBanner: view " + (view == null ? null : view.getClass().getName()));
        }
        adapter("MyAdMobInterstitial").loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, serverParameters),
                callback("MyAdMobInterstitial", MediationInterstitialAdCallback.class));
        idle();
        // Shown only if this adapter's own load succeeded.
        if (loaded != null) ((MediationInterstitialAd) loaded).showAd(activity);
        idle();
        adapter("MyAdMobRewardedVideo").loadRewardedAd(new MediationRewardedAdConfiguration(activity, serverParameters),
                callback("MyAdMobRewardedVideo", MediationRewardedAdCallback.class));
        idle();
        if (loaded != null) ((MediationRewardedAd) loaded).showAd(activity);
        idle();
        // without a parameter the failures are the adapters' own answer to it
        if (!parameter.isEmpty()) assertEquals("adapters that failed to load", 0, failures);
    }

    private Adapter adapter(String name) throws Exception {
        // Cleared so the previous adapter's ad is never mistaken for this one's.
        loaded = null;
        Adapter adapter = (Adapter) Class.forName("com.calvofen.puzzle.i.love.hue.blendoku.game.myads." + name)
                .getDeclaredConstructor().newInstance();
        adapter.initialize(activity, () -> System.out.println(name + ": initialised"), Collections.emptyList());
        return adapter;
    }

    /** Prints the load's outcome and, through the ad callback it hands back, every later event. */
    private <A, C> MediationAdLoadCallback<A, C> callback(String name, Class<C> type) {
        return new MediationAdLoadCallback<A, C>() {
            @Override
            public C onSuccess(A ad) {
                loaded = ad;
                System.out.println(name + ": loaded");
                return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                    // args is null for methods without parameters, so only the first argument is
                    // checked, and only when there is one.
                    String error = args != null && args[0] instanceof AdError ? " " + ((AdError) args[0]).getMessage() : "";
                    System.out.println(name + ": " + method.getName() + error);
                    // Returns null.
                    return null;
                }));
            }

            @Override
            public void onFailure(AdError error) {
                // Increments the failure counter that the run checks at the end when a parameter
                // was given.
                failures++;
                System.out.println(name + ": failed to load: " + error.getMessage());
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
