/*
 * Shows the agreement page from the app's assets in a WebView and reports the user's choice to the
 * caller: RESULT_OK on accept, RESULT_CANCELED on refuse, finishing either way. The back button
 * does nothing, so one of the two buttons must be used.
 */
package mani.soft.bookapp;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class AgreementActivity extends AppCompatActivity {
    WebView webView;

    public void onAccept(View view) {
        setResult(RESULT_OK);
        finish();
    }

    public void onRefuse(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the user has to accept or refuse.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_agreement);

        webView = findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/agreement.html");
    }
}
