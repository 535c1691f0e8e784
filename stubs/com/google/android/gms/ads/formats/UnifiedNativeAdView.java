// Stand-in for Google Mobile Ads (an ad service, not available here): the view a native ad is bound to.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
  public UnifiedNativeAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setIconView(View view) {
  }

  public void setHeadlineView(View view) {
  }

  public void setBodyView(View view) {
  }

  public void setNativeAd(UnifiedNativeAd ad) {
  }

  public void destroy() {
  }
}
