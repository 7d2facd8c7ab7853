/*
 * Sets a query on the search view in a list screen's toolbar menu, then runs the main looper and
 * gives other threads time to work, so tests can check the filtered list right after it returns.
 */
package com.lanraria.insmscollection;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.lanraria.insmscollection.base.MasterActivity;

import java.time.Duration;

/** Types into the search field of a list screen's toolbar menu, as a user does. */
final class SearchSupport {

    private SearchSupport() {
    }

    static void type(MasterActivity activity, String text) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery(text, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // This real pause between the two idles lets filtering on another thread finish, so the
        // second idle delivers its result.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
