/*
 * Runs the book app's main screen, a navigation drawer over a fragment container, where a
 * selection opens a PDF in an outside viewer, pushes a sub-menu fragment, or pushes a
 * WebViewFragment reader onto the back stack. A static instance, set in onCreate, lets code reach
 * this activity and its fragment manager through getInstance. Activation comes from the
 * "activated" preference, which is re-read on every resume, and while the app is unactivated it
 * drives interstitial ads: each opened book advances a counter, and only some counts post a
 * delayed show. The unlock icon asks for phone-state permission, then an AsyncTask sends the
 * device id to a server and either activates and restarts the activity or opens the activation
 * screen.
 */
package mani.soft.bookapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mani.soft.bookapp.database.MenuItem2;

public class HomeActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks
{
    /**
     * Assigned in onCreate and not cleared by the shown code, so openBook and onBackPressed also
     * check isFinishing before using it.
     */
    private static HomeActivity instance;
    public FragmentManager fragmentManager;
    private MenuItem2 selectedItem;
    private NavigationDrawerFragment drawerFragment;
    public ImageView unlockIcon;
    DrawerLayout drawerLayout;
    private WebViewFragment readerFragment;
    private boolean fullscreen;
    private View actionBarView;

    private boolean locked = false;
    /**
     * Becomes true once scheduleAd counts past 12, and from then on shouldShowAds is false for the
     * rest of this activity instance. onCreate sets it back to false.
     */
    private boolean adLimitReached = false;
    /**
     * Set only by adListener.onAdLoaded, and scheduleAd counts nothing until it is true. Nothing
     * here sets it back to false after an ad is shown.
     */
    private boolean adLoaded = false;
    private int adCounter = 0;
    private boolean activated = false;
    /**
     * A value of -1 means no stored position. onNavigationItemSelected resets the first five to -1
     * on each selection, while lastOffsetIndex and lastLineIndex keep their values.
     */
    public int lastMenuIndex = -1;
    public int lastSectionIndex = -1;
    public int lastChapterIndex = -1;
    public int lastPageIndex = -1;
    public int lastFileIndex = -1;
    public int lastOffsetIndex = -1;
    public int lastLineIndex = -1;
    private int playServicesRequestCode = 9000;

    private Runnable showAdRunnable;

    private InterstitialAd interstitialAd;
    private Handler handler;

    SharedPreferences prefs;

    public HomeActivity ()
    {
        // The Runnable is built once so the same object can be posted by scheduleAd and removed by
        // onPause. interstitialAd is non-null when it runs, because scheduleAd posts only after
        // adLoaded, which the listener sets on an ad that loadInterstitialAd created.
        showAdRunnable = new Runnable ()
        {
            @Override
            public void run ()
            {
                interstitialAd.show ();
            }
        };
    }

    /**
     * Ads apply only while isLocked is true, which includes every unactivated install, and only
     * until adLimitReached is set.
     */
    private boolean shouldShowAds ()
    {
        return !adLimitReached && isLocked ();
    }

    private boolean checkPlayServices ()
    {
        // An error the user can resolve shows Google's own dialog with playServicesRequestCode.
        // Any other error logs and closes the activity. onCreate ignores the returned flag either
        // way.
        int result = GoogleApiAvailability.getInstance ().isGooglePlayServicesAvailable (this);
        if (result != ConnectionResult.SUCCESS)
        {
            if (GoogleApiAvailability.getInstance ().isUserResolvableError (result))
            {
                Dialog dialog = GoogleApiAvailability.getInstance ().getErrorDialog (this, result, playServicesRequestCode);
                dialog.show ();
            } else
            {
                Log.i ("BOOK_APP", "به دلیل عدم پشتبینانی در این گوشی نصب نمی شود");
                finish ();
            }
            return false;
        }
        return true;
    }

    public static HomeActivity getInstance ()
    {
        return instance;
    }

    private void loadInterstitialAd () {

        // A new ad object is made on each call, and onResume calls this on every resume while ads
        // are due, so the field always holds the latest request.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener (adListener);
    }

    private void openUrl (String url)
    {
        Intent i = new Intent (Intent.ACTION_VIEW);
        i.setData (Uri.parse (url));
        // Wrapping the intent in a chooser makes the user pick an app each time instead of using a
        // saved default.
        startActivity (Intent.createChooser (i, "Choose the app"));
    }

    private void restartActivity ()
    {
        // A fresh instance runs onCreate again, so it re-reads "activated", sets the static
        // instance anew and rebuilds the drawer and home fragment.
        finish ();
        startActivity (new Intent (HomeActivity.this, HomeActivity.class));
    }

    /**
     * Of the four callbacks, only onAdLoaded changes state. onAdFailedToLoad logs the error code
     * and leaves adLoaded false, so no ads get scheduled.
     */
    AdListener adListener = new AdListener () {
        @Override
        public void onAdClosed ()
        {
            super.onAdClosed ();
        }

        @Override
        public void onAdFailedToLoad (int errorCode)
        {
            super.onAdFailedToLoad (errorCode);
            Log.e ("BOOK_APP", "onAdFailedToLoad: " + errorCode);
        }

        @Override
        public void onAdLoaded ()
        {
            super.onAdLoaded ();
            adLoaded = true;
        }

        @Override
        public void onAdOpened ()
        {
            super.onAdOpened ();
        }
    };

    private void scheduleAd ()
    {
        if (this.shouldShowAds ())
        {
            if (adLoaded)
            {
                ++adCounter;
                // The count grows on each book opened after an ad has loaded. Counts 1, 6 and 12
                // post a show 12000 ms (12 seconds) later, counts 2–5 and 7–11 do nothing, and
                // count 13 sets the limit, so there are at most three shows per activity instance.
                if (adCounter == 1 || adCounter == 6 || adCounter == 12)
                {
                    handler.postDelayed (showAdRunnable, 12000);
                } else if (adCounter > 12)
                {
                    adLimitReached = true;
                }
            }
        }
    }

    private void openActivation ()
    {
        startActivity (new Intent (this, ActivationActivity.class));
    }

    public boolean isLocked ()
    {
        // True unless the app is activated and locked is false. With both flags at their defaults
        // this returns true.
        return locked || !activated;
    }

    public void openBook (String menu, String filename, boolean encrypted)
    {
        // Runs before the guard, so the ad counter advances even when the method returns without
        // opening anything.
        this.scheduleAd ();
        if (isFinishing () || HomeActivity.getInstance () == null)
            return;
        FragmentTransaction fragmentTransaction = HomeActivity.getInstance ().fragmentManager.beginTransaction ();
        readerFragment = new WebViewFragment ();
        Bundle bundle = new Bundle ();
        bundle.putString ("menu", menu);
        bundle.putString ("filename", filename);
        bundle.putBoolean ("encrypted", encrypted);
        readerFragment.setArguments (bundle);
        // add is used instead of replace, so the screen below stays in the container.
        // addToBackStack lets the default back handling remove the reader.
        fragmentTransaction.add (R.id.container, readerFragment);
        fragmentTransaction.addToBackStack (null);
        fragmentTransaction.commit ();
    }

    public boolean isActivated ()
    {
        return activated;
    }

    public void showActivationDialog ()
    {
        // The positive button opens ActivationActivity. The negative button opens an information
        // page through a browser chooser and leaves the dialog to close by default.
        AlertDialog.Builder builder = new AlertDialog.Builder (this);
        builder.setTitle (getString (R.string.app_name));
        builder.setMessage (" در نسخه رایگان بیست عنوان قانون باز است، در صورت تمایل به داشتن تمام (110) عنوان قانون نافذۀ کشور همراه با تعدیلات آنها در موبایل خویش، این بخشها را با استفاده از سریال نمبر خریداری شده فعال بسازید");
        builder.setPositiveButton ("فعال ساختن", new DialogInterface.OnClickListener ()
        {
            @Override
            public void onClick (final DialogInterface dialog, final int which)
            {
                dialog.dismiss ();
                openActivation ();
            }
        });
        builder.setNegativeButton ("نحوه خرید سریال نمبر", new DialogInterface.OnClickListener ()
        {
            @Override
            public void onClick (DialogInterface dialogInterface, int i)
            {
                openUrl ("https://docs.lawlibrary.example/info.html");
            }
        });
        final AlertDialog dialog = builder.create ();
        dialog.show ();
    }

    public void toggleFullscreen ()
    {
        // FLAG_FULLSCREEN is flipped on the window attributes and the custom action bar view is
        // hidden or shown with it. The fullscreen field tracks the current mode and starts as
        // false.
        final WindowManager.LayoutParams attrs = getWindow ().getAttributes ();
        if (fullscreen)
        {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            actionBarView.setVisibility (View.VISIBLE);
            fullscreen = false;
        } else
        {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            actionBarView.setVisibility (View.GONE);
            fullscreen = true;
        }
        getWindow ().setAttributes (attrs);
    }

    @Override
    public void onNavigationItemSelected (MenuItem2 menuItem)
    {
        // Each call with a null name and POP_BACK_STACK_INCLUSIVE asks for the whole back stack to
        // be popped. The HomeFragment placed by replace in onCreate was never added to the back
        // stack, so it stays.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount (); i++)
        {
            fragmentManager.popBackStack (null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        lastMenuIndex = -1;
        lastSectionIndex = -1;
        lastChapterIndex = -1;
        lastPageIndex = -1;
        lastFileIndex = -1;
        selectedItem = menuItem;
        String fileName = menuItem.getFileName ();
        // A null or empty file name marks a category. Its children are pushed as MenuFragment2 for
        // this item's id, and any other name is opened as a file.
        if (selectedItem.getFileName () != null && !fileName.equals (""))
        {
            if (fileName.toLowerCase ().endsWith (".pdf"))
            {
                try
                {
                    // The asset is copied to Temp.pdf in the app storage folder, overwriting the
                    // last one. It is then shared through the FileProvider authority packageName +
                    // ".provider" with a read grant, because an outside viewer cannot open assets
                    // directly. An IOException is only printed.
                    String tempFilePath = AppUtils.getStoragePath (HomeActivity.this) + "/Temp.pdf";
                    AppUtils.copyStream (getAssets ().open (fileName), new FileOutputStream (tempFilePath));
                    Intent target = new Intent (Intent.ACTION_VIEW);
                    target.setDataAndType (FileProvider.getUriForFile (this, getPackageName () + ".provider", new File (tempFilePath)), "application/pdf");
                    target.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    target.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity (Intent.createChooser (target, "Choose PDF Reader"));
                } catch (IOException e)
                {
                    e.printStackTrace ();
                }
            } else
            {
                // Every file that is not a PDF opens in the in-app reader with the item title as
                // the menu and encrypted set to true.
                this.openBook (selectedItem.getTitle (), fileName, true);
            }
        } else
        {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction ();
            fragmentTransaction.add (R.id.container, MenuFragment2.newInstance (3, selectedItem.getId ()));
            fragmentTransaction.addToBackStack (null);
            fragmentTransaction.commit ();
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult (requestCode, resultCode, data);
        // 1111 is the request code of the agreement screen started in onCreate. Accepting saves
        // isAgreed so that screen is skipped on later launches, and any other result closes the
        // app.
        if (requestCode == 1111)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                prefs.edit ().putBoolean ("isAgreed", true).apply ();
            } else
            {
                finish ();
            }
        }
    }

    @Override
    public void onBackPressed ()
    {
        if (isFinishing () || HomeActivity.getInstance () == null)
            return;
        // Back first steps through the reader's WebView history, then closes an open drawer, and
        // only then falls to the default, which pops the fragment back stack or finishes.
        if (WebViewFragment.getInstance () != null && WebViewFragment.getInstance ().webView != null && WebViewFragment.getInstance ().webView.canGoBack ())
        {
            WebViewFragment.getInstance ().webView.goBack ();
        } else if (drawerLayout.isDrawerOpen (findViewById (R.id.navigation_drawer)))
        {
            drawerLayout.closeDrawer (findViewById (R.id.navigation_drawer));
        } else
        {
            super.onBackPressed ();
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        // A launch carrying a "Url" extra only hands that address to a chooser and closes, without
        // building any UI.
        if (getIntent ().hasExtra ("Url"))
        {
            openUrl (getIntent ().getStringExtra ("Url"));
            finish ();
            return;
        }
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (R.layout.activity_home);

        handler = new Handler ();

        MobileAds.initialize (this, "ca-app-pub-0000000000000000~0000000000");
        FirebaseAnalytics.getInstance (this);

        adLimitReached = false;
        prefs = PreferenceManager.getDefaultSharedPreferences (this);
        activated = prefs.getBoolean ("activated", false);

        findViewById (R.id.iv_icon).setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                onLogoClick (view);
            }
        });
        findViewById (R.id.itemUnlock).setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                onUnlock (view);
            }
        });

        // Until the user has agreed, the agreement screen opens over this one, and
        // onActivityResult handles its answer.
        if (!prefs.getBoolean ("isAgreed", false))
        {
            Intent intent = new Intent (this, AgreementActivity.class);
            startActivityForResult (intent, 1111);
        }

        actionBarView = findViewById (R.id.rl_actionbar);
        checkPlayServices ();
        unlockIcon = findViewById (R.id.itemUnlock);
        // mkdir creates only the last folder, so the parent of the storage path must already
        // exist.
        File f_home = new File (AppUtils.getStoragePath(this));
        if (!f_home.exists ())
        {
            f_home.mkdir ();
        }
        fragmentManager = getSupportFragmentManager ();
        // Set after fragmentManager is assigned, because openBook reaches the manager through
        // getInstance.
        instance = this;
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager ().findFragmentById (R.id.navigation_drawer);
        // Set up the drawer.
        drawerLayout = findViewById (R.id.drawer_layout);
        drawerFragment.setUp (R.id.navigation_drawer, drawerLayout);
        // The drawer opens on every launch so the menu is the first thing shown.
        drawerLayout.openDrawer (drawerFragment.drawerView);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction ();
        // replace without addToBackStack makes HomeFragment the base of the container, which back
        // presses and back-stack clearing leave in place.
        fragmentTransaction.replace (R.id.container, new HomeFragment ());
        fragmentTransaction.commit ();

        // The messaging token is only logged. A failed task prints its exception.
        FirebaseInstanceId.getInstance ().getInstanceId ().addOnCompleteListener (new OnCompleteListener<InstanceIdResult> ()
        {
            @Override
            public void onComplete (Task<InstanceIdResult> task)
            {
                if (task.isSuccessful ())
                {
                    String token = task.getResult ().getToken ();
                    Log.d ("FCM", "Token: " + token);
                } else
                {
                    task.getException ().printStackTrace ();
                }

            }
        });
    }

    public void onLogoClick (View view)
    {
        if (drawerLayout.isDrawerOpen (findViewById (R.id.navigation_drawer)))
        {
            drawerLayout.closeDrawer (findViewById (R.id.navigation_drawer));
        } else
        {
            drawerLayout.openDrawer (findViewById (R.id.navigation_drawer));
        }
    }


    @Override
    protected void onPause ()
    {
        super.onPause ();
        // Removes a pending ad show so it does not appear after leaving the screen. The counter
        // has already advanced, so that count's show is skipped.
        handler.removeCallbacks (showAdRunnable);
    }

    @Override
    protected void onPostCreate (Bundle savedInstanceState)
    {
        super.onPostCreate (savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult (requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 1001:
                // 1001 is the code onUnlock uses. When permission is granted, onUnlock(null) runs
                // again and now passes the permission check. A refusal only shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    onUnlock (null);
                } else
                {
                    AppUtils.showToast ("بدون دست رسی لازم برنامه فعال نمی گردد", false);
                }
                break;
        }
    }

    @Override
    protected void onResume ()
    {
        super.onResume ();
        // shouldShowAds here still sees the activated value from before this resume, since the
        // preference is re-read just below.
        if (this.shouldShowAds ())
        {
            loadInterstitialAd ();
        }
        prefs = PreferenceManager.getDefaultSharedPreferences (this);
        activated = prefs.getBoolean ("activated", false);
        // The unlock icon is hidden once the app is activated, so onUnlock can no longer be
        // reached from it.
        if (activated)
        {
            unlockIcon.setVisibility (View.GONE);
        } else
        {
            unlockIcon.setVisibility (View.VISIBLE);
        }

        // The drawer list is redrawn so its items reflect the current activation state after
        // returning from activation.
        if (drawerFragment != null && drawerFragment.drawerAdapter != null)
        {
            drawerFragment.drawerAdapter.notifyDataSetChanged ();
        }
        ActivityCompat.invalidateOptionsMenu (this);
    }

    public void onShare (View view)
    {
        Intent sendIntent = new Intent ();
        sendIntent.setAction (Intent.ACTION_SEND);
        sendIntent.putExtra (Intent.EXTRA_TEXT, "مجموعه قوانین افغانستان را از اینجا در یافت کنید www.lawlibrary.example");
        sendIntent.setType ("text/plain");
        startActivity (sendIntent);
    }

    public void onUnlock (View view)
    {
        // Reading the device id needs READ_PHONE_STATE, so permission is checked first, then the
        // network, and only then does the server check start.
        if (ContextCompat.checkSelfPermission (this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            if (AppUtils.isNetworkAvailable (this))
            {
                new ActivationCheckTask ().execute ();
            } else
            {
                AppUtils.showToast ("لطفا اتصال انترنت خویش را بررسی کنید", false);
            }
        } else
        {
            ActivityCompat.requestPermissions (this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
        }
    }


    public class ActivationCheckTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Response lines are joined with no separator, so the body is compared as one string.
         */
        private String body = "";

        @Override
        protected Boolean doInBackground (Void... params)
        {
            try
            {
                // The server address comes from a string resource with the device id formatted
                // into it. The request is a POST but writes no body.
                String url = String.format (getResources ().getString (R.string.server_check_activation), AppUtils.getDeviceId (HomeActivity.this));
                Log.i ("ServerURL", url);
                HttpURLConnection conn = (HttpURLConnection) new URL (url).openConnection ();
                conn.setRequestMethod ("POST");
                conn.setDoInput (true);
                conn.setDoOutput (true);
                BufferedReader reader = new BufferedReader (new InputStreamReader (conn.getInputStream ()));
                String line = "";
                while ((line = reader.readLine ()) != null)
                {
                    body += line;
                }
                // Because readLine strips line endings, a reply of "true" followed by a newline
                // still gives "true" and returns true, while "True" or "true " returns false.
                return body.equals ("true");
            } catch (IOException e)
            {
                e.printStackTrace ();
            }
            // Any IOException, including a failed connection, ends here as false, and
            // onPostExecute then opens the activation screen.
            return false;
        }

        @Override
        protected void onPostExecute (Boolean result)
        {
            // Runs on the main thread. On success the app is activated and the activity restarts
            // so every screen picks up the new state.
            if (result)
            {
                AppUtils.activateApp (HomeActivity.this);
                restartActivity ();
            } else
            {
                openActivation ();
            }
        }
    }
}
