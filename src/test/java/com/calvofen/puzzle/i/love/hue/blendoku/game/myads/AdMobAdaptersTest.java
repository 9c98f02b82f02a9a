/*
 * Tests three AdMob custom-event adapter classes. Each is made by reflection from its class name,
 * initialised with a callback that records "initialized", and loaded with server parameters that
 * carry an ad unit id under "parameter". loadCallback keeps the loaded ad in a field and hands
 * back a dynamic proxy of the ad callback interface, which appends each called method's name to
 * events. After idling the main looper, each test compares the whole ordered list. JUnit makes a
 * new instance for each test, so events starts empty in each.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.myads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Each adapter is made from its class name, as the ads library makes the custom events set up for an ad unit. */
@RunWith(RobolectricTestRunner.class)
public class AdMobAdaptersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Bundle serverParameters = new Bundle();
    private final List<String> events = new ArrayList<>();
    private Object loaded;

    private Adapter adapter(String name) throws Exception {
        // Every configuration built in a test wraps this one bundle, so each load sees the same ad
        // unit id under the key "parameter".
        serverParameters.putString("parameter", "ca-app-pub-0000000000000000/0000000000");
        // Needs a no-argument constructor, and a renamed class fails here with
        // ClassNotFoundException.
        Adapter adapter = (Adapter) Class.forName("com.calvofen.puzzle.i.love.hue.blendoku.game.myads." + name)
                .getDeclaredConstructor().newInstance();
        adapter.initialize(activity, () -> events.add("initialized"), Collections.emptyList());
        return adapter;
    }

    /** A load callback whose ad callback records every event the adapter reports. */
    private <A, C> MediationAdLoadCallback<A, C> loadCallback(Class<C> callbackType) {
        // Records only the method name and ignores the arguments, so calls from any callback
        // interface land in the one list.
        InvocationHandler recorder = (proxy, method, args) -> events.add(method.getName());
        return new MediationAdLoadCallback<A, C>() {
            @Override
            public C onSuccess(A ad) {
                loaded = ad;
                // The proxy implements only callbackType, so each call the adapter makes on its ad
                // callback is recorded in order.
                return callbackType.cast(Proxy.newProxyInstance(callbackType.getClassLoader(), new Class<?>[]{callbackType}, recorder));
            }

            @Override
            public void onFailure(AdError error) {
                // A failed load adds "failed", so the list comparison catches it.
                events.add("failed");
            }
        };
    }

    private void idle() {
        // Runs all work queued on the main looper, so load results and show events arrive before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerLoadsItsAdView() throws Exception {
        adapter("MyAdMobBanner").loadBannerAd(new MediationBannerAdConfiguration(activity, serverParameters),
                loadCallback(MediationBannerAdCallback.class));
        idle();
        // Loading the banner adds no event beyond initialisation, because it is never shown.
        assertEquals(List.of("initialized"), events);
        assertNotNull(((MediationBannerAd) loaded).getView());
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        adapter("MyAdMobInterstitial").loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, serverParameters),
                loadCallback(MediationInterstitialAdCallback.class));
        idle();
        ((MediationInterstitialAd) loaded).showAd(activity);
        idle();
        // Showing the interstitial and having it close within one idle gives open, impression and
        // close, in that order.
        assertEquals(List.of("initialized", "onAdOpened", "reportAdImpression", "onAdClosed"), events);
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewards() throws Exception {
        adapter("MyAdMobRewardedVideo").loadRewardedAd(new MediationRewardedAdConfiguration(activity, serverParameters),
                loadCallback(MediationRewardedAdCallback.class));
        idle();
        ((MediationRewardedAd) loaded).showAd(activity);
        idle();
        // For the rewarded ad, the video start and completion bracket the impression, and the
        // reward comes before the close.
        assertEquals(List.of("initialized", "onAdOpened", "onVideoStart", "reportAdImpression",
                "onVideoComplete", "onUserEarnedReward", "onAdClosed"), events);
    }
}
