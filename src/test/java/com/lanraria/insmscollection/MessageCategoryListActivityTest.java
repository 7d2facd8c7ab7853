/*
 * Covers the category list screen that leads to MessageListActivity. It tests account selection
 * and profile storage, the sorted and searchable categories, the offline retry path, the
 * navigation drawer, the rating prompt on back and the handling of timeouts. setUp calls backend()
 * before each test, and launch returns once the list has rows. Account tests add Google accounts
 * before launch and read the results back through a new DataHandler. The timeout tests use
 * delayNext to hold the sms_types.php response past the point where the screen gives up.
 */
package com.lanraria.insmscollection;

import static com.lanraria.insmscollection.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanraria.insmscollection.bean.User;
import com.lanraria.insmscollection.dbhelper.DataHandler;
import com.lanraria.insmscollection.getjson.GetSmsType;
import com.lanraria.insmscollection.getjson.GetUserData;
import com.lanraria.insmscollection.progressbar.FoldingCirclesDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageCategoryListActivityTest {

    @Before
    public void setUp() throws Exception {
        backend();
    }

    /**
     * Waiting for a non-empty list lets callers index the rows directly.
     */
    private MessageCategoryListActivity launch() throws Exception {
        final MessageCategoryListActivity activity = Robolectric.buildActivity(MessageCategoryListActivity.class).setup().get();
        waitFor(() -> ((ListView) activity.findViewById(R.id.message_category_lv)).getCount() > 0);
        return activity;
    }

    @Test
    public void oneAccountIsStoredAndItsProfileFetchedEscaped() throws Exception {
        // With exactly one account, its email is stored without the user being asked.
        addGoogleAccount("test.user@gmail.com");
        launch();
        final DataHandler db = new DataHandler(context());
        assertEquals("test.user@gmail.com", db.getProfileEmailId());
        // The name arrives after launch, hence the wait. The stored values keep the character
        // references exactly as received.
        waitFor(() -> !db.getProfileName().equals(""));
        assertEquals("O&#39Neil&#44 Jr", db.getProfileName());
        assertEquals("Says &#34hello&#34 to everyone", db.getProfileAboutYou());
    }

    @Test
    public void severalAccountsAskWhichOneAndRegisterIt() throws Exception {
        // The nanoTime suffix gives an email that the backend has not seen before.
        String fresh = "new" + System.nanoTime() + "@gmail.com";
        addGoogleAccount("alice@gmail.com");
        addGoogleAccount(fresh);
        launch();
        DataHandler db = new DataHandler(context());
        // With two accounts, no email is stored until one is picked.
        assertEquals("", db.getProfileEmailId());
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView emails = (ListView) chooser.findViewById(R.id.email_list);
        assertEquals(2, emails.getCount());
        // The test makes no assumption about the chooser's order and first finds the position of
        // the fresh email.
        int position = emails.getItemAtPosition(0).equals(fresh) ? 0 : 1;
        shadowOf(emails).performItemClick(position);
        assertFalse(chooser.isShowing());
        assertEquals(fresh, db.getProfileEmailId());
        // A newly registered email should come back with an empty name. An IOException, raised
        // while the backend does not yet know the email, keeps the wait going.
        waitFor(() -> {
            try {
                User user = new GetUserData().getJson(context(), fresh);
                return user.getName().equals("");
            } catch (java.io.IOException unknownYet) {
                return false;
            }
        });
    }

    @Test
    public void categoriesShowSortedAndATapOpensTheCategory() throws Exception {
        MessageCategoryListActivity activity = launch();
        ListView list = (ListView) activity.findViewById(R.id.message_category_lv);
        // The expected order puts capitalised names first and lowercase "birthday" last, so
        // "Friendship" is at 0, "Good Morning" at 2 and "birthday" at the end.
        assertEquals("Friendship", list.getItemAtPosition(0));
        assertEquals("Good Morning", list.getItemAtPosition(2));
        assertEquals("birthday", list.getItemAtPosition(list.getCount() - 1));
        assertEquals(View.GONE, activity.findViewById(R.id.retry_btn).getVisibility());
        assertTrue(((ProgressBar) activity.findViewById(R.id.load_more_progressBar)).getIndeterminateDrawable() instanceof FoldingCirclesDrawable);

        // Tapping "Good Morning" passes the shown title, plus a type in which the space becomes an
        // underscore ("Good_Morning").
        shadowOf(list).performItemClick(2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Good Morning", next.getStringExtra("title"));
        assertEquals("Good_Morning", next.getStringExtra("type"));
    }

    @Test
    public void offlineShowsRetryAndRetryLoadsOnceBackOnline() throws Exception {
        // Going offline before the build makes the first load fail during setup, so the retry
        // button is already visible.
        offline();
        MessageCategoryListActivity activity = Robolectric.buildActivity(MessageCategoryListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.message_category_lv);
        Button retry = (Button) activity.findViewById(R.id.retry_btn);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_i_n).getVisibility());
        assertEquals(0, list.getCount());

        retry.performClick();
        waitFor(() -> list.getCount() > 0);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void searchFieldFiltersTheCategories() throws Exception {
        MessageCategoryListActivity activity = launch();
        ListView list = (ListView) activity.findViewById(R.id.message_category_lv);
        // The query "fun" matches only "Funny", whatever the case.
        SearchSupport.type(activity, "fun");
        assertEquals(1, list.getCount());
        assertEquals("Funny", list.getItemAtPosition(0));
    }

    @Test
    public void drawerOpensTheThoughtsAndFavourites() throws Exception {
        MessageCategoryListActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer is open immediately.
        drawer.openDrawer(GravityCompat.START, false);
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.drawer_list);
        // RecyclerView only creates view holders after measure and layout; without them,
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 800);
        assertEquals(3, rows.getAdapter().getItemCount());

        // Position 1 opens the thoughts list and position 2 opens favourites, while position 0
        // starts nothing.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(ThoughtCategoryListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(FavoriteMessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAsksForARatingUntilRated() throws Exception {
        // Fresh preferences have no "rate_or_not" entry, so back opens RateApp and finishes the
        // screen.
        ActivityController<MessageCategoryListActivity> first = Robolectric.buildActivity(MessageCategoryListActivity.class).setup();
        first.get().onBackPressed();
        assertEquals(RateApp.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.get().isFinishing());

        // commit writes synchronously, so the second activity already sees "yes" and finishes
        // without opening RateApp.
        context().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("rate_or_not", "yes").commit();
        MessageCategoryListActivity second = Robolectric.buildActivity(MessageCategoryListActivity.class).setup().get();
        second.onBackPressed();
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(second.isFinishing());
    }

    @Test
    public void retryAfterATimeoutListsEachCategoryOnce() throws Exception {
        // A 22000 ms delay lets the first request reach the error dialog. Retry then starts a
        // second load while the first one can still complete.
        delayNext("sms_types.php", 22000);
        MessageCategoryListActivity activity = Robolectric.buildActivity(MessageCategoryListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.message_category_lv);
        waitFor(() -> ScreenSupport.dialogsWith(R.string.error_text) == 1, 25000);
        activity.findViewById(R.id.retry_btn).performClick();
        waitFor(() -> list.getCount() > 0);
        // An extra 1500 ms lets both the delayed first response and the retry's response be
        // handled before counting.
        long bothDone = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > bothDone);
        // The expected count is fetched directly through GetSmsType, so any category appended
        // twice would make the list larger than this.
        assertEquals(new GetSmsType().getJson(context()).size(), list.getCount());
    }

    @Test
    public void leavingDuringASlowLoadShowsNoTimeoutDialog() throws Exception {
        // The response is held 21000 ms, so it lands after back and destroy.
        delayNext("sms_types.php", 21000);
        ActivityController<MessageCategoryListActivity> screen = Robolectric.buildActivity(MessageCategoryListActivity.class).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.message_category_lv);
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // Rows in the adapter show the late response was handled; after that, no error dialog may
        // be counted for the destroyed screen.
        waitFor(() -> list.getAdapter().getCount() > 0, 25000);
        assertEquals(0, ScreenSupport.dialogsWith(R.string.error_text));
    }
}
