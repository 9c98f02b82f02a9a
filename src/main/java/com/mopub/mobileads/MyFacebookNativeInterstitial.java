package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.calvofen.puzzle.i.love.hue.blendoku.game.GameActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.ads.FacebookInterstitialView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.Map;

public class MyFacebookNativeInterstitial extends CustomEventInterstitial {

  private CustomEventInterstitialListener interstitialListener;
  NativeAd nativeAd;
  FacebookInterstitialView facebookInterstitial;
  /**
   * Set only after the GameActivity check passes; showInterstitial casts it to Activity to check
   * whether it is finishing.
   */
  Context context;

    @Override
  protected void loadInterstitial(final Context context, final CustomEventInterstitialListener customEventInterstitialListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
    this.interstitialListener = customEventInterstitialListener;
    // A wrong context type fails with UNSPECIFIED, while a missing placement ID fails with
    // ADAPTER_CONFIGURATION_ERROR.
    if (!(context instanceof GameActivity)) {
      customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
      return;
    } else  this.context = context;
    if (!hasAdUnitId(serverExtras)) {
      customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      return;
    }

    String placementKey = serverExtras.get(PLACEMENT_ID_KEY);
  
    nativeAd = new NativeAd(context, placementKey);
    nativeAd.setAdListener(new AdListener() {
      @Override
      public void onError(final Ad ad, final AdError error) {
        // Ad error callback
        if (interstitialListener != null) {
          interstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
        }
      }

      @Override
      public void onAdLoaded(final Ad ad) {
        // Ad loaded callback
        if (nativeAd != null) {
          nativeAd.unregisterView();
        }
        
        // showInterstitial does nothing until this field is set, so it is set before the loaded
        // notice, which may call showInterstitial at once.
        facebookInterstitial = ((GameActivity) context).createFacebookInterstitial(nativeAd);

        if (interstitialListener != null) {
          interstitialListener.onInterstitialLoaded();
        }
      }

      @Override
      public void onAdClicked(Ad ad) {
        if (interstitialListener != null) {
           // Ad clicked callback
            interstitialListener.onInterstitialClicked();          
        }
      }

      @Override
      public void onLoggingImpression(Ad ad) {
        if (interstitialListener != null) {
          // The shown event comes from Facebook's impression log, not from showInterstitial
          // itself, so it fires only once the ad counts an impression.
          interstitialListener.onInterstitialShown();
        }
      }
    });
    nativeAd.loadAd();
  }

  @Override
  protected void showInterstitial() {
    // Null before any successful load and again after onInvalidate, so an early or late show call
    // returns without effect.
    if (facebookInterstitial == null) {
      return;
    }
    
    // Skips showing over an activity that is already closing.
    if (((Activity)context).isFinishing()) {
      return;
    }
    
    facebookInterstitial.show(interstitialListener);
  }

  @Override
  protected void onInvalidate() {
    // Destroys the native ad, whose listener captures the activity context, then drops it and the
    // view reference; the next load builds both anew.
    if (nativeAd != null) {
      nativeAd.destroy();
    }
    nativeAd = null;
    facebookInterstitial = null;
  }

  // Server extras key holding the placement ID.
  public static final String PLACEMENT_ID_KEY = "adUnitId";

  /**
   * A missing key and a zero-length value both fail, so only a usable ID reaches the NativeAd
   * constructor.
   */
  private boolean hasAdUnitId(final Map<String, String> serverExtras) {
    final String adUnitId = serverExtras.get(PLACEMENT_ID_KEY);
    return adUnitId != null && adUnitId.length() > 0;
  }

}
