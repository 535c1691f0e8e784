/*
 * Shows one level of a nested menu read from the database. newInstance stores the level and parent
 * id as arguments, and onCreateView queries DatabaseHelper for that level's items and passes their
 * titles to the inner MenuAdapter. Tapping an item with no file name pushes a fragment for the
 * next level onto the back stack. Tapping one with a file opens it: a PDF asset is copied to
 * storage for an external viewer, and other files go to HomeActivity.openBook. In HomeActivity's
 * locked mode a native ad is loaded and, once it has arrived and the list has at least three
 * entries, shown as a fourth row, so list positions past it are one ahead of data indexes.
 */
package mani.soft.bookapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import mani.soft.bookapp.database.DatabaseHelper;
import mani.soft.bookapp.database.MenuItem2;

public class MenuFragment2 extends Fragment {

    /**
     * Set in onAttach; used to build the AdLoader and cast to Activity before a submenu is pushed.
     */
    private Context context;
    /**
     * Replaced in onCreateView by the database result; its indexes are data indexes, so list
     * positions must go through toDataPosition before reading it.
     */
    private ArrayList<MenuItem2> items = new ArrayList<>();
    private ListView listView;
    private MenuAdapter adapter;
    /**
     * Read from the arguments in onCreateView; it is 0 until then, which makes isLocked false.
     */
    private int level;
    /**
     * Kept from onCreateView so loadNativeAd and the adapter's getView can inflate views later;
     * loadNativeAd needs it set first.
     */
    private LayoutInflater inflater;

    /**
     * Stays null until the loader callback fires, and hasAdRow checks it, so the ad row appears
     * only after an ad has actually arrived.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Inflated once by loadNativeAd and returned as the ad row on every getView call for that
     * position; destroyed in onDestroy.
     */
    private UnifiedNativeAdView adView;

    /**
     * Returns the inflated view right away, even though its content is filled in later by the
     * loader callback.
     */
    private View getAdView() {
        if (adView == null)
            loadNativeAd();
        return adView;
    }

    private void loadNativeAd() {
        // The list is passed only for layout parameters; false keeps the ad view unattached so the
        // adapter can return it as a row.
        adView = (UnifiedNativeAdView) inflater.inflate(
                R.layout.item_native_ad, listView, false);
        AdLoader.Builder builder = new AdLoader.Builder(
                context, getString(R.string.native_ad_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The ad can arrive after the fragment has left; returning here leaves nativeAd
                // null, so no ad row is ever added.
                if (!isAdded()) {
                    return;
                }
                if (getContext()  == null) {
                    return;
                }
                // This local shadows the adView field; the assets below are bound to the inner
                // native_ad_view found inside the inflated layout.
                UnifiedNativeAdView adView = MenuFragment2.this.adView.findViewById(R.id.native_ad_view);
                MenuFragment2.this.nativeAd = unifiedNativeAd;

                // The icon is optional; without one, no icon view is registered with the ad.
                if (unifiedNativeAd.getIcon() != null) {
                    ImageView imageView = adView.findViewById(R.id.iv_ad_icon);
                    Drawable icon = unifiedNativeAd.getIcon().getDrawable();
                    imageView.setImageDrawable(icon);
                    adView.setIconView(imageView);
                }
                TextView textView = adView.findViewById(R.id.tv_ad_title);
                textView.setText(unifiedNativeAd.getHeadline());
                adView.setHeadlineView(textView);
                textView = adView.findViewById(R.id.tv_ad_subtitle);
                textView.setText(unifiedNativeAd.getBody());
                adView.setBodyView(textView);
                // Called after the headline, body and icon views are registered.
                adView.setNativeAd(unifiedNativeAd);
                // nativeAd is now set, so hasAdRow can turn true; the refresh makes getCount grow
                // by one and draws the ad row.
                adapter.notifyDataSetChanged();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        AdLoader adLoader = builder.build();
        adLoader.loadAd(adRequest);
    }

    /**
     * The arguments are the only way level and parent id reach onCreateView, so the fragment must
     * be made here.
     */
    public static MenuFragment2 newInstance(int level, int underId) {
        Bundle args = new Bundle();
        args.putInt("level", level);
        args.putInt("under_id", underId);
        MenuFragment2 fragment = new MenuFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isLocked() {
        // True only for an unactivated app, at level 3, with lastOffsetIndex not 0; then taps open
        // the activation dialog and rows are drawn disabled. Ad display uses HomeActivity.isLocked
        // instead.
        return !HomeActivity.getInstance().isActivated() && level == 3 && HomeActivity.getInstance().lastOffsetIndex != 0;
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        listView = view.findViewById(R.id.lv_menu);
        listView.setEmptyView(view.findViewById(R.id.empty));
        this.inflater = inflater;
        // Outside HomeActivity's locked mode no ad is requested, adView stays null and hasAdRow
        // stays false.
        if (HomeActivity.getInstance().isLocked()) {
            loadNativeAd();
        }

        Bundle bundle = getArguments();
        // getArguments is dereferenced directly, so a fragment not made by newInstance fails here.
        level = bundle.getInt("level");
        int underId = bundle.getInt("under_id");
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        items = databaseHelper.getMenuItemsAtLevel(level, underId);
        ArrayList<String> menuStringList = new ArrayList<>();
        for (MenuItem2 item : items) {
            menuStringList.add(item.getTitle());
        }
        // The adapter gets titles only; ids and file names stay in items in the same order.
        adapter = new MenuAdapter(level, menuStringList);
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new ListView.OnItemClickListener() {

            // Holds the most recently tapped menu item.
            private MenuItem2 item;

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (isLocked()) {
                    HomeActivity.getInstance().showActivationDialog();
                    return;
                }

                // The ad row has no menu item behind it. Other click positions count the ad row, so
                // they are mapped back to a data index before items is read.
                if (adapter.hasAdRow() && position == 3) {
                    return;
                }
                // Example with an ad row: tapping list position 5 reads data index 4.
                item = items.get(adapter.toDataPosition(position));
                // Taps act only up to level 7; deeper levels ignore them.
                if (level <= 7) {
                    String filePath = item.getFileName();
                    // A null or empty file name marks a submenu rather than a document.
                    if (filePath == null || filePath.equals("")) {


                        if (!((Activity) context).isFinishing() && context != null) {

                            // The child fragment shows the next level under this item's id.
                            MenuFragment2 menuFragment2 = MenuFragment2.newInstance(level + 1, item.getId());

                            FragmentTransaction fragmentTransaction = HomeActivity.getInstance().fragmentManager.beginTransaction();
                            // The child is added on top of this fragment, and the back stack entry
                            // lets Back remove it again.
                            fragmentTransaction.add(R.id.container, menuFragment2);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();

                        }
                    } else {

                        if (filePath.toLowerCase().endsWith(".pdf")) {
                            try {
                                // The asset is copied to a fixed Temp.pdf, overwritten on each
                                // tap, and exposed through FileProvider with the package name plus
                                // ".provider" as authority.
                                String destinationPath = AppUtils.getStoragePath(getActivity()) + "/Temp.pdf";
                                InputStream in = getActivity().getAssets().open(filePath);
                                OutputStream out = new FileOutputStream(destinationPath);
                                AppUtils.copyStream(in, out);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri pdfURI = FileProvider.getUriForFile(getContext(),
                                        getContext().getApplicationContext().getPackageName() + ".provider", new File(destinationPath));
                                intent.setDataAndType(pdfURI, "application/pdf");
                                // The viewer app needs this grant to read the content URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MenuFragment2.this.startActivity(Intent.createChooser(intent, "Choose PDF Reader"));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            HomeActivity.getInstance().openBook(item.getTitle(), filePath, true);
                        }
                    }

                    // The stored value is the list position, counting the ad row, which is the
                    // same value getView compares against; levels outside 3 to 7 store nothing.
                    switch (level) {
                        case 3:
                            adapter.setSelectedLevel3(position);
                            break;
                        case 4:
                            adapter.setSelectedLevel4(position);
                            break;
                        case 5:
                            adapter.setSelectedLevel5(position);
                            break;
                        case 6:
                            adapter.setSelectedLevel6(position);
                            break;
                        case 7:
                            adapter.setSelectedLevel7(position);
                            break;
                    }

                    // Redraws the rows so the new selection highlight shows.
                    adapter.notifyDataSetChanged();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (adView != null) {
            // Releases the native ad view after the fragment is destroyed.
            adView.destroy();
        }
    }

    /**
     * Inner class, so it reads nativeAd, adView, inflater and isLocked straight from the fragment.
     */
    public class MenuAdapter extends BaseAdapter {

        TextView titleView;
        /**
         * Picks which HomeActivity selection field getView highlights against.
         */
        int level = -1;
        ArrayList<String> items;

        public MenuAdapter(int level, ArrayList<String> items) {
            this.level = level;
            this.items = items;
        }

        private boolean hasAdRow() {
            // Evaluated on every call, so the row count changes once the ad arrives. Example in
            // locked mode: with 2 items no ad row, with 3 items the ad sits at position 3, after
            // all three.
            return HomeActivity.getInstance().isLocked() && items.size() >= 3 && MenuFragment2.this.nativeAd != null;
        }

        public int getAdCount() {
            return hasAdRow() ? 1 : 0;
        }

        @Override
        public int getCount() {
            // Example: 5 titles plus an ad row give 6 rows.
            return items.size() + getAdCount();
        }

        @Override
        public String getItem(int position) {
            return items.get(toDataPosition(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // maps a list position to its data index, skipping the ad row
        public int toDataPosition(int position) {
            // Example: positions 0 to 2 are unchanged, 3 is the ad, and 4 maps to 3.
            if (hasAdRow() && position > 2)
                return position - 1;
            else
                return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (hasAdRow() && position == 3) { //return ad in fourth position
                return getAdView();
            }

            // A recycled ad view must not be reused as a menu row, so a fresh row is inflated
            // instead.
            if (convertView == null || convertView == adView) {
                convertView = inflater.inflate(R.layout.menu_group, parent, false);
            }
            titleView = convertView.findViewById(android.R.id.text1);
            titleView.setText(getItem(position));

            // Rows whose position equals the level's stored selection in HomeActivity are grey,
            // the rest white.
            switch (level) {
                case 3:
                    if (position == HomeActivity.getInstance().lastMenuIndex)
                        titleView.setBackgroundColor(Color.LTGRAY);
                    else titleView.setBackgroundColor(Color.WHITE);
                    break;
                case 4:
                    if (position == HomeActivity.getInstance().lastSectionIndex)
                        titleView.setBackgroundColor(Color.LTGRAY);
                    else titleView.setBackgroundColor(Color.WHITE);
                    break;
                case 5:
                    if (position == HomeActivity.getInstance().lastChapterIndex)
                        titleView.setBackgroundColor(Color.LTGRAY);
                    else titleView.setBackgroundColor(Color.WHITE);
                    break;
                case 6:
                    if (position == HomeActivity.getInstance().lastPageIndex)
                        titleView.setBackgroundColor(Color.LTGRAY);
                    else titleView.setBackgroundColor(Color.WHITE);
                    break;
                case 7:
                    if (position == HomeActivity.getInstance().lastFileIndex)
                        titleView.setBackgroundColor(Color.LTGRAY);
                    else titleView.setBackgroundColor(Color.WHITE);
                    break;
            }

            // Rows are disabled while isLocked holds.
            if (isLocked())
                convertView.setEnabled(false);
            else convertView.setEnabled(true);

            return convertView;
        }

        /**
         * These setters write into HomeActivity, so the selection outlives this fragment.
         */
        public void setSelectedLevel3(int position) {
            HomeActivity.getInstance().lastMenuIndex = position;
        }

        public void setSelectedLevel4(int position) {
            HomeActivity.getInstance().lastSectionIndex = position;
        }

        public void setSelectedLevel5(int position) {
            HomeActivity.getInstance().lastChapterIndex = position;
        }

        public void setSelectedLevel6(int position) {
            HomeActivity.getInstance().lastPageIndex = position;
        }

        public void setSelectedLevel7(int position) {
            HomeActivity.getInstance().lastFileIndex = position;
        }
    }
}
