/*
 * Lists the user's bookmarks, loaded from `DatabaseHelper.getBookmarks()`, by title. A tap opens
 * the bookmark's file through `HomeActivity.openBook` and marks that row. Titles are copied into a
 * second list for the adapter, so a row position doubles as an index into `menuEntries`.
 */
package mani.soft.bookapp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import mani.soft.bookapp.database.Bookmark;
import mani.soft.bookapp.database.DatabaseHelper;

public class MenuFragment extends Fragment {
  DatabaseHelper menuRepository;
  ArrayList<Bookmark> menuEntries = new ArrayList<>();
  LayoutInflater inflater;
  View rootView;
  private ArrayList<String> titles;
  MenuAdapter menuAdapter;
  ListView menuListView;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_menu, container, false);
    menuListView = rootView.findViewById(R.id.lv_menu);
    // The empty view is shown in place of the list whenever the adapter reports zero rows.
    menuListView.setEmptyView(rootView.findViewById(R.id.empty));
    // Kept because `MenuAdapter.getView` inflates its rows with this inflater.
    this.inflater = inflater;
    menuRepository = new DatabaseHelper(getActivity());
    menuEntries = menuRepository.getBookmarks();
    titles = new ArrayList<>();
    // Titles are added in the same order as `menuEntries`, so adapter position i is bookmark i,
    // which `onItemClick` relies on.
    for (Bookmark menuEntry : menuEntries) {
      titles.add(menuEntry.getTitle());
    }
    menuAdapter = new MenuAdapter(titles);
    menuListView.setAdapter(menuAdapter);
    menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        HomeActivity.getInstance().openBook(menuEntries.get(position).getTitle(), menuEntries.get(position).getFileName(), true);
        // The rows are bound again, so getView colours the tapped one green.
        menuAdapter.selectedPosition = position;
        menuAdapter.notifyDataSetChanged();
      }
    });
    return rootView;
  }

  public class MenuAdapter extends BaseAdapter {
    ArrayList<String> items = new ArrayList<>();
    TextView textView;
    /**
     * A value of -1 means no row is marked. The selection is held only in this adapter, so it
     * resets whenever the view and adapter are created again.
     */
    int selectedPosition = -1;

    public MenuAdapter(ArrayList<String> items) {
      this.items = items;
    }

    @Override public int getCount() {
      return items.size();
    }

    @Override public Object getItem(int position) {
      return items.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      // Rows are recycled, so the colour must be set in both branches below. Otherwise a reused
      // row could keep green from an earlier position.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.menu_group, parent, false);
      }
      textView = convertView.findViewById(android.R.id.text1);
      textView.setText(items.get(position));
      if (position == selectedPosition) {
        textView.setTextColor(Color.GREEN);
      }
      else {
        textView.setTextColor(Color.BLACK);
      }
      return convertView;
    }
  }
}
