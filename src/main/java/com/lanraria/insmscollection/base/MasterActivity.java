package com.lanraria.insmscollection.base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;

import com.lanraria.insmscollection.R;

/**
 * Base of the list screens: the toolbar menu holds a search field, and every change of its text
 * reaches Search(String).
 */
public class MasterActivity extends AppCompatActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Search(newText);
                return true;
            }
        });
        return true;
    }

    /**
     * Does nothing here. Each list screen filters its own list.
     */
    public void Search(String search) {
    }
}
