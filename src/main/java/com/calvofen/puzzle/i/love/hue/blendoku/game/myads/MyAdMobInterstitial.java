/*
 * Serves interstitial ads through AdMob mediation by loading a full-screen AdMob interstitial for
 * the ad unit id in the server parameters. loadInterstitialAd builds a loader that reads the id
 * and calls InterstitialAd.load. On success the loader hands itself to the load callback and
 * stores the event callback it gets back. It then attaches a full-screen content callback that
 * forwards click, close, show-failure, impression and open events. showAd presents the stored ad
 * while it is still held. Showing, dismissing or failing to show clears it, so each loaded ad is
 * shown at most once.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.myads;

import app.puzzle.util.GameUtils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import java.util.List;

/**
 * Loading and event forwarding happen in the inner loader; the adapter creates one per request and
 * answers version and initialization queries.
 */
public class MyAdMobInterstitial extends Adapter
{
    /**
     * Each loadInterstitialAd call replaces it, keeping the newest loader referenced from the
     * adapter.
     */
    private MyInterstitialCustomEventLoader interstitialLoader;

    @Override
    public VersionInfo getSDKVersionInfo()
    {
        // Both version queries return a fixed 1.0.0 built from literals.
        return new VersionInfo(1, 0,0);
    }

    @Override
    public VersionInfo getVersionInfo()
    {
        return new VersionInfo(1, 0,0);
    }

    @Override
    public void initialize
            (Context context,
             InitializationCompleteCallback initializationCompleteCallback,
             List<MediationConfiguration> list)
    {
        // Nothing is prepared here, so success is reported synchronously and the context and
        // configurations go unused.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadInterstitialAd
            (MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
             MediationAdLoadCallback<MediationInterstitialAd,
                     MediationInterstitialAdCallback>
                    mediationAdLoadCallback)
    {
        // A fresh loader per request keeps each request's callbacks and loaded ad apart from
        // earlier ones.
        interstitialLoader = new MyInterstitialCustomEventLoader(mediationInterstitialAdConfiguration, mediationAdLoadCallback);

        interstitialLoader.loadAd();
    }

    /**
     * Passed to onSuccess as the MediationInterstitialAd, which is how the SDK later reaches
     * showAd.
     */
    private class MyInterstitialCustomEventLoader
            implements MediationInterstitialAd
    {
        private final MediationAdLoadCallback<MediationInterstitialAd,
                MediationInterstitialAdCallback> mediationAdLoadCallback;
        private final MediationInterstitialAdConfiguration
                mediationInterstitialAdConfiguration;
        /**
         * Assigned from onSuccess in onAdLoaded. The content callback that forwards through it is
         * attached only after that assignment, so its handlers find it set.
         */
        private MediationInterstitialAdCallback interstitialAdCallback;
        /**
         * Holds the loaded ad between load and show. It is cleared on a failed load, once the ad
         * is shown, on dismissal and on show failure.
         */
        private InterstitialAd mInterstitialAd;


        public MyInterstitialCustomEventLoader
                (MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                 MediationAdLoadCallback<MediationInterstitialAd,
                         MediationInterstitialAdCallback> mediationAdLoadCallback) {
            this.mediationInterstitialAdConfiguration = mediationInterstitialAdConfiguration;
            this.mediationAdLoadCallback = mediationAdLoadCallback;
        }

        /**
         * Reads the id and fails fast without one; otherwise it starts an asynchronous load. Any
         * exception while starting it is reported as a load failure.
         */
        public void loadAd() {
            Log.i("InterstitialCustomEvent", "Begin loading interstitial ad.");

            String id = null;
            try {
                // The empty catch leaves id null when the parameters cannot be read, and a missing
                // key also gives null; both lead to the failure branch below.
                id = mediationInterstitialAdConfiguration.getServerParameters().getString("parameter");
            }
            catch (Exception e) {}
            // Logged before the null check, so this message appears even when no id was found.
            Log.d("InterstitialCustomEvent", "Received server parameter.");

            Context context = mediationInterstitialAdConfiguration.getContext();

            // Fails before any request is made, using the same code, message and domain as every
            // other load failure in this file.
            if (id == null) {
                GameUtils.logDebug("MyAdMobInterstitial onAdFailedToLoad ERROR_CODE_INVALID_REQUEST id null");
                AdError error = new AdError(
                        102,
                        "Failed",
                        "com.google.ads.mediation.customevent");
                mediationAdLoadCallback.onFailure(error);
                return;
            }

            try {
                GameUtils.logDebug("MyAdMobInterstitial start requestAd " + id);

                AdRequest adRequest = new AdRequest.Builder ().build();

                // Load is asynchronous; the outcome arrives in one of the two callbacks below
                // after loadAd has returned.
                InterstitialAd.load(context, id, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The SDK's LoadAdError is replaced by the fixed error used elsewhere in
                        // this file.
                        mediationAdLoadCallback.onFailure(new AdError(
                                102,
                                "Failed",
                                "com.google.ads.mediation.customevent"));
                        GameUtils.logDebug("MyAdMobInterstitial onAdFailedToLoad");
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        GameUtils.logDebug("MyAdMobInterstitial onAdLoaded");
                        // Order matters here. First the ad is stored, then onSuccess is called
                        // with this loader and returns the event callback, and only after that is
                        // the content callback attached.
                        mInterstitialAd = interstitialAd;
                        interstitialAdCallback =
                                mediationAdLoadCallback.onSuccess(MyInterstitialCustomEventLoader.this);
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked()
                            {
                                GameUtils.logDebug("MyAdMobInterstitial onAdClicked");
                                interstitialAdCallback.reportAdClicked();
                                // Called when the user clicked on an ad.
                            }

                            @Override
                            public void onAdDismissedFullScreenContent()
                            {
                                // Forwards the close to mediation and drops the ad.
                                interstitialAdCallback.onAdClosed();
                                GameUtils.logDebug("MyAdMobInterstitial onAdDismissedFullScreenContent");
                                // Called when the user dismiss the ad.
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent
                                    (AdError adError)
                            {
                                // Reports the fixed error rather than the adError given by the
                                // SDK, and drops the ad so showAd will not present it again.
                                interstitialAdCallback.onAdFailedToShow(new AdError(
                                        102,
                                        "Failed",
                                        "com.google.ads.mediation.customevent"));
                                GameUtils.logDebug("MyAdMobInterstitial onAdFailedToShowFullScreenContent");
                                // Called when the user fails to see the ad.
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdImpression()
                            {
                                GameUtils.logDebug("MyAdMobInterstitial onAdImpression");
                                interstitialAdCallback.reportAdImpression();
                                // Called when the user sees the ad.
                            }

                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                                // Clearing the reference as soon as the ad is shown makes any
                                // later showAd call on this loader do nothing.
                                interstitialAdCallback.onAdOpened();
                                mInterstitialAd = null;
                                GameUtils.logDebug("MyAdMobInterstitial onAdShowedFullScreenContent");
                                // Called when the ad is shown successfully.
                            }
                        });
                    }
                    });
            }
            catch(Exception e) {
                // Exceptions while building the request or starting the load are reported with the
                // same fixed error as the other failures.
                GameUtils.logDebug("MyAdMobInterstitial onAdFailedToLoad ERROR_CODE_INVALID_REQUEST");
                mediationAdLoadCallback.onFailure(new AdError(
                        102,
                        "Failed",
                        "com.google.ads.mediation.customevent"));
            }
        }

        /**
         * The context must be an Activity for the cast to succeed. With no ad held, whether
         * because loading failed or because the ad was already shown, dismissed or failed to show,
         * the call does nothing.
         */
        @Override
        public void showAd(Context context)
        {
            if(mInterstitialAd != null) {
                mInterstitialAd.show((Activity) context);
            }
        }
    }
}
