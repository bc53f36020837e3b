/*
 * Stand-in for the Google Mobile Ads interstitial, an ad service that is not rebuilt here: no
 * network; a loaded ad is ready at once, and show() writes one log line instead of an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
  private boolean loaded;

  public InterstitialAd(Context context) {}

  public void setAdUnitId(String adUnitId) {}

  public void loadAd(AdRequest request) {
    loaded = true;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void show() {
    loaded = false;
    Log.i("InterstitialAd", "interstitial shown");
  }
}
