package com.lanraria.insmscollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

final class ScreenSupport {

    private static final ComponentName SHARE_APP = new ComponentName("com.example.sender", "com.example.sender.Send");

    private ScreenSupport() {
    }

    /** How many dialogs shown so far in this test carry the given string. */
    static int dialogsWith(int text) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ArrayList<View> found = new ArrayList<>();
            d.getWindow().getDecorView().findViewsWithText(found, TestSupport.context().getString(text), View.FIND_VIEWS_WITH_TEXT);
            n += found.isEmpty() ? 0 : 1;
        }
        return n;
    }

    /** Width of the bitmap shown, 0 while there is none. */
    static int pictureWidth(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** Installs one app that takes plain text through ACTION_SEND, for the share dialogs to list. */
    static void addShareApp() throws Exception {
        addShareApp("Sender");
    }

    static void addShareApp(String label) throws Exception {
        shadowOf(TestSupport.context().getPackageManager()).addActivityIfNotPresent(SHARE_APP).applicationInfo.nonLocalizedLabel = label;
        shadowOf(TestSupport.context().getPackageManager()).addIntentFilterForActivity(SHARE_APP, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
    }

    /** Picks that app, the only one, in the app's own share dialog and returns the text it was sent. */
    static String sendThroughTheApp(Activity activity) {
        ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.share_service_app_lv);
        assertEquals(1, apps.getCount());
        shadowOf(apps).performItemClick(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(SHARE_APP, sent.getComponent());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The action mode that a long press (checking rows) started on the list. */
    static ActionMode selectionMode(ListView list) {
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertNotNull("selection started no action mode", mode);
        return mode;
    }

    /** Taps the selection's forward item, as the action bar would. */
    static void forward(ListView list) {
        selectionMode(list).getMenu().performIdentifierAction(R.id.forward, 0);
    }
}
