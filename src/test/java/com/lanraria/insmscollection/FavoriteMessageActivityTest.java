/*
 * Tests the saved-messages screen. launch stores the given texts through DataHandler and then
 * builds FavoriteMessageActivity, and row inflates a view directly from the list adapter. The
 * stored texts carry HTML character references, which rows and shared text must show decoded.
 * Sharing, forwarding and search go through the ScreenSupport and SearchSupport helpers. Deletes
 * are checked both on screen and in the database, including a delete made while a search filter is
 * active.
 */
package com.lanraria.insmscollection;

import static com.lanraria.insmscollection.ScreenSupport.*;
import static com.lanraria.insmscollection.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanraria.insmscollection.bean.MyMessage;
import com.lanraria.insmscollection.dbhelper.DataHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavoriteMessageActivityTest {

    private FavoriteMessageActivity activity;
    private ListView list;

    /**
     * The counts asserted right after launch rely on the messages being saved before the activity
     * is built.
     */
    private void launch(String... saved) {
        DataHandler db = new DataHandler(context());
        for (String text : saved) {
            MyMessage message = new MyMessage();
            message.setMessage(text);
            db.addMyMessage(message);
        }
        activity = Robolectric.buildActivity(FavoriteMessageActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.favorite_lv);
    }

    /**
     * Asking the adapter for a fresh view lets clicks reach its row handlers without laying out
     * the list.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void savedMessagesShowDecodedAndARowSharesItsText() throws Exception {
        addShareApp();
        // The references &#39; and &#34; must appear as an apostrophe and double quotes, both on
        // the row and in the shared text.
        launch("It&#39;s a &#34;good&#34; day", "Plain words");
        assertEquals(2, list.getCount());
        assertEquals("It's a \"good\" day", ((TextView) row(0).findViewById(R.id.my_message_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.favorite_empty_text).getVisibility());

        row(0).findViewById(R.id.my_share_button).performClick();
        assertEquals("It's a \"good\" day", sendThroughTheApp(activity));
    }

    @Test
    public void deleteRemovesTheRowAndTheSavedMessage() {
        launch("First saved", "Second saved");
        row(0).findViewById(R.id.delete_button).performClick();
        // Deleting row 0 leaves "Second saved" at position 0 and also removes row 0's text from
        // storage.
        assertEquals("Message is Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
        assertEquals("Second saved", list.getItemAtPosition(0));
        assertEquals(Arrays.asList("Second saved"), new DataHandler(context()).getMyMessageList());
    }

    @Test
    public void searchFiltersAndForwardSharesTheFilteredRow() throws Exception {
        addShareApp();
        launch("Good morning", "Happy birthday", "Good night");
        // The uppercase query "BIRTH" still matches "Happy birthday", so the filter ignores case.
        SearchSupport.type(activity, "BIRTH");
        assertEquals(1, list.getCount());
        assertEquals("Happy birthday", list.getItemAtPosition(0));

        // Position 0 of the filtered list is checked, so forwarding must send the filtered row,
        // not the first unfiltered one.
        list.setItemChecked(0, true);
        forward(list);
        assertEquals("Happy birthday", sendThroughTheApp(activity));
    }

    @Test
    public void nothingSavedShowsTheEmptyText() {
        launch();
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favorite_empty_text).getVisibility());
        // This screen has no navigation drawer.
        assertNull(activity.findViewById(R.id.drawer_layout));
    }

    @Test
    public void aRowDeletedDuringASearchStaysGoneWhenTheSearchClears() throws Exception {
        // The query "good" leaves the two Good rows, and row 0 of that result is "Good morning".
        // Deleting it and clearing the search must leave two rows in their original order.
        launch("Good morning", "Happy birthday", "Good night");
        SearchSupport.type(activity, "good");
        row(0).findViewById(R.id.delete_button).performClick();
        SearchSupport.type(activity, "");
        assertEquals(2, list.getCount());
        assertEquals("Happy birthday", list.getItemAtPosition(0));
        assertEquals("Good night", list.getItemAtPosition(1));
    }
}
