/*
 * Tests the rating prompt. The rate button stores "yes" under "rate_or_not" in "MyPref", opens the
 * app's store page with ACTION_VIEW and finishes, while later only finishes.
 * MessageCategoryListActivity reads the same key to decide whether back opens this screen.
 */
package com.lanraria.insmscollection;

import static com.lanraria.insmscollection.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    /**
     * This is the same preference file the category list checks when back is pressed.
     */
    private static SharedPreferences prefs() {
        return context().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    @Test
    public void rateRemembersTheChoiceOpensTheStorePageAndCloses() {
        RateApp activity = Robolectric.buildActivity(RateApp.class).setup().get();
        activity.findViewById(R.id.rate_btn).performClick();
        assertEquals("yes", prefs().getString("rate_or_not", null));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lanraria.insmscollection", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterClosesWithoutStoringOrOpeningAnything() {
        RateApp activity = Robolectric.buildActivity(RateApp.class).setup().get();
        activity.findViewById(R.id.later_btn).performClick();
        assertTrue(activity.isFinishing());
        // contains is used rather than a value check, because later must leave the key absent, not
        // merely set it to something else.
        assertFalse(prefs().contains("rate_or_not"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
