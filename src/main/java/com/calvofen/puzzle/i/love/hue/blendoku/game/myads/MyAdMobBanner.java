/*
 * Serves banner ads through AdMob mediation by loading a standard AdMob banner for an ad unit id
 * taken from the server parameters. Each loadBannerAd call builds a loader that reads the id,
 * creates an AdView, attaches a listener and starts the request. The first load result goes back
 * through the load callback. onSuccess hands out an event callback, and later click, open, close
 * and impression events from the view are forwarded to it. Initialization does no setup and
 * reports success at once.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.myads;

import app.puzzle.util.GameUtils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;

import java.util.List;

/**
 * Loading and event forwarding happen inside the inner loader; the adapter only creates it and
 * answers version and initialization queries.
 */
public class MyAdMobBanner extends Adapter
{
    /**
     * Each loadBannerAd call replaces it, so the newest loader and its AdView stay referenced from
     * the adapter.
     */
    private MyBannerCustomEventLoader bannerLoader;

    /**
     * Both version queries return a fixed 1.0.0 built from literals rather than read from the SDK.
     */
    @Override
    public VersionInfo getSDKVersionInfo()
    {
        return new VersionInfo(1, 0,0);
    }

    @Override
    public VersionInfo getVersionInfo()
    {
        return new VersionInfo(1, 0,0);
    }

    /**
     * The context and configuration list are not used; success is reported synchronously because
     * nothing has to be prepared before loading.
     */
    @Override
    public void initialize
            (Context context,
             InitializationCompleteCallback initializationCompleteCallback,
             List<MediationConfiguration> list)
    {
        initializationCompleteCallback.onInitializationSucceeded();
    }

    /**
     * Returns before the ad arrives. The outcome reaches mediationAdLoadCallback later from the
     * AdView listener, or right away from loadAd when the id is missing or setup throws.
     */
    @Override
    public void loadBannerAd
            (MediationBannerAdConfiguration mediationBannerAdConfiguration,
             MediationAdLoadCallback<MediationBannerAd,
                     MediationBannerAdCallback> mediationAdLoadCallback)
    {
        bannerLoader = new MyBannerCustomEventLoader(mediationBannerAdConfiguration, mediationAdLoadCallback);

        bannerLoader.loadAd();
    }

    /**
     * Implements MediationBannerAd so it can be passed to onSuccess; the SDK then reads the banner
     * through getView.
     */
    private class MyBannerCustomEventLoader implements MediationBannerAd
    {
        private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
                mediationAdLoadCallback;
        private final MediationBannerAdConfiguration mediationBannerAdConfiguration;
        /**
         * Stays null until the first onAdLoaded. The listener also uses it as a marker that a load
         * result was already reported.
         */
        private MediationBannerAdCallback bannerAdCallback;
        /**
         * Created in loadAd, so getView returns null before that and whenever the id was missing.
         */
        private AdView mAdView;


        public MyBannerCustomEventLoader
                (MediationBannerAdConfiguration mediationBannerAdConfiguration,
                 MediationAdLoadCallback<MediationBannerAd,
                         MediationBannerAdCallback> mediationAdLoadCallback) {
            this.mediationBannerAdConfiguration = mediationBannerAdConfiguration;
            this.mediationAdLoadCallback = mediationAdLoadCallback;
            bannerAdCallback = null;
        }

        @Override
        public View getView() {
            return mAdView;
        }

        /**
         * Reads the id and fails fast without one; otherwise it builds the view and fires an
         * asynchronous request. Any exception during setup becomes a load failure.
         */
        public void loadAd() {
            Log.i("BannerCustomEvent", "Begin loading banner ad.");

            // The empty catch leaves id null if the parameters cannot be read. getString also
            // yields null when the key is absent, so both cases take the failure branch below.
            String id = null;
            try {
                id = mediationBannerAdConfiguration.getServerParameters().getString("parameter");
            }
            catch (Exception e) {}

            Context context = mediationBannerAdConfiguration.getContext();

            // Reports failure before any view is created, with the same code, message and domain
            // as the other failure paths, and returns so no request is made.
            if (id == null) {
                GameUtils.logDebug("MyAdMobBanner onAdFailedToLoad ERROR_CODE_INVALID_REQUEST id null");
                AdError error = new AdError(
                        102,
                        "Failed",
                        "com.google.ads.mediation.customevent");
                mediationAdLoadCallback.onFailure(error);
                return;
            }

            try {
                Log.d("BannerCustomEvent", "Received server parameter.");

                GameUtils.logDebug("MyAdMobBanner start requestBannerAd " + id);

                // The size is fixed to BANNER; the size requested in the configuration is not
                // consulted.
                mAdView = new AdView(context);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(id);

                // The events come from the view, so each handler reaches mediation only through
                // the fields of the enclosing loader.
                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdClicked()
                    {
                        GameUtils.logDebug("MyAdMobBanner onAdClicked");
                        bannerAdCallback.reportAdClicked();
                        // Called when the user clicked on an ad.
                    }

                    @Override
                    public void onAdClosed()
                    {
                        GameUtils.logDebug("MyAdMobBanner onAdClosed");
                        bannerAdCallback.onAdClosed();
                        // Called when the user is about to return to the app after tapping on an ad.
                    }

                    @Override
                    public void onAdFailedToLoad
                            (LoadAdError adError)
                    {
                        // Called when an ad request failed. A failed refresh after the first
                        // load is not a load result, so it is not reported.
                        GameUtils.logDebug("MyAdMobBanner onAdFailedToLoad");
                        if (bannerAdCallback != null) return;
                        mediationAdLoadCallback.onFailure(new AdError(
                                102,
                                "Failed",
                                "com.google.ads.mediation.customevent"));
                    }

                    @Override
                    public void onAdImpression()
                    {
                        // Called when an impression is recorded for an ad.
                        bannerAdCallback.reportAdImpression();
                    }


                    @Override
                    public void onAdLoaded()
                    {
                        // Called when an ad is received.
                        GameUtils.logDebug("MyAdMobBanner onAdLoaded");
                        // onSuccess returns the callback that every later event is forwarded to.
                        // The click, close, open and impression handlers above rely on this having
                        // run first, because bannerAdCallback stays null until then. The view's
                        // own refreshes load again; only the first load is reported.
                        if (bannerAdCallback != null) return;
                        bannerAdCallback =
                                mediationAdLoadCallback.onSuccess(MyBannerCustomEventLoader.this);
                    }

                    @Override
                    public void onAdOpened()
                    {
                        // Called when an ad opens an overlay that covers the screen.
                        GameUtils.logDebug("MyAdMobBanner onAdOpened");
                        bannerAdCallback.onAdOpened();
                    }
                };

                // The listener is attached before loadAd so that no result from the request can be
                // missed.
                mAdView.setAdListener(adListener);

                AdRequest adRequest = new AdRequest.Builder ().build();
                // Returns at once; the result arrives in onAdLoaded or onAdFailedToLoad.
                mAdView.loadAd(adRequest);

                GameUtils.logDebug("MyAdMobBanner end requestBannerAd");
            }
            catch(Exception e) {
                // Exceptions while creating the view, setting the listener or starting the request
                // are reported as a load failure with the same error as the missing-id case.
                GameUtils.logDebug("MyAdMobBanner onAdFailedToLoad ERROR_CODE_INVALID_REQUEST");
                mediationAdLoadCallback.onFailure(new AdError(
                        102,
                        "Failed",
                        "com.google.ads.mediation.customevent"));
            }
        }
    }
}
