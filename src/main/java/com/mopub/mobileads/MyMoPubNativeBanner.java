package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.calvofen.puzzle.i.love.hue.blendoku.game.GameActivity;
import com.mopub.common.util.Views;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.util.Map;

class MyMoPubNativeBanner extends CustomEventBanner {
  
  private CustomEventBannerListener bannerListener;
  MoPubNative moPubNative;
  MoPubNative.MoPubNativeNetworkListener networkListener;
  NativeAd.MoPubNativeEventListener eventListener;
  View adView;

  @Override
  protected void loadBanner(final Context context, final CustomEventBanner.CustomEventBannerListener customEventBannerListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {

    this.bannerListener = customEventBannerListener;
    if (!(context instanceof GameActivity)) {
      customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      return;
    }
    if(!hasAdUnitId(serverExtras)) {
       customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
       return;
    }
    String placementKey = serverExtras.get(ADUNITID_KEY);

    // Impressions are only logged here; clicks are also forwarded, so the banner listener hears of
    // clicks but not impressions.
    eventListener = new NativeAd.MoPubNativeEventListener() {
      @Override
      public void onImpression(View view) {
          //Native ad recorded an impression.
          Log.d("MoPub", "Native ad recorded an impression.");
      }
        
      @Override
      public void onClick(View view) {
          //Native ad recorded a click.
          Log.d("MoPub", "Native ad recorded a click.");
          // Uses the captured parameter, the same object stored in bannerListener at the start of
          // loadBanner.
          customEventBannerListener.onBannerClicked();
        
      }
    };

    networkListener = new MoPubNative.MoPubNativeNetworkListener() {
    @Override
    public void onNativeLoad(final NativeAd nativeAd) {
        Log.d("MoPub", "Native ad has loaded.");
        // Attached before the view is built, so events from the rendered ad reach eventListener.
        nativeAd.setMoPubNativeEventListener(eventListener);
        
        adView = ((GameActivity) context).createMoPubBannerView(nativeAd);
        customEventBannerListener.onBannerLoaded(adView);
    }

    @Override
    public void onNativeFail(final NativeErrorCode errorCode) {
        Log.d("MoPub", "Native ad failed to load with error: " + errorCode.toString());
      // Every native error code maps to UNSPECIFIED; the specific code shows up only in the log.
      bannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
    }
    };
    
    // The context passed here is known to be a GameActivity, and networkListener must already
    // exist because the constructor takes it.
    moPubNative = new MoPubNative(context, placementKey, networkListener);
      //Get the view binder from GameActivity
      final ViewBinder viewBinder = ((GameActivity) context).getNativeViewBinder();

      //Register an ad renderer for the ad unit ID.
      final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer =
              new MoPubStaticNativeAdRenderer(viewBinder);

      // Registered before makeRequest so a loaded ad can be rendered with the layout the view
      // binder describes.
      moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);

      //A request is made to load the ad.
      moPubNative.makeRequest();
  }

  @Override
  protected void onInvalidate() {
    if (moPubNative != null) {
      // Destroying the MoPubNative ends its request; the listeners are then dropped because both
      // capture the activity context.
      moPubNative.destroy();
    }
    moPubNative = null;
    networkListener = null;
    eventListener = null;
    
    Views.removeFromParent(adView);
    adView = null;
  }
  
  // Server extras key holding the placement ID.
  static final String ADUNITID_KEY = "adUnitId";
  
  /**
   * A missing key and a zero-length value both fail, so only a usable ID reaches the MoPubNative
   * constructor.
   */
  private boolean hasAdUnitId(final Map<String, String> serverExtras) {
     final String adUnitId = serverExtras.get(ADUNITID_KEY);
     return adUnitId != null && adUnitId.length() > 0;
  }
}
