/*
 * Checks the stored user slots: the first empty slot starts at position 0, a save with only a last
 * name is refused and leaves slot 0 empty, and once a first name is set the save succeeds and
 * loads back.
 */
package evvavik.pub;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stored users: a new user takes the first empty slot; one without a first name is not kept. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void savedUsersLoadBack() {
        Context context = RuntimeEnvironment.getApplication();
        User user = User.getFirstEmptyUser(context);
        assertEquals(0, user.getPosition());

        user.setLastName("Lee");
        assertFalse(user.save(context));
        assertTrue(User.load(context, 0).isEmpty());

        user.setFirstName("Ann");
        assertTrue(user.save(context));
        assertEquals("Ann Lee", User.load(context, 0).getDisplayName());
        // Slot 0 is now taken, so the next empty slot moves on to position 1.
        assertEquals(1, User.getFirstEmptyUser(context).getPosition());
    }
}
