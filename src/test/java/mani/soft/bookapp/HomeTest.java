/*
 * Covers HomeActivity from launch: the notification channel and the home fragment on first start,
 * the agreement screen and how its result is handled, the buttons that open choosers and the about
 * page, the reader's full-screen mode and mail links, the locked state and sharing. Results and
 * started activities are taken from the Robolectric shadow and fed back by hand, as receiveResult
 * does for the agreement.
 */
package mani.soft.bookapp;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, agreement, home screen, reader and share. */
public class HomeTest extends AppTestBase {
  @Test public void startMakesChannelShowsHomeAndAsksForAgreement() {
    Application app = RuntimeEnvironment.getApplication();
    // Built without home(), so "isAgreed" is not set and the agreement is requested.
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    idle();
    assertNotNull(app.getSystemService(NotificationManager.class)
        .getNotificationChannel(app.getString(R.string.notif_channel_id)));
    assertTrue(shown(home) instanceof HomeFragment);
    ShadowActivity.IntentForResult agreement = shadowOf(home).getNextStartedActivityForResult();
    assertEquals(AgreementActivity.class.getName(), agreement.intent.getComponent().getClassName());
    // The agreement's result has to come back with this request code.
    assertEquals(1111, agreement.requestCode);
  }

  @Test public void agreementAcceptStoresRefuseClosesBackIsIgnored() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
    AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, request).setup().get();
    assertEquals("file:///android_asset/agreement.html",
        shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
    // Back is ignored, so the user has to accept or refuse.
    agreement.onBackPressed();
    assertFalse(agreement.isFinishing());

    agreement.onAccept(null);
    assertTrue(agreement.isFinishing());
    // Robolectric does not deliver results by itself, so the agreement's result code is passed to
    // home by hand.
    shadowOf(home).receiveResult(request, shadowOf(agreement).getResultCode(), null);
    assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("isAgreed", false));
    assertFalse(home.isFinishing());

    // A second agreement is started from the same request; refusing it makes home finish.
    AgreementActivity refused = Robolectric.buildActivity(AgreementActivity.class, request).setup().get();
    refused.onRefuse(null);
    shadowOf(home).receiveResult(request, shadowOf(refused).getResultCode(), null);
    assertTrue(home.isFinishing());
  }

  @Test public void homeButtonsOpenAboutAndChoosers() {
    HomeActivity home = home();
    home.findViewById(R.id.btn_site).performClick();
    assertEquals("https://www.site.example/", chosen(home).getDataString());
    home.findViewById(R.id.btn_web).performClick();
    assertEquals("market://search?q=pub:sample_publisher", chosen(home).getDataString());

    home.findViewById(R.id.btn_about).performClick();
    // Lets the fragment transaction commit before shown() reads the container.
    idle();
    WebViewFragment reader = (WebViewFragment) shown(home);
    assertEquals("file:///android_asset/about.html", shadowOf(reader.webView).getLastLoadedUrl());
  }

  @Test public void readerLoadsPagesGoesFullScreenAndMailsLinks() {
    HomeActivity home = home();
    View bar = home.findViewById(R.id.rl_actionbar);
    // Opens the page with the encrypted flag set, so it goes through decryption instead of a plain
    // load.
    home.openBook("", "about.html", true);
    idle();
    WebViewFragment reader = (WebViewFragment) shown(home);
    // the encrypted page goes to the Decryptor stand-in, which declines it: the page stays empty
    assertNull(shadowOf(reader.webView).getLastLoadDataWithBaseURL());
    assertNull(shadowOf(reader.webView).getLastLoadedUrl());
    // Opening the reader hides the action bar and sets FLAG_FULLSCREEN.
    assertEquals(View.GONE, bar.getVisibility());
    assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

    // Calls the WebViewClient directly with a mailto link; the address is expected in the array
    // extra and the subject in its own extra.
    shadowOf(reader.webView).getWebViewClient()
        .shouldOverrideUrlLoading(reader.webView, "mailto:info@lawlibrary.example?subject=Hi");
    Intent mail = shadowOf(home).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("info@lawlibrary.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

    // Leaving the reader brings back the bar and clears the full-screen flag.
    home.fragmentManager.popBackStack();
    idle();
    assertEquals(View.VISIBLE, bar.getVisibility());
    assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Test public void lockedAppLoadsNoFilledAdsAndChecksPlayServices() {
    HomeActivity home = home();
    // The app starts locked, and the ad view stays hidden.
    assertTrue(home.isLocked());
    assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
    // Play services are missing under the host: their error dialog shows
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test public void shareSendsTextAndUrlExtraOpensIt() {
    HomeActivity home = home();
    home.onShare(null);
    Intent share = shadowOf(home).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("www.lawlibrary.example"));

    Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
        .putExtra("Url", "https://news.example/law");
    // Only create() runs: an intent carrying a "Url" extra opens that address in a chooser and
    // finishes the activity at once.
    HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, start).create().get();
    assertEquals("https://news.example/law", chosen(opened).getDataString());
    assertTrue(opened.isFinishing());
  }
}
