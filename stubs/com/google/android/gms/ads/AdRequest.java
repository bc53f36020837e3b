/* Stand-in for the Google Mobile Ads request, used with the InterstitialAd stand-in: it holds nothing. */
package com.google.android.gms.ads;

public class AdRequest {
  public static class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
