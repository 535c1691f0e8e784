// Stand-in for Google Mobile Ads (an ad service, not available here): a banner view that never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdListener(AdListener listener) {
  }

  public void loadAd(AdRequest request) {
  }
}
