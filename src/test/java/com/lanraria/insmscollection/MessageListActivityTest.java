/*
 * Tests the paged message list for one category, opened with the "Good Morning" title and the
 * "Good_Morning" type. The list's HeaderViewListAdapter wraps a MessageAdapter that holds the
 * rows, and rows returns null until the first page arrives, which is what launch waits for.
 * loadMore clicks the footer button placed just after the last row, and rowOf keeps paging until a
 * seeded id appears. Other tests cover the add dialog, forwarding, search and the offline retry
 * path.
 */
package com.lanraria.insmscollection;

import static com.lanraria.insmscollection.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.lanraria.insmscollection.adapter.MessageAdapter;
import com.lanraria.insmscollection.dbhelper.DataHandler;
import com.lanraria.insmscollection.getjson.GetFirstMessageContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    @Before
    public void setUp() throws Exception {
        backend();
    }

    /**
     * start returns without waiting, for tests that need the screen before any page has arrived.
     */
    private static MessageListActivity start() {
        Intent intent = new Intent(context(), MessageListActivity.class).putExtra("title", "Good Morning").putExtra("type", "Good_Morning");
        return Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
    }

    private static MessageListActivity launch() throws Exception {
        MessageListActivity a = start();
        waitFor(() -> rows(a) != null);
        return a;
    }

    private static ListView list(MessageListActivity a) {
        return (ListView) a.findViewById(R.id.message_list_lv);
    }

    /**
     * A null adapter means no page has loaded yet. Otherwise the adapter is unwrapped to reach the
     * MessageAdapter and its item objects.
     */
    private static MessageAdapter rows(MessageListActivity a) {
        HeaderViewListAdapter all = (HeaderViewListAdapter) list(a).getAdapter();
        return all == null ? null : (MessageAdapter) all.getWrappedAdapter();
    }

    /** Taps "Load more" in the list's footer. */
    private static void loadMore(MessageListActivity a) throws Exception {
        int shown = rows(a).getCount();
        // The footer follows the wrapped rows, so its adapter position equals the row count; with
        // 10 rows, position 10 is the footer.
        list(a).getAdapter().getView(shown, null, list(a)).findViewById(R.id.footer_btn).performClick();
        waitFor(() -> rows(a).getCount() > shown);
    }

    /** Row of a seeded message; other runs add messages on top. */
    private static int rowOf(MessageListActivity a, String id) throws Exception {
        // There is no upper bound: if the id never appears, each new pass calls loadMore again
        // until its wait gives up.
        for (int i = 0; true; i++) {
            if (i == rows(a).getCount()) {
                loadMore(a);
            }
            if (rows(a).getItem(i).getId().equals(id)) {
                return i;
            }
        }
    }

    @Test
    public void firstPageInstructsOnceAndLoadMoreAppendsTheNextPage() throws Exception {
        MessageListActivity activity = launch();
        MessageAdapter rows = rows(activity);
        // The first page holds 10 rows.
        assertEquals(10, rows.getCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The instruction dialog shows once and sets the list flag to "yes", so the second launch
        // adds none and the count stays at 1.
        assertEquals(1, ScreenSupport.dialogsWith(R.string.instruction_message_list));
        assertEquals("yes", new DataHandler(context()).getListInstruction());

        loadMore(activity);
        // The next page holds older messages: the id at index 10 is lower than the id at index 9.
        assertTrue(Integer.parseInt(rows.getItem(10).getId()) < Integer.parseInt(rows.getItem(9).getId()));
        launch();
        assertEquals(1, ScreenSupport.dialogsWith(R.string.instruction_message_list));
    }

    @Test
    public void addedMessageIsSentUnlessBlankAndListedInTheCategory() throws Exception {
        new DataHandler(context()).updateProfileEmailId("alice@gmail.com");
        launch().findViewById(R.id.fab).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        EditText text = (EditText) add.findViewById(R.id.add_sms_et);
        // Text that is only whitespace is refused, and the dialog stays open.
        text.setText("   ");
        add.findViewById(R.id.add_sms_btn).performClick();
        assertTrue(add.isShowing());

        String sms = "Morning from the test " + System.nanoTime();
        text.setText(sms);
        add.findViewById(R.id.add_sms_btn).performClick();
        assertFalse(add.isShowing());
        // String.valueOf turns a missing toast into "null" instead of throwing; only the ending of
        // the toast text is checked.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("Thank You for Adding Message"));
        // A direct fetch confirms the message was stored with the profile email as its author.
        assertTrue(new GetFirstMessageContent().getJson(context(), "Good_Morning").stream()
                .anyMatch(m -> m.getSMS().equals(sms) && m.getGmail_id().equals("alice@gmail.com")));
    }

    @Test
    public void addButtonNeedsAStoredEmailAndAConnection() throws Exception {
        MessageListActivity activity = launch();
        // The shown dialogs are counted first, so the test can assert that neither refused click
        // opened one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.fab).performClick();
        assertEquals("Please go to your profile and login...", ShadowToast.getTextOfLatestToast());

        new DataHandler(context()).updateProfileEmailId("alice@gmail.com");
        offline();
        activity.findViewById(R.id.fab).performClick();
        assertEquals("Check your internet connection...", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void forwardSendsTheCheckedMessagesJoinedAndDecoded() throws Exception {
        ScreenSupport.addShareApp();
        MessageListActivity activity = launch();
        ListView list = list(activity);
        // rowOf may load further pages before ids "17" and "16" are found and checked.
        list.setItemChecked(rowOf(activity, "17"), true);
        list.setItemChecked(rowOf(activity, "16"), true);
        // The selection-mode title counts the checked items.
        assertEquals("2 selected", ScreenSupport.selectionMode(list).getTitle().toString());

        ScreenSupport.forward(list);
        // The texts are joined with three line breaks, in checked order 17 then 16, with the
        // apostrophe decoded; forwarding then clears every check.
        assertEquals("A fresh day, a fresh chance.\n\n\nMorning! Don't forget breakfast.", ScreenSupport.sendThroughTheApp(activity));
        assertEquals(0, list.getCheckedItemCount());
    }

    @Test
    public void tapAfterSearchOpensTheMessageShownNotTheUnfilteredRow() throws Exception {
        MessageListActivity activity = launch();
        // Message 17 sits below position 0 in the unfiltered list, so opening position 0 after the
        // search proves the filtered row is the one used.
        assertTrue(rowOf(activity, "17") > 0);
        SearchSupport.type(activity, "fresh chance");
        shadowOf(list(activity)).performItemClick(0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleMessage.class.getName(), open.getComponent().getClassName());
        assertEquals("17", open.getStringExtra("id"));
        assertEquals("A fresh day, a fresh chance.", open.getStringExtra("message"));
        // The userImg extra carries the author's email.
        assertEquals("test.user@gmail.com", open.getStringExtra("userImg"));
    }

    @Test
    public void offlineStartOffersRetryWhichLoadsTheFirstPageOnceOnline() throws Exception {
        // The current network is saved before offline() so it can be restored later.
        ConnectivityManager cm = context().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        MessageListActivity activity = start();
        View retry = activity.findViewById(R.id.first_retry_footer_btn);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Running the pending main-looper tasks proves no page turns up while offline.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rows(activity));

        // Restoring the saved network lets the retry succeed.
        shadowOf(cm).setActiveNetworkInfo(network);
        retry.performClick();
        waitFor(() -> rows(activity) != null);
        assertEquals(10, rows(activity).getCount());
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void messagesLoadedDuringASearchStayWhenItClears() throws Exception {
        MessageListActivity activity = launch();
        // A page loaded while the query "a" is active must still be present once the search is
        // cleared.
        SearchSupport.type(activity, "a");
        loadMore(activity);
        String loaded = rows(activity).getItem(rows(activity).getCount() - 1).getId();
        SearchSupport.type(activity, "");
        boolean kept = false;
        for (int i = 0; i < rows(activity).getCount(); i++) {
            kept |= rows(activity).getItem(i).getId().equals(loaded);
        }
        assertTrue(kept);
    }

    @Test
    public void aMessageTheBackendRefusesIsReported() throws Exception {
        new DataHandler(context()).updateProfileEmailId("alice@gmail.com");
        // "Gone" is a category the backend refuses, so adding to it must report failure.
        Intent intent = new Intent(context(), MessageListActivity.class).putExtra("title", "Gone").putExtra("type", "Gone");
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        waitFor(() -> rows(activity) != null);
        activity.findViewById(R.id.fab).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.add_sms_et)).setText("For a category the backend has dropped");
        add.findViewById(R.id.add_sms_btn).performClick();
        waitFor(() -> "Message is not Added".equals(ShadowToast.getTextOfLatestToast()));
    }
}
