/*
 * Runs the navigation drawer: a two-level menu of root entries and their second-level entries,
 * read from `DatabaseHelper`. A search box narrows the menu into filtered copies, and a footer row
 * opens `MenuFragment`. A tapped child is passed to the host activity through
 * `NavigationDrawerCallbacks`. The tapped group and child positions are stored on `HomeActivity`
 * (`lastOffsetIndex`, `lastLineIndex`) and read back by `DrawerMenuAdapter` to colour that child.
 * `searchActive` tells which list those positions index. The host must implement the callbacks
 * interface to attach. It must also call `setUp` after the view exists, before the home button is
 * used.
 */
package mani.soft.bookapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import mani.soft.bookapp.database.DatabaseHelper;
import mani.soft.bookapp.database.MenuItem2;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

  /**
   * A pointer to the current callbacks instance (the Activity).
   */
  private NavigationDrawerCallbacks callbacks;
  /**
   * Stays null until `setUp`; `onMenuItemSelected` and the footer click check for that.
   */
  private DrawerLayout drawerLayout;
  private TextView footerView;
  /**
   * Looked up in the activity by id in `setUp`, and used as the target of every open and close
   * call.
   */
  public View drawerView;
  private RelativeLayout searchBlock;
  private ExpandableListView menuList;
  /**
   * `drawerAdapter` wraps the full `menuItems`. `searchAdapter` is rebuilt over `filteredItems` on
   * each search that finds something.
   */
  public DrawerMenuAdapter drawerAdapter;
  public DrawerMenuAdapter searchAdapter;
  private EditText searchField;
  /**
   * `setUp` opens the drawer only when both flags are false.
   */
  private boolean userLearnedDrawer;
  private boolean fromSavedInstanceState;
  /**
   * Holds the group that is currently expanded, or -1 for none. The expand listener uses it to
   * keep at most one group open.
   */
  private int expandedGroup = -1;
  ArrayList<MenuItem2> menuItems;
  ArrayList<MenuItem2> filteredItems;
  /**
   * True while `searchAdapter` is shown, so click positions must be read from `filteredItems`
   * rather than `menuItems`.
   */
  boolean searchActive;
  DatabaseHelper menuRepository;
  private LayoutInflater inflater;

  public NavigationDrawerFragment() {
  }

  /**
   * The positions belong to whichever adapter is shown. During a search, group 0 is the first
   * filtered item, which may be the fourth root menu.
   */
  private void onMenuItemSelected(int groupPosition, int childPosition) {

    if (drawerLayout != null) {
      drawerLayout.closeDrawer(drawerView);
    }

    // callbacks is set to null in onDetach, and after that the selection work here is skipped.
    if (callbacks != null) {
      // The pair is positional and not tied to an item, so after switching between the search list
      // and the full list it marks whatever child sits at those positions. `notifyDataSetChanged`
      // then rebinds the rows so `getChildView` moves the blue highlight.
      HomeActivity.getInstance().lastOffsetIndex = groupPosition;
      HomeActivity.getInstance().lastLineIndex = childPosition;
      if (searchActive) {
        searchAdapter.notifyDataSetChanged();
        callbacks.onNavigationItemSelected(filteredItems.get(groupPosition).getSubMenus().get(childPosition));
      }
      else {
        drawerAdapter.notifyDataSetChanged();
        callbacks.onNavigationItemSelected(menuItems.get(groupPosition).getSubMenus().get(childPosition));
      }
    }
  }

  /**
   * Users of this fragment must call this method to set up the navigation drawer interactions.
   *
   * @param fragmentId The android:id of this fragment in its activity's layout.
   * @param drawerLayout The DrawerLayout containing this fragment's UI.
   */
  public void setUp(int fragmentId, DrawerLayout drawerLayout) {
    // Needs the fragment to be attached, since `getActivity()` supplies the view lookup.
    drawerView = getActivity().findViewById(fragmentId);

    this.drawerLayout = drawerLayout;

    // set a custom shadow that overlays the main content when the drawer opens
    this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

    // open the drawer on initial setup
    if (!userLearnedDrawer && !fromSavedInstanceState) {
      this.drawerLayout.openDrawer(drawerView);
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Without this the fragment would not receive `onOptionsItemSelected` for the home button.
    setHasOptionsMenu(true);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Attaching fails with a `ClassCastException` unless the host activity implements
      // `NavigationDrawerCallbacks`; both `onAttach` overloads apply the same check.
      callbacks = (NavigationDrawerCallbacks) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    try {
      callbacks = (NavigationDrawerCallbacks) (Activity) context;
    } catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.inflater = inflater;
    // The footer is inflated on its own and added before any adapter is set, which `ListView`
    // required on older Android versions.
    footerView = (TextView) inflater.inflate(R.layout.footer_bookmark, container, false);

    View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    searchField = rootView.findViewById(R.id.et_search);
    searchBlock = rootView.findViewById(R.id.rl_search_block);
    menuList = rootView.findViewById(R.id.elv_menu);
    menuList.addFooterView(footerView);

    rootView.findViewById(R.id.btn_clear_search).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        searchField.setText("");
        // Clearing restores the full menu and the full-list meaning of click positions.
        menuList.setAdapter(drawerAdapter);
        searchActive = false;
      }
    });

    searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Character 160 is a non-breaking space; it is turned into a plain space before trimming,
        // so input made only of such spaces counts as empty.
        String query = textView.getText().toString().replace(String.valueOf((char) 160), " ").trim();

        // Only the Done action is handled; any other editor action falls through to `return
        // false`.
        if (i == EditorInfo.IME_ACTION_DONE) {
          if (query == null || query.equalsIgnoreCase("")) {
            menuList.setAdapter(drawerAdapter);
            searchActive = false;
            return true;
          }
          else {
            filteredItems = new ArrayList<>();
            for (MenuItem2 menuItem : menuItems) {
              // `setSubMenus` below is called on this copy, not on the entry held in `menuItems`.
              MenuItem2 copy = new MenuItem2(menuItem);
              ArrayList<MenuItem2> applicableSubMenu = new ArrayList<>();
              if (copy.getSubMenus() != null) {
                for (MenuItem2 subMenuItem : copy.getSubMenus()) {
                  Log.e("Submenu : " + subMenuItem.getTitle(), query);
                  Log.e("Submenu", "Index: " + subMenuItem.getTitle().indexOf(query));
                  // Matching is a case-sensitive substring test. For example, "Intro" matches
                  // "Introduction" but not "introduction".
                  if (subMenuItem.getTitle().indexOf(query) > -1) {
                    Log.e("Submenu", "found");
                    applicableSubMenu.add(subMenuItem);
                  }
                }
              }

              // A group with matching children keeps only those children. A group with none is
              // kept whole only if its own title matches. For example, query "Set" keeps root
              // "Setup" with all its children.
              if (applicableSubMenu.size() > 0) {
                copy.setSubMenus(applicableSubMenu);
                filteredItems.add(copy);
              }
              else {
                Log.e("Menu : " + copy.getTitle(), query);
                Log.e("Menu", "Index: " + copy.getTitle().indexOf(query));
                if (copy.getTitle().indexOf(query) > -1) {
                  Log.e("Menu", "found");
                  filteredItems.add(copy);
                }
              }
            }

            // An empty result only shows a toast, leaving the current adapter and `searchActive`
            // as they were.
            if (filteredItems.size() > 0) {
              searchAdapter = new DrawerMenuAdapter(filteredItems);
              menuList.setAdapter(searchAdapter);
              searchActive = true;
            }
            else {
              AppUtils.showToast("No result for " + query, true);
            }
          }
        }
        // Returning false marks the action as not consumed, so the editor's default handling for
        // it still runs; only the empty-query path returns true.
        return false;
      }
    });

    footerView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Skips the transaction when the fragment is detached or the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
          FragmentTransaction transaction = HomeActivity.getInstance().fragmentManager.beginTransaction();
          // Adding to the back stack lets Back return to whatever screen the container held
          // before.
          transaction.replace(R.id.container, new MenuFragment());
          transaction.addToBackStack(null);
          transaction.commit();
          if (drawerLayout != null) {
            drawerLayout.closeDrawers();
          }
        }
      }
    });
    menuList.setFooterDividersEnabled(true);
    menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        onMenuItemSelected(groupPosition, childPosition);
        return true;
      }
    });

    menuRepository = new DatabaseHelper(getActivity());
    // Each root menu then gets its second-level menus looked up by its id, one query per root.
    menuItems = menuRepository.getRootMenus();
    for (MenuItem2 menuItem : menuItems) {
      menuItem.setSubMenus(menuRepository.getSecondLevelMenus(menuItem.getId()));
    }
    drawerAdapter = new DrawerMenuAdapter(menuItems);

    menuList.setAdapter(drawerAdapter);
    searchActive = false;
    menuList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
      @Override public void onGroupExpand(int groupPosition) {
        // Collapses the previously open group when another one expands. For example, with group 2
        // open, expanding group 5 collapses 2 and stores 5.
        if (expandedGroup != -1 && groupPosition != expandedGroup) {
          menuList.collapseGroup(expandedGroup);
        }
        expandedGroup = groupPosition;
      }
    });
    return rootView;
  }

  @Override public void onDetach() {
    super.onDetach();
    callbacks = null;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Toggles the drawer from the home button. `setUp` must already have run, since `drawerLayout`
    // and `drawerView` are used directly here.
    if (item != null && item.getItemId() == android.R.id.home) {
      if (drawerLayout.isDrawerOpen(drawerView)) {
        drawerLayout.closeDrawer(drawerView);
      }
      else {
        drawerLayout.openDrawer(drawerView);
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Callbacks interface that all activities using this fragment must implement.
   */
  public static interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationItemSelected(MenuItem2 menuItem);
  }

  public class DrawerMenuAdapter extends BaseExpandableListAdapter {

    ArrayList<MenuItem2> items;
    TextView groupTitleView;
    TextView childTitleView;

    public DrawerMenuAdapter(ArrayList<MenuItem2> items) {
      this.items = items;
    }

    @Override public Object getChild(int groupPosition, int childPosition) {
      return items.get(groupPosition).getSubMenus().get(childPosition);
    }

    @Override public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.menu_child, parent, false);
      }
      childTitleView = convertView.findViewById(android.R.id.text1);
      childTitleView.setText(items.get(groupPosition).getSubMenus().get(childPosition).getTitle());
      // Colours a child blue when it sits at the positions last tapped in `onMenuItemSelected`.
      if (groupPosition == HomeActivity.getInstance().lastOffsetIndex
          && childPosition == HomeActivity.getInstance().lastLineIndex) {
        childTitleView.setTextColor(Color.BLUE);
      }
      else {
        childTitleView.setTextColor(Color.BLACK);
      }
      return convertView;
    }

    @Override public int getChildrenCount(int groupPosition) {
      if (items.get(groupPosition).getSubMenus() != null) {
        return items.get(groupPosition).getSubMenus().size();
      }
      return 0;
    }

    @Override public Object getGroup(int groupPosition) {
      return items.get(groupPosition);
    }

    @Override public int getGroupCount() {
      return items.size();
    }

    @Override public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.menu_group, parent, false);
      }
      groupTitleView = convertView.findViewById(android.R.id.text1);
      groupTitleView.setText(items.get(groupPosition).getTitle());
      // The search box's visibility is reset from `isActivated()` on every group-row bind, so it
      // follows activation whenever the list is redrawn.
      if (HomeActivity.getInstance().isActivated()) {
        searchBlock.setVisibility(View.VISIBLE);
      }
      else {
        searchBlock.setVisibility(View.GONE);
      }
      return convertView;
    }

    @Override public boolean hasStableIds() {
      // Ids are plain positions, which change between the full and filtered lists, so they are
      // reported as unstable.
      return false;
    }

    @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }
  }
}
