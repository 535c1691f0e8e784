package mani.soft.bookapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jazayimadani.Decryptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import mani.soft.bookapp.database.DatabaseHelper;

public class WebViewFragment extends Fragment {

    WebView webView;
    ProgressBar progressBar;
    String menuTitle, fileName, tempHtmlPath;
    DatabaseHelper bookStore;
    View rootView;
    AdView adView;
    /**
     * Read from the arguments; decides which branch loadContent takes.
     */
    boolean encrypted;
    /**
     * Held as a field so the finally block in loadContent can close it.
     */
    private InputStream assetStream;
    private AdRequest adRequest;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // toggleFullscreen is called here and again in onDetach, so the two calls pair up. Both skip it
        // when HomeActivity has no instance.
        if (HomeActivity.getInstance() != null)
            HomeActivity.getInstance().toggleFullscreen();
    }

    /**
     * Adding is tried first; when addBookmark returns false, the page is taken as already
     * bookmarked and removed by title, with a toast for each outcome.
     */
    private void toggleBookmark() {
        if (bookStore.addBookmark(menuTitle, fileName)) {
            AppUtils.showToast("\u0628\u0647 \u0635\u0641\u062d\u0627\u062a \u0645\u0646\u062a\u062e\u0628 \u0627\u0636\u0627\u0641\u0647 \u06af\u0631\u062f\u06cc\u062f", true);
        } else {
            if (bookStore.removeBookmark(menuTitle)) {
                AppUtils.showToast(" \u0635\u0641\u062d\u0647 \u0645\u0646\u062a\u062e\u0628 \u062d\u0630\u0641 \u06af\u0631\u062f\u06cc\u062f", true);
            } else {
                AppUtils.showToast("Unable to remove bookmark", true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 0 is what onOptionsItemSelected checks for when toggling the bookmark.
        menu.add(0, 0, 0, "Add/Remove Bookmark");
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Set in onCreateView, so it refers to the fragment whose view was created last.
     */
    public static WebViewFragment instance;

    public static WebViewFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);

        webView = rootView.findViewById(R.id.webview);
        progressBar = rootView.findViewById(R.id.loadingWheel);
        instance = this;
        adView = rootView.findViewById(R.id.adView);

        // The banner stays GONE until the listener's onAdLoaded() makes it visible. Outside locked mode no
        // request is made at all.
        if (HomeActivity.getInstance().isLocked()) {
            adRequest = new AdRequest.Builder().build();
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }


        // Without this, onCreateOptionsMenu is not called and the bookmark item never appears.
        setHasOptionsMenu(true);
        webView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.setAnimationCacheEnabled(false);
        webView.setDrawingCacheEnabled(true);
        webView.setBackgroundColor(getResources().getColor(android.R.color.white));
        webView.getRootView().setBackground(null);
        webView.setWillNotCacheDrawing(false);
        webView.setAlwaysDrawnWithCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setSaveEnabled(true);

        bookStore = new DatabaseHelper(getActivity());
        // JavaScript is turned on for the page content.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        // onPause deletes the file at this path if it exists.
        tempHtmlPath = AppUtils.getStoragePath(getActivity()) + "/Temp.html";

        // Arguments are read directly, so they must be set; a missing "encrypted" key reads as
        // false.
        fileName = getArguments().getString("filename");
        menuTitle = getArguments().getString("menu");
        encrypted = getArguments().getBoolean("encrypted");

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            // The rfc822 type makes the chooser offer email apps.
            public Intent createEmailIntent(Context context, String to, String subject,
                                            String body, String cc) {

                Intent emailIntent = new Intent(
                        Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{to});
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        subject);
                emailIntent.putExtra(Intent.EXTRA_CC, cc);
                emailIntent.setType("message/rfc822");
                return emailIntent;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner that onPageStarted showed.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto links go to an email app and the current page reloads; every other URL
                // loads in this WebView, and returning true marks the link as handled here.
                if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = createEmailIntent(getActivity(), mt.getTo(),
                            mt.getSubject(), mt.getBody(), mt.getCc());
                    WebViewFragment.this.startActivity(i);
                    view.reload();
                } else {
                    Log.e("URL", url);
                    view.loadUrl(url);
                }

                return true;
            }

        });
        loadContent();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the toggle in onAttach.
        if (HomeActivity.getInstance() != null)
            HomeActivity.getInstance().toggleFullscreen();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            toggleBookmark();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // remove the temporary HTML file
        if (tempHtmlPath != null) {
            // Kept in the tempFile field.
            tempFile = new File(tempHtmlPath);
            if (tempFile.exists())
                tempFile.delete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    // encrypted assets are decrypted and shown inline, plain ones are loaded directly
    private void loadContent() {

        if (encrypted) {
            try {
                assetStream = getActivity().getAssets().open(fileName);
                // Decryptor reads the whole asset stream into one HTML string.
                displayedHtml = new Decryptor().decrypt(assetStream);
                webView.loadDataWithBaseURL("",
                        displayedHtml, "text/html", "utf-8", null);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try {
                    if (assetStream != null)
                        assetStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The long-press bookmark shortcut is added only for encrypted pages.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleBookmark();
                    return true;
                }
            });
        } else
            webView.loadUrl("file:///android_asset/"
                    + fileName);
    }

    /**
     * The HTML last decrypted by loadContent.
     */
    private String displayedHtml;
    /**
     * Set in onPause from tempHtmlPath.
     */
    private File tempFile;
}
