/*
 * Serves rewarded ads through AdMob mediation, with the adapter itself acting as the
 * MediationRewardedAd handed to the SDK. loadRewardedAd reads the ad unit id from the server
 * parameters and loads a RewardedAd. On load it attaches a full-screen callback that forwards
 * events to rewardedAdCallback, then passes itself to onSuccess and keeps the callback returned.
 * showAd presents the held ad; when the user earns the reward, it reports video completion and
 * then the reward. All of this state lives in adapter fields, so each new load overwrites the
 * previous one.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.myads;

import app.puzzle.util.GameUtils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.List;

/**
 * Because the adapter is the object given to onSuccess, it holds the loaded ad and event callback
 * itself instead of using a separate loader.
 */
public class MyAdMobRewardedVideo extends Adapter implements MediationRewardedAd
{
    /**
     * Set from onSuccess at the end of onAdLoaded. Every event handler and the reward listener
     * forward through it.
     */
    private MediationRewardedAdCallback rewardedAdCallback;
    /**
     * Ad unit id of the latest request, read from the server parameters and used for the log line
     * and the load call.
     */
    private String mAdId;
    /**
     * Set when a load succeeds; cleared when a load fails or the ad is dismissed.
     */
    private RewardedAd mRewardedAd;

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

    @Override
    public void initialize
            (Context context,
             InitializationCompleteCallback initializationCompleteCallback,
             List<MediationConfiguration> list)
    {
        // Nothing is prepared here, so success is reported synchronously and the context and
        // configurations are ignored.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadRewardedAd
            (MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
             MediationAdLoadCallback<MediationRewardedAd,
                     MediationRewardedAdCallback> mediationAdLoadCallback)
    {
        try {
            // Retrieve the ad unit ID from the parameter field:
            mAdId = mediationRewardedAdConfiguration.getServerParameters().getString("parameter");

            GameUtils.logDebug("MyAdMobRewardedVideo start requestAd " + mAdId);

            AdRequest adRequest = new AdRequest.Builder ().build();

            Context context = mediationRewardedAdConfiguration.getContext();

            RewardedAd.load(context, mAdId,
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error.
                            GameUtils.logDebug("MyAdMobRewardedVideo onAdFailedToLoad");
                            mRewardedAd = null;
                            // Code 0 and this domain differ from the error used by the banner and
                            // interstitial adapters.
                            AdError adError = new AdError(
                                    0, "rewarded error", "myads.MyAdMobRewardedVideo");
                            mediationAdLoadCallback.onFailure(adError);
                        }

                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            GameUtils.logDebug("MyAdMobRewardedVideo onAdLoaded");
                            mRewardedAd = rewardedAd;
                            // The handlers read rewardedAdCallback when they fire, not when they
                            // are attached. Assigning it at the end of this method therefore still
                            // serves events that arrive after onSuccess.
                            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked()
                                {
                                    GameUtils.logDebug("MyAdMobRewardedVideo onAdClicked");
                                    rewardedAdCallback.reportAdClicked();
                                    // Called when the user clicked on an ad.
                                }

                                @Override
                                public void onAdDismissedFullScreenContent()
                                {
                                    GameUtils.logDebug("MyAdMobRewardedVideo onAdDismissedFullScreenContent");
                                    rewardedAdCallback.onAdClosed();
                                    // Called when the user dismiss the ad.
                                    mRewardedAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent
                                        (AdError adError)
                                {
                                    GameUtils.logDebug("MyAdMobRewardedVideo onAdFailedToShowFullScreenContent");
                                    // Passes the SDK's own error through, unlike the interstitial
                                    // path that sends a fixed error; the ad reference is kept.
                                    rewardedAdCallback.onAdFailedToShow(adError);
                                    // Called when the user fails to see the ad.
                                }

                                @Override
                                public void onAdImpression()
                                {
                                    GameUtils.logDebug("MyAdMobRewardedVideo onAdImpression");
                                    rewardedAdCallback.reportAdImpression();
                                    // Called when the user sees the ad.
                                }

                                @Override
                                public void onAdShowedFullScreenContent()
                                {
                                    GameUtils.logDebug("MyAdMobRewardedVideo onAdShowedFullScreenContent");
                                    // Reports the opening first and then the video start, both
                                    // from the single shown event.
                                    rewardedAdCallback.onAdOpened();
                                    rewardedAdCallback.onVideoStart();
                                    // Called when the ad is shown successfully.
                                }
                            });
                            // Called last, after the content callback is in place; the callback it
                            // returns receives every later event and the reward.
                            rewardedAdCallback = mediationAdLoadCallback.onSuccess(MyAdMobRewardedVideo.this);
                        }
                    });
        }
        catch(Exception e) {
            // Any exception while reading parameters, building the request or starting the load
            // ends here and is reported with the same error as a failed load.
            AdError adError = new AdError(
                    0, "rewarded error", "myads.MyAdMobRewardedVideo");
            GameUtils.logDebug("MyAdMobRewardedVideo failed");
            mediationAdLoadCallback.onFailure(adError);
        }
    }

    /**
     * Needs an Activity context for the cast. It does nothing when no ad is held, that is before a
     * successful load, after a failed load or after dismissal.
     */
    @Override
    public void showAd(Context context)
    {
        if (mRewardedAd != null) {
            mRewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    GameUtils.logDebug("MyAdMobRewardedVideo onUserEarnedReward");
                    // Video completion is reported before the reward itself, and both go through
                    // the callback returned by onSuccess.
                    rewardedAdCallback.onVideoComplete();
                    rewardedAdCallback.onUserEarnedReward(rewardItem);
                    // Handle the reward.
                }
            });
        }
    }
}
