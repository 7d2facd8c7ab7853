/*
 * Robolectric tests of the author list, thought list and single-thought screens against the local
 * backend. Each test builds an activity, and loadedList waits until its adapter holds more than
 * one row. The test then drives taps, search, the load-more footer and multi-select, and checks
 * the started intents or the shared text. The thought list's adapter counts the footer as a row,
 * so thought counts there subtract one.
 */
package com.lanraria.insmscollection;

import static com.lanraria.insmscollection.ScreenSupport.*;
import static com.lanraria.insmscollection.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanraria.insmscollection.adapter.ThoughtCategoryAdapter;
import com.lanraria.insmscollection.bean.Thought;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ThoughtsTest {

    @Before
    public void setUp() throws Exception {
        backend();
    }

    /**
     * More than one row is required, because on the thought list a footer alone already makes a
     * count of one.
     */
    private static ListView loadedList(Activity activity, int id) throws Exception {
        final ListView list = (ListView) activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    /**
     * The same extras the author list sends when its first author is tapped.
     */
    private static ThoughtListActivity einsteinThoughts() {
        Intent intent = new Intent(context(), ThoughtListActivity.class)
                .putExtra("author_name", "Albert_Einstein").putExtra("author_img", "einstein");
        return Robolectric.buildActivity(ThoughtListActivity.class, intent).setup().get();
    }

    /**
     * Waits until a bitmap is shown, then compares it pixel for pixel with the served image file.
     */
    private static void assertBackendPicture(Activity activity, String img) throws Exception {
        final ImageView view = (ImageView) activity.findViewById(R.id.authorImg);
        waitFor(() -> {
            Drawable d = view.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
        });
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        BitmapFactory.Options asVolley = new BitmapFactory.Options();
        // Decoding as RGB_565 keeps the config equal to the shown bitmap's, since sameAs also
        // compares configs.
        asVolley.inPreferredConfig = Bitmap.Config.RGB_565;
        assertTrue(shown.sameAs(BitmapFactory.decodeFile("stubs/backend/images/" + img + ".png", asVolley)));
    }

    @Test
    public void authorsLoadSortedAndATapOpensThatAuthor() throws Exception {
        ThoughtCategoryListActivity activity = Robolectric.buildActivity(ThoughtCategoryListActivity.class).setup().get();
        ListView list = loadedList(activity, R.id.thought_categoty_list_lv);
        assertTrue(list.getAdapter() instanceof ThoughtCategoryAdapter);
        assertEquals(3, list.getCount());
        // Three authors with Gandhi at position 1 shows the alphabetical order: Albert, Mahatma,
        // Mark.
        assertEquals("Mahatma Gandhi", ((ThoughtCategoryAdapter) list.getAdapter()).getItem(1).getAuthorName());

        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThoughtListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Albert_Einstein", next.getStringExtra("author_name"));
        assertEquals("einstein", next.getStringExtra("author_img"));

        // After the filter leaves one row, position 0 must open that row's author, not the first
        // one of the full list.
        SearchSupport.type(activity, "twain");
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals("Mark_Twain", next.getStringExtra("author_name"));
        assertEquals("twain", next.getStringExtra("author_img"));
    }

    @Test
    public void offlineAuthorsShowRetryAndRetryLoads() throws Exception {
        offline();
        ThoughtCategoryListActivity activity = Robolectric.buildActivity(ThoughtCategoryListActivity.class).setup().get();
        View retry = activity.findViewById(R.id.retry_btn);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // No adapter is set while offline, and the retry button is shown instead.
        assertNull(((ListView) activity.findViewById(R.id.thought_categoty_list_lv)).getAdapter());

        retry.performClick();
        assertEquals(3, loadedList(activity, R.id.thought_categoty_list_lv).getCount());
        // A successful load hides the retry button again.
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void thoughtsShowTenWithPictureAndLoadMoreAppendsTheRest() throws Exception {
        ThoughtListActivity activity = einsteinThoughts();
        ListView list = loadedList(activity, R.id.thought_lv);
        assertBackendPicture(activity, "einstein");
        assertEquals(1, list.getFooterViewsCount());
        // Ten thoughts on the first page, plus the footer.
        assertEquals(10, list.getCount() - 1);
        assertEquals("Imagination is more important than knowledge.", ((Thought) list.getItemAtPosition(0)).getthought());

        // The footer is fetched through the adapter's last position; its button stays hidden until
        // the list nears its end.
        View more = list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.footer_btn);
        assertEquals(View.GONE, more.getVisibility());
        // Selecting the second-to-last row, the last thought, brings the end of the list into view
        // and shows the button.
        list.setSelection(list.getCount() - 2);
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        // The next page adds two thoughts, 10 + 2 = 12, so the last new one is at index 11.
        waitFor(() -> list.getCount() - 1 == 12);
        assertEquals("Peace cannot be kept by force.", ((Thought) list.getItemAtPosition(11)).getthought());

        shadowOf(list).performItemClick(11);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleThought.class.getName(), next.getComponent().getClassName());
        assertEquals("Albert_Einstein", next.getStringExtra("author"));
        assertEquals("einstein", next.getStringExtra("authorImg_text"));
        assertEquals("Peace cannot be kept by force.", next.getStringExtra("thought"));
    }

    @Test
    public void aTapOnTheFooterWhileTheNextPageLoadsOpensNothing() throws Exception {
        ThoughtListActivity activity = einsteinThoughts();
        ListView list = loadedList(activity, R.id.thought_lv);
        list.setSelection(list.getCount() - 2);
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        View more = footer.findViewById(R.id.footer_btn);
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        // Holds the next quotes.php request for 2000 ms, so the page load is still running when
        // the footer is tapped.
        delayNext("quotes.php", 2000);
        more.performClick();
        // The button hides as soon as loading starts.
        waitFor(() -> more.getVisibility() == View.GONE);
        long now = SystemClock.uptimeMillis();
        // A raw down/up pair one pixel below the footer's top lands on the footer row, as a finger
        // tap would.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, footer.getTop() + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, footer.getTop() + 1, 0));
        // Waiting for the load to finish gives any tap handler time to start an activity before
        // the null check.
        waitFor(() -> list.getCount() - 1 == 12);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTapAfterSearchingOpensTheThoughtShown() throws Exception {
        ThoughtListActivity activity = einsteinThoughts();
        ListView list = loadedList(activity, R.id.thought_lv);
        SearchSupport.type(activity, "bicycle");
        // Only one thought matches, plus the footer.
        assertEquals(1, list.getCount() - 1);

        shadowOf(list).performItemClick(0);
        assertEquals("Life is like riding a bicycle.", shadowOf(activity).getNextStartedActivity().getStringExtra("thought"));
    }

    @Test
    public void forwardSharesTheSelectedThoughtsThroughTheChosenApp() throws Exception {
        ThoughtListActivity activity = einsteinThoughts();
        ListView list = loadedList(activity, R.id.thought_lv);
        addShareApp();
        // Rows 0 and 2 are checked, and the shared text joins them in position order, separated by
        // three newlines.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        forward(list);

        assertEquals("Imagination is more important than knowledge.\n\n\n"
                + "Try not to become a man of success, but rather a man of value.", sendThroughTheApp(activity));
    }

    @Test
    public void singleThoughtShowsDecodedTextAuthorAndPicture() throws Exception {
        Intent intent = new Intent(context(), SingleThought.class).putExtra("author", "Albert_Einstein")
                .putExtra("authorImg_text", "einstein").putExtra("thought", "It&#39;s a test\\nline");
        SingleThought activity = Robolectric.buildActivity(SingleThought.class, intent).setup().get();
        // The entity decodes to an apostrophe, and the literal backslash-n becomes the platform
        // line separator.
        assertEquals("It's a test" + System.getProperty("line.separator") + "line",
                ((TextView) activity.findViewById(R.id.single_thought)).getText().toString());
        // The underscore in the author extra is shown as a space.
        assertEquals("Albert Einstein", ((TextView) activity.findViewById(R.id.author)).getText().toString());
        assertBackendPicture(activity, "einstein");
    }

    @Test
    public void thoughtsLoadedDuringASearchStayWhenItClears() throws Exception {
        ThoughtListActivity activity = einsteinThoughts();
        ListView list = loadedList(activity, R.id.thought_lv);
        SearchSupport.type(activity, "bicycle");
        // Loads the next page while the filter is active.
        list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.footer_btn).performClick();
        waitFor(() -> list.getCount() - 1 > 1);
        SearchSupport.type(activity, "");
        boolean kept = false;
        // After the search clears, the full list must include a thought from the page loaded
        // during the search; the loop stops before the footer row.
        for (int i = 0; i < list.getCount() - 1; i++) {
            kept |= ((Thought) list.getItemAtPosition(i)).getthought().equals("The measure of intelligence is the ability to change.");
        }
        assertTrue(kept);
    }
}
