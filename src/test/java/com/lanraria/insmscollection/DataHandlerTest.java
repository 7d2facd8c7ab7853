/*
 * Exercises DataHandler directly on a fresh database: the message cache, the like, unlike and rate
 * rows, saved messages, and the profile and instruction fields. Each test makes its own
 * DataHandler from the test context. Each test checks both the return value of a call and what a
 * later read returns, so the asserted sequences fix the order in which the handler's methods are
 * expected to work.
 */
package com.lanraria.insmscollection;

import static com.lanraria.insmscollection.TestSupport.context;
import static org.junit.Assert.*;

import android.database.Cursor;

import com.lanraria.insmscollection.bean.Message;
import com.lanraria.insmscollection.bean.MyMessage;
import com.lanraria.insmscollection.dbhelper.DataHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataHandlerTest {

    /**
     * Results such as the empty saved list and the zero thought count rely on each test starting
     * with no rows.
     */
    private final DataHandler db = new DataHandler(context());

    /**
     * Only the message text is set, which is the one field these tests store and later compare.
     */
    private static MyMessage saved(String text) {
        MyMessage message = new MyMessage();
        message.setMessage(text);
        return message;
    }

    @Test
    public void messageAndThoughtCachesWorkOnANewDatabase() {
        db.addMessage(new Message("one", "Love"));
        db.addMessage(new Message("two", "Love"));
        db.addMessage(new Message("other", "Funny"));

        // The "Love" query with a null second argument returns the two rows added under that
        // category; column 0 holds the id and column 1 holds the text.
        Cursor love = db.getMessage("Love", null);
        assertEquals(2, love.getCount());
        love.moveToFirst();
        int id = love.getInt(0);
        assertEquals(love.getString(1), db.getSingleMessage(id));
        love.close();
        // An id that has no row yields null rather than an exception.
        assertNull(db.getSingleMessage(999));

        Cursor shuffled = db.getShuffleMessage("Funny");
        assertTrue(shuffled.moveToFirst());
        assertEquals("other", shuffled.getString(1));
        shuffled.close();

        // No thoughts are ever added, so the cursor and the count are both zero.
        Cursor thoughts = db.getAllThought("Albert_Einstein");
        assertEquals(0, thoughts.getCount());
        thoughts.close();
        assertEquals(0, db.getThoughtCount());
    }

    @Test
    public void likeUnlikeAndRateShareOneRowPerMessage() {
        // The boolean tells whether the call changed the row, so repeating a like on message "7"
        // returns false.
        assertTrue(db.addLike("7", "birthday", "yes"));
        assertFalse("a second like is refused", db.addLike("7", "birthday", "yes"));
        assertTrue(db.checkIsLikeYes("7"));

        // An unlike on a liked message returns true and flips the vote; repeating it returns
        // false.
        assertTrue("an unlike replaces the like", db.addUnlike("7", "birthday", "no"));
        assertFalse(db.addUnlike("7", "birthday", "no"));
        assertTrue(db.checkIsLikeNo("7"));
        assertFalse(db.checkIsLikeYes("7"));

        // The rate reads 0 when none is stored, and addRate returns the value it stored. A second
        // rate of 2 overwrites 4.5.
        assertEquals(0f, db.getRate("7"), 0f);
        assertEquals(4.5f, db.addRate("7", "birthday", "4.5"), 0f);
        assertEquals(2f, db.addRate("7", "birthday", "2"), 0f);
        assertEquals(2f, db.getRate("7"), 0f);
        assertTrue("the rate keeps the vote", db.checkIsLikeNo("7"));
        // The count is of rows: message "7" was liked, unliked and rated, and it still counts as
        // one.
        assertEquals(1, db.getLikeCount());

        // Message "8" starts with only a rate, so it has no yes vote. Liking it afterwards reuses
        // that row, which keeps the rate at 3 and raises the count to 2.
        assertEquals(3f, db.addRate("8", "birthday", "3"), 0f);
        assertFalse(db.checkIsLikeYes("8"));
        assertTrue("a like after a rate goes on the same row", db.addLike("8", "birthday", "yes"));
        assertEquals(3f, db.getRate("8"), 0f);
        assertEquals(2, db.getLikeCount());
    }

    @Test
    public void savedMessagesAreKeptOnceAndDeletedByText() {
        assertEquals(Arrays.asList(), db.getMyMessageList());
        // The return strings are compared exactly, including "alredy added" for a duplicate text.
        // The text is stored in the escaped form it was given.
        assertEquals("Added", db.addMyMessage(saved("It&#39;s fine")));
        assertEquals("alredy added", db.addMyMessage(saved("It&#39;s fine")));
        assertEquals("Added", db.addMyMessage(saved("second")));
        assertEquals(Arrays.asList("It&#39;s fine", "second"), db.getMyMessageList());
        // getMyMessagess returns MyMessage objects in the same insertion order as
        // getMyMessageList.
        assertEquals("second", db.getMyMessagess().get(1).getMessage());

        // delete matches on the stored text, so the escaped form has to be passed.
        db.delete("It&#39;s fine");
        assertEquals(Arrays.asList("second"), db.getMyMessageList());
    }

    @Test
    public void profileAndInstructionFlagsStartBlankAndUpdate() {
        // Before any update, the profile fields read as empty strings and both instruction flags
        // read as "no".
        assertEquals("", db.getProfileEmailId());
        assertEquals("", db.getProfileName());
        assertEquals("no", db.getCategoryInstruction());
        assertEquals("no", db.getListInstruction());

        db.updateProfileEmailId("alice@gmail.com");
        db.updateProfileName("Alice");
        db.updateProfileAboutYou("about");
        db.updateProfileProfilePic("alice");
        assertEquals("alice@gmail.com", db.getProfileEmailId());
        assertEquals("Alice", db.getProfileName());
        assertEquals("about", db.getProfileAboutYou());
        assertEquals("alice", db.getProfileImage());

        // The two flags are independent: setting the list flag leaves the category flag at "no"
        // until updateProfileInstruction sets it.
        db.updateListInstruction();
        assertEquals("no", db.getCategoryInstruction());
        assertEquals("yes", db.getListInstruction());
        db.updateProfileInstruction();
        assertEquals("yes", db.getCategoryInstruction());
    }
}
