package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.calvofen.puzzle.i.love.hue.blendoku.game.GameActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.ads.MoPubInterstitialView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.util.Map;

public class MyMoPubNativeInterstitial extends CustomEventInterstitial {

  private CustomEventInterstitialListener interstitialListener;
  MoPubNative moPubNative;
  MoPubInterstitialView moPubInterstitial;
  MoPubNative.MoPubNativeNetworkListener networkListener;
  NativeAd.MoPubNativeEventListener eventListener;
  /**
   * Set only after the GameActivity check passes; showInterstitial casts it to Activity.
   */
  Context context;

  @Override
  protected void loadInterstitial(final Context context, final CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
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

    eventListener = new NativeAd.MoPubNativeEventListener() {
      @Override
      public void onImpression(View view) {
          //Native ad recorded an impression.
          Log.d("MoPub", "Native ad recorded an impression.");
          
          if (interstitialListener != null) {
            // The shown event is driven by the ad's own impression, not by showInterstitial, so it
            // arrives only once MoPub counts the impression.
            interstitialListener.onInterstitialShown();
          }
      }
        
      @Override
      public void onClick(View view) {
          //Native ad recorded a click.
          Log.d("MoPub", "Native ad recorded a click.");
          
          if (interstitialListener != null) {
            interstitialListener.onInterstitialClicked();
          }
      }
    };

    networkListener = new MoPubNative.MoPubNativeNetworkListener() {
        @Override
        public void onNativeLoad(final NativeAd nativeAd) {
            Log.d("MoPub", "Native ad has loaded.");
            // Attached before the interstitial view is built, so impressions and clicks on it
            // reach eventListener.
            nativeAd.setMoPubNativeEventListener(eventListener);
            
            // showInterstitial does nothing until this field is set, so it is set before the
            // loaded notice, which may call showInterstitial at once.
            moPubInterstitial = ((GameActivity) context).createMoPubInterstitial(nativeAd);
            
            if (interstitialListener != null) {
              interstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onNativeFail(final NativeErrorCode errorCode) {
            Log.d("MoPub", "Native ad failed to load with error: " + errorCode.toString());
            if (interstitialListener != null) {
              // Every native error code maps to UNSPECIFIED; the specific code shows up only in
              // the log.
              interstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }
        }
    };

    moPubNative = new MoPubNative(context, placementKey, networkListener);
    //Get the view binder from GameActivity
    final ViewBinder viewBinder = ((GameActivity) context).getNativeViewBinder();

    //Register an ad renderer for the ad unit ID.
    final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer =
            new MoPubStaticNativeAdRenderer(viewBinder);

    // Registered before makeRequest so a loaded ad can be rendered with the layout the view binder
    // describes.
    moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);

    //A request is made to load the ad.
    moPubNative.makeRequest();

  }

@Override
protected void showInterstitial() {
    //Show the ad.
    if (moPubInterstitial == null) {
      // moPubInterstitial is null until onNativeLoad runs and again after onInvalidate.
      return;
    }
    
    // The cast holds whenever moPubInterstitial is set, because both it and context come from a
    // load that passed the GameActivity check.
    if (((Activity)context).isFinishing()) {
      return;
    }
    
    // The view receives the listener, presumably so it can report further events, such as
    // dismissal, itself.
    moPubInterstitial.show(interstitialListener);
}


  @Override
  protected void onInvalidate() {
    if (moPubNative != null) {
      // Destroying the MoPubNative ends its request; the listeners and view are then dropped
      // because they capture the activity context.
      moPubNative.destroy();
    }
    
    moPubNative = null;
    networkListener = null;
    eventListener = null;
    moPubInterstitial = null;
  }

  // Server extras key holding the placement ID.
  public static final String PLACEMENT_ID_KEY = "adUnitId";

  /**
   * A missing key and a zero-length value both fail, so only a usable ID reaches the MoPubNative
   * constructor.
   */
  private boolean hasAdUnitId(final Map<String, String> serverExtras) {
    final String adUnitId = serverExtras.get(PLACEMENT_ID_KEY);
    return adUnitId != null && adUnitId.length() > 0;
  }

}
