/*
 * Robolectric tests of the single-message screen against the local backend. Each test opens the
 * screen with the message extras and then checks what it shows. It also checks what was written to
 * the local DataHandler store and what the backend reports when asked again through
 * GetSingleMessageDetail. Backend counts persist across runs, so vote and rate checks compare with
 * a snapshot taken before the action, not with fixed numbers.
 */
package com.lanraria.insmscollection;

import static com.lanraria.insmscollection.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.*;

import com.lanraria.insmscollection.bean.SMSDetail;
import com.lanraria.insmscollection.dbhelper.DataHandler;
import com.lanraria.insmscollection.getjson.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SingleMessageTest {

    private final DataHandler db = new DataHandler(context());
    /**
     * The nanoTime suffix gives each test instance a distinct address, so backend votes and rates
     * from earlier runs are not counted as this one's.
     */
    private final String email = "voter" + System.nanoTime() + "@gmail.com";

    @Before
    public void setUp() throws Exception {
        backend();
    }

    /**
     * Returns as soon as setup ends, without waiting for the backend, for tests that look at the
     * screen before or without its details.
     */
    private static SingleMessage start(String id, String message, String userImg) {
        Intent intent = new Intent(context(), SingleMessage.class).putExtra("id", id).putExtra("message", message)
                .putExtra("type", "Funny").putExtra("userImg", userImg);
        return Robolectric.buildActivity(SingleMessage.class, intent).setup().get();
    }

    /**
     * An enabled like button is taken as the sign that the backend's details have reached the
     * screen.
     */
    private static SingleMessage launch(String id, String message, String userImg) throws Exception {
        SingleMessage activity = start(id, message, userImg);
        waitFor(() -> activity.findViewById(R.id.like_button).isEnabled());
        return activity;
    }

    private static String text(SingleMessage activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Asks the backend afresh on each call, so waitFor loops see changes that the screen's
     * background requests make.
     */
    private static SMSDetail detail(String id) throws Exception {
        return new GetSingleMessageDetail().getJson(context(), id);
    }

    @Test
    public void showsTheDecodedMessageWithTheBackendsDetailsAndInstructsOnce() throws Exception {
        // The message extra holds HTML entities; the next line expects them shown decoded as plain
        // quotes.
        SingleMessage activity = launch("4", "My bed and I have a &#34;special&#34; relationship.", "test.user@gmail.com");
        assertEquals("My bed and I have a \"special\" relationship.", text(activity, R.id.single_sms));
        assertEquals("Author :O'Neil, Jr", text(activity, R.id.author));
        assertEquals("Date : 09 Jan 15", text(activity, R.id.date));
        SMSDetail backend = detail("4");
        assertEquals(backend.getLike() + "/" + backend.getUnlike(), text(activity, R.id.like_button) + "/" + text(activity, R.id.unlike_button));
        assertEquals(1, ScreenSupport.dialogsWith(R.string.instruction_profile));

        // ShadowDialog's shown list spans the whole test, so a count still at 1 means the second
        // launch showed no new instruction dialog.
        launch("4", "My bed", "test.user@gmail.com");
        assertEquals(1, ScreenSupport.dialogsWith(R.string.instruction_profile));
    }

    @Test
    public void likeCountsOnceAndUnlikeReplacesItHereAndOnTheBackend() throws Exception {
        db.updateProfileEmailId(email);
        // Snapshot of the shared backend counts, so later waits can look for exactly one more like
        // or unlike than this.
        SMSDetail before = detail("7");
        SingleMessage activity = launch("7", "Happy birthday!", "bob@gmail.com");
        Button like = (Button) activity.findViewById(R.id.like_button);
        Button unlike = (Button) activity.findViewById(R.id.unlike_button);
        int likes = Integer.parseInt(like.getText().toString());
        int unlikes = Integer.parseInt(unlike.getText().toString());

        like.performClick();
        assertTrue(db.checkIsLikeYes("7"));
        waitFor(() -> Integer.parseInt(detail("7").getLike()) == Integer.parseInt(before.getLike()) + 1);
        // A second like must leave the count at likes + 1.
        like.performClick(); // not while the vote is sent: DataHandler.close() races the worker's read
        assertEquals(String.valueOf(likes + 1), like.getText().toString());

        // Unlike moves the vote: the like count drops back to its start, and the backend's like
        // count returns to the snapshot.
        unlike.performClick();
        assertEquals(String.valueOf(likes), like.getText().toString());
        assertEquals(String.valueOf(unlikes + 1), unlike.getText().toString());
        waitFor(() -> Integer.parseInt(detail("7").getUnlike()) == Integer.parseInt(before.getUnlike()) + 1);
        assertEquals(before.getLike(), detail("7").getLike());
    }

    @Test
    public void userRatingIsStoredAndReplacesThisEmailsRateOnTheBackend() throws Exception {
        db.updateProfileEmailId(email);
        // Sets this email's rate for message 8 to zero first, so the later rating of 4 from the
        // same email must raise the backend rate above the value read next.
        new AddRate().addRate(context(), "8", email, "0");
        float before = Float.parseFloat(detail("8").getRate());
        RatingBar rate = (RatingBar) launch("8", "Another year older", "alice@gmail.com").findViewById(R.id.rate);
        // Calls the listener directly with fromUser true, as a touch on the bar would.
        rate.getOnRatingBarChangeListener().onRatingChanged(rate, 4f, true);
        assertEquals(4f, db.getRate("8"), 0f);
        waitFor(() -> Float.parseFloat(detail("8").getRate()) > before);
    }

    @Test
    public void favouriteIsSavedOnlyOnce() throws Exception {
        SingleMessage activity = launch("2", "Friends are the family we choose.", "bob@gmail.com");
        activity.findViewById(R.id.fav_button).performClick();
        assertEquals("Message is Added", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.fav_button).performClick();
        assertEquals("Message is alredy added", ShadowToast.getTextOfLatestToast());
        // Only one copy of the text may reach the local list after two taps.
        assertEquals(java.util.Arrays.asList("Friends are the family we choose."), db.getMyMessageList());
    }

    @Test
    public void authorPictureComesFromTheBackendAndOpensTheProfile() throws Exception {
        SingleMessage activity = launch("2", "Friends", "bob@gmail.com");
        ImageView picture = (ImageView) activity.findViewById(R.id.authorImg);
        // Waits until a bitmap of the expected width from the backend is shown before tapping the
        // picture.
        waitFor(() -> ScreenSupport.pictureWidth(picture) == 64);
        picture.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("bob@gmail.com", profile.getStringExtra("gmail_id"));
    }

    @Test
    public void offlineShowsTheErrorAndOkClosesTheScreen() throws Exception {
        // With no active network, start is used, because launch would wait for a like button that
        // never gets enabled.
        offline();
        SingleMessage activity = start("2", "Friends", "bob@gmail.com");
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(1, ScreenSupport.dialogsWith(R.string.error_text));
        // The dialog's OK must both dismiss it and finish the activity.
        error.findViewById(R.id.ok_btn).performClick();
        assertFalse(error.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOffersAMessagingAppThatIsTheOnlyTarget() throws Exception {
        // The app is the only share target, and sendThroughTheApp asserts that the dialog lists
        // exactly one entry.
        ScreenSupport.addShareApp("Messaging");
        SingleMessage activity = launch("2", "Friends are the family we choose.", "bob@gmail.com");
        activity.findViewById(R.id.share_button).performClick();
        assertEquals("Friends are the family we choose.", ScreenSupport.sendThroughTheApp(activity));
    }

    @Test
    public void aMessageTheBackendCannotFindShowsTheError() throws Exception {
        // The error can only appear after the backend has answered, so it is awaited rather than
        // checked at once.
        start("999999", "Gone", "bob@gmail.com");
        waitFor(() -> ScreenSupport.dialogsWith(R.string.error_text) == 1);
    }
}
