/*
 * Checks the name and ID masks and the e-mail check with plain values.
 */
package evvavik.misc;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The title bar's masked name and ID, and the e-mail check of the e-mail list. */
public class MasksTest {

    @Test
    public void namesAndIdsAreMasked() {
        // NameMask keeps the first and last letters and puts one star per hidden letter, so
        // "Alice" gets three. A two-letter name keeps only its first letter.
        assertEquals("A***e", new NameMask("Alice").toString());
        assertEquals("L*", new NameMask("Li").toString());
        assertEquals("", new NameMask(null).toString());
        // A ten-character ID keeps three characters at each end, with four stars between. A
        // five-character ID keeps only the first three and stars the other two.
        assertEquals("A12****789", new RocID("A123456789").MaskString());
        assertEquals("A12**", new RocID("A1234").MaskString());
    }

    @Test
    public void emailCheck() {
        // Spaces around the address do not make it invalid.
        assertTrue(new EmailCheck(" ann.lee+1@mail.example.com ").isValid());
        assertFalse(new EmailCheck("ann@example").isValid());
        assertFalse(new EmailCheck("ann lee@example.com").isValid());
        assertFalse(new EmailCheck(null).isValid());
    }
}
