/*
 * Builds the home screen: a banner ad that is requested only while `HomeActivity` reports itself
 * locked, and three buttons. The first button opens `about.html` through `HomeActivity.openBook`.
 * The other two hand a URI to whatever app the user picks. Each time the view is created it also
 * clears the last menu, section and chapter indices kept on the shared `HomeActivity` instance.
 */
package mani.soft.bookapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class HomeFragment extends Fragment {
  View rootView;
  private AdRequest adRequest;
  private AdView adView;
  Button aboutButton;
  Button webButton;
  Button siteButton;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_home, container, false);
    adView = rootView.findViewById(R.id.adView);
    // When `isLocked()` is false no ad is requested at all, and the ad view just stays `GONE`.
    if (HomeActivity.getInstance().isLocked()) {
      adRequest = new AdRequest.Builder().build();
      // The view stays hidden until `onAdLoaded` makes it visible, so a failed or slow load never
      // shows an empty banner slot.
      adView.setVisibility(View.GONE);
      adView.setAdListener(new AdListener() {
        @Override public void onAdLoaded() {
          super.onAdLoaded();
          adView.setVisibility(View.VISIBLE);
        }
      });
      adView.loadAd(adRequest);
    }
    else {
      adView.setVisibility(View.GONE);
    }
    // These three indices live on the single `HomeActivity` instance and are set to -1 every time
    // this view is created.
    HomeActivity.getInstance().lastMenuIndex = -1;
    HomeActivity.getInstance().lastSectionIndex = -1;
    HomeActivity.getInstance().lastChapterIndex = -1;
    aboutButton = rootView.findViewById(R.id.btn_about);
    webButton = rootView.findViewById(R.id.btn_web);
    siteButton = rootView.findViewById(R.id.btn_site);
    aboutButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Passes an empty title and `false`, while `MenuFragment` passes a bookmark title and
        // `true` for the same call.
        HomeActivity.getInstance().openBook("", "about.html", false);
      }
    });
    webButton.setOnClickListener(new View.OnClickListener() {
      private Intent intent;
      @Override public void onClick(View view) {
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=pub:sample_publisher"));
        // `createChooser` makes the system ask for a handler on every tap instead of reusing a
        // remembered default.
        startActivity(Intent.createChooser(intent, "گوگل پلی را انتخاب کنید"));
      }
    });
    siteButton.setOnClickListener(new View.OnClickListener() {
      private Intent intent;
      @Override public void onClick(View view) {
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.site.example/"));
        startActivity(Intent.createChooser(intent, "براوزر مناسب انتخاب کنید"));
      }
    });
    return rootView;
  }
}
