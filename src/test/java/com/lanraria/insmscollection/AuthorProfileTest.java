/*
 * Drives the author profile screen under Robolectric, passing the author's email as the "gmail_id"
 * extra and checking what appears once loading ends. Each test starts from backend() in setUp.
 * Most tests go through launch, which returns once the name text is visible. The error and
 * slow-load tests build the activity themselves, because in those cases the name may never be
 * shown. The picture checks read the displayed image width through ScreenSupport.pictureWidth: 64
 * for a fetched picture and 48 for the placeholder.
 */
package com.lanraria.insmscollection;

import static com.lanraria.insmscollection.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.lanraria.insmscollection.getjson.AddUserEmail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthorProfileTest {

    @Before
    public void setUp() throws Exception {
        backend();
    }

    /**
     * Returns only after the name view has turned visible, so callers can read the text views at
     * once; an author that never loads would keep this waiting.
     */
    private static AuthorProfile launch(String email) throws Exception {
        Intent intent = new Intent(context(), AuthorProfile.class).putExtra("gmail_id", email);
        AuthorProfile activity = Robolectric.buildActivity(AuthorProfile.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.name_text).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void showsTheAuthorsNameAboutAndPicture() throws Exception {
        AuthorProfile activity = launch("alice@gmail.com");
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.name_text)).getText().toString());
        assertEquals("Loves good mornings", ((TextView) activity.findViewById(R.id.about_you_text)).getText().toString());
        // The picture is awaited rather than asserted at once, because its width only reaches 64
        // after the text fields are already filled.
        waitFor(() -> ScreenSupport.pictureWidth((ImageView) activity.findViewById(R.id.profile_pic)) == 64);
    }

    @Test
    public void authorWithoutAPictureGetsThePlaceholder() throws Exception {
        // The nanoTime suffix gives an email that no earlier run has registered, so the author
        // exists but has no picture.
        String email = "nopicture" + System.nanoTime() + "@gmail.com";
        // Registering the email through AddUserEmail first makes the lookup find an author, which
        // keeps the test off the unknown-author error path.
        new AddUserEmail().addEmail(context(), email);
        AuthorProfile activity = launch(email);
        waitFor(() -> ScreenSupport.pictureWidth((ImageView) activity.findViewById(R.id.profile_pic)) == 48);
    }

    @Test
    public void unknownAuthorShowsTheErrorAndOkClosesTheScreen() throws Exception {
        // A unique email that was never registered sends the lookup down the error path.
        Intent intent = new Intent(context(), AuthorProfile.class).putExtra("gmail_id", "nobody" + System.nanoTime() + "@gmail.com");
        AuthorProfile activity = Robolectric.buildActivity(AuthorProfile.class, intent).setup().get();
        waitFor(() -> ScreenSupport.dialogsWith(R.string.error_text) == 1);
        // Even with nothing loaded, the progress bar must be hidden once the error dialog is up.
        assertEquals(View.GONE, activity.findViewById(R.id.name_progressBar).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringASlowLoadShowsNoTimeoutDialog() throws Exception {
        // The user_data.php response is held back 21000 ms, so it is still pending when the screen
        // is finished and destroyed.
        delayNext("user_data.php", 21000);
        Intent intent = new Intent(context(), AuthorProfile.class).putExtra("gmail_id", "alice@gmail.com");
        ActivityController<AuthorProfile> screen = Robolectric.buildActivity(AuthorProfile.class, intent).setup();
        // The name view is captured before destruction, so the test can still see when the late
        // response has been applied.
        TextView name = (TextView) screen.get().findViewById(R.id.name_text);
        screen.get().finish();
        screen.pause().stop().destroy();
        // A non-empty name shows the delayed response was handled, which makes the later check for
        // no error dialog meaningful; the wait allows 25000 ms to cover the 21000 ms delay.
        waitFor(() -> name.getText().length() > 0, 25000);
        assertEquals(0, ScreenSupport.dialogsWith(R.string.error_text));
    }
}
