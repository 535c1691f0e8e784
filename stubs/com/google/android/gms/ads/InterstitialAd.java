// Stand-in for Google Mobile Ads (an ad service, not available here): an interstitial that never fills.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void setAdListener(AdListener listener) {
  }

  public void loadAd(AdRequest request) {
  }

  public void show() {
  }
}
