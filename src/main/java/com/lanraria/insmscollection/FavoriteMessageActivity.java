/*
 * Loads the saved messages once from DataHandler into a FavoriteMessageAdapter when the screen is
 * created, and two paths then act on that adapter. Search, which the base class calls on each
 * change of the search text, hands the text to the adapter's filter. The multi-choice listener
 * copies each checked or unchecked row into the adapter's selection and, on forward, joins the
 * selected messages and shares them. The toolbar is hidden while the selection bar is open and
 * shown again when the bar closes.
 */
package com.lanraria.insmscollection;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanraria.insmscollection.adapter.FavoriteMessageAdapter;
import com.lanraria.insmscollection.base.MasterActivity;
import com.lanraria.insmscollection.dbhelper.DataHandler;

/**
 * Lists the saved messages. Each row shares or deletes its message; the search field filters the
 * list, and a long press selects rows whose forward shares them together.
 */
public class FavoriteMessageActivity extends MasterActivity {

    /**
     * Set in onCreate and used afterwards by the selection listener and by Search.
     */
    private FavoriteMessageAdapter adapter;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_message_activity);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.favourites);

        final ListView favorite_lv = (ListView) findViewById(R.id.favorite_lv);
        favorite_lv.setEmptyView(findViewById(R.id.favorite_empty_text));
        adapter = new FavoriteMessageAdapter(this, new DataHandler(this).getMyMessageList());
        favorite_lv.setAdapter(adapter);

        // With this mode a long press starts the action mode, and each later tap toggles a row and
        // reports it to the listener below.
        favorite_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        favorite_lv.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                getMenuInflater().inflate(R.menu.cabselection_menu, menu);
                toolbar.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the menu needs no update after it is inflated.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.forward) {
                    // Joined as the message list joins them: three newlines between messages.
                    StringBuilder sb = new StringBuilder();
                    for (String message : adapter.getSelectedList()) {
                        sb.append(message + "\n\n\n");
                    }
                    // trim drops the newlines left after the last message, so "a" and "b" become
                    // "a\n\n\nb".
                    adapter.shareMessage(sb.toString().trim(), "Send Message");
                    // Ending the mode runs onDestroyActionMode, which clears the selection and
                    // shows the toolbar again.
                    mode.finish();
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, after a forward or on back, so the next selection
                // starts empty.
                adapter.clearSelection();
                toolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                if (checked) {
                    adapter.setNewSelection(position, checked);
                } else {
                    adapter.removeSelection(position);
                }
                // The count comes from the ListView's own checked rows, not from the adapter, so
                // two checked rows show "2 selected".
                mode.setTitle(favorite_lv.getCheckedItemCount() + " selected");
            }
        });
    }

    @Override
    public void Search(String search) {
        super.Search(search);
        // The base Search does nothing, and Filter.filter works off the UI thread, so the list
        // updates shortly after the text changes.
        adapter.getFilter().filter(search);
    }
}
