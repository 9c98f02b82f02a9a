/*
 * Adapts a Facebook native ad into a MoPub custom banner. loadBanner checks that the context is a
 * GameActivity and that the server extras carry a placement ID, then starts a NativeAd load. The
 * ad's listener forwards errors and clicks to the stored banner listener. On load, GameActivity
 * builds the banner view from the ad and that view is handed on. onInvalidate destroys the ad and
 * detaches the view.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import com.calvofen.puzzle.i.love.hue.blendoku.game.GameActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.mopub.common.util.Views;

import java.util.Map;

class MyFacebookNativeBanner extends CustomEventBanner {
  
  private CustomEventBannerListener bannerListener;
  NativeAd nativeAd;
  View adView;

  @Override
  protected void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener, final Map<String, Object> localExtras, final Map<String,String> serverExtras) {

    this.bannerListener = customEventBannerListener;
    // Both configuration failures report through the passed listener and return before any
    // NativeAd is created.
    if (!(context instanceof GameActivity)) {
      customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      return;
    }
    if(!hasAdUnitId(serverExtras)) {
      customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      return;
    }
    String placementKey = serverExtras.get(ADUNITID_KEY);
    
    nativeAd = new NativeAd(context, placementKey);
    nativeAd.setAdListener(new AdListener() {
      @Override
      public void onError(final Ad ad, final AdError error) {
        // Ad error callback
        bannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
      }

      @Override
      public void onAdLoaded(final Ad ad) {
        // Ad loaded callback
        if (nativeAd != null) {
          // Clears any view the ad was registered with before GameActivity builds a new view from
          // it.
          nativeAd.unregisterView();
        }
        
        // The cast holds because loadBanner returned early for any other context type.
        adView = ((GameActivity) context).createFacebookBannerView(nativeAd);
        bannerListener.onBannerLoaded(adView);
      }

      @Override
      public void onAdClicked(Ad ad) {
        // Ad clicked callback
        bannerListener.onBannerClicked();
      }

      @Override
      public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
      }
    });
    nativeAd.loadAd();    
  }

  @Override
  protected void onInvalidate() {
    // Detaches and destroys the native ad, whose listener captures the activity context, so it
    // reports nothing more.
    if (nativeAd != null) {
      nativeAd.unregisterView();
      nativeAd.destroy();
    }
    nativeAd = null;

    // Detaching the view from its parent lets the next banner take its place without a stale view
    // left in the layout.
    Views.removeFromParent(adView);
    adView = null;
  }
  
  // Server extras key holding the placement ID.
  static final String ADUNITID_KEY = "adUnitId";
  
  /**
   * A missing key and a zero-length value both fail, so only a usable ID reaches the NativeAd
   * constructor.
   */
  private boolean hasAdUnitId(final Map<String, String> serverExtras) {
     final String adUnitId = serverExtras.get(ADUNITID_KEY);
     return adUnitId != null && adUnitId.length() > 0;
  }
}
