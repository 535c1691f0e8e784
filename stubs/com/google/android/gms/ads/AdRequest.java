// Stand-in for Google Mobile Ads (an ad service, not available here): a request that no one serves.
package com.google.android.gms.ads;

public class AdRequest {
  public static class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
