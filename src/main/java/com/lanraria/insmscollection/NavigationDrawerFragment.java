/*
 * Builds the drawer's three rows and maps the adapter position of a tapped row to an activity
 * class by index, so getData and SCREENS must keep the same order. Click listeners are attached to
 * row views as they attach to the window and removed as they detach. The hosting activity calls
 * setUp to hand over the drawer layout and toolbar. Until then open skips closing the drawer
 * because mDrawerLayout is null, but it still starts the chosen screen.
 */
package com.lanraria.insmscollection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanraria.insmscollection.adapter.DrawerCategoryListAdapter;
import com.lanraria.insmscollection.bean.CategoryListRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer of the category screens: Messages, Thoughts and Favourites. A tapped row
 * closes the drawer and opens its screen, unless that screen is the one already shown.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Indexed by row position: 0 Messages, 1 Thoughts, 2 Favourites, the same order getData adds
     * its rows.
     */
    private static final Class<?>[] SCREENS = {MessageCategoryListActivity.class, ThoughtCategoryListActivity.class, FavoriteMessageActivity.class};

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * The drawer's own view, found by the fragment id in setUp and passed to closeDrawer.
     */
    private View containerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        final RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.drawer_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new DrawerCategoryListAdapter(getActivity(), getData()));
        // The position is read at click time, not when the listener is set, so a recycled view
        // that now shows another row opens the right screen.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(recyclerView.getChildAdapterPosition(view));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Removes the listener so a detached view no longer reacts to clicks.
                view.setOnClickListener(null);
            }
        });
        return layout;
    }

    private List<CategoryListRow> getData() {
        List<CategoryListRow> data = new ArrayList<CategoryListRow>();
        data.add(new CategoryListRow(getString(R.string.messages), R.drawable.ic_drawer_messages));
        data.add(new CategoryListRow(getString(R.string.thoughts), R.drawable.ic_drawer_thoughts));
        data.add(new CategoryListRow(getString(R.string.favourites), R.drawable.ic_drawer_favourites));
        return data;
    }

    private void open(int position) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(containerView);
        }
        // NO_POSITION comes back when the view has no adapter position, and nothing opens then.
        // The isInstance test means tapping Favourites while FavoriteMessageActivity is showing
        // only closes the drawer.
        if (position != RecyclerView.NO_POSITION && !SCREENS[position].isInstance(getActivity())) {
            startActivity(new Intent(getActivity(), SCREENS[position]));
        }
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // fragmentId is the id under which this fragment's container sits in the activity layout.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Posting defers syncState to a later pass of the UI thread, after the drawer layout has
        // settled, so the toggle icon matches the drawer's state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }
}
