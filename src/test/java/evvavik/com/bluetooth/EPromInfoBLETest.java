/*
 * Checks how EPromInfoBLE reads an EPROM information record given as raw bytes: the product and
 * device type from the header, then byte order, operation mode, memory count, start address, user
 * count, current user and mode flags. Each test builds a record with parse and checks the getters,
 * including records it must reject.
 */
package evvavik.com.bluetooth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evvavik.PID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The EPROM information block: byte order, memory, start address, users and mode flags. */
@RunWith(RobolectricTestRunner.class)
public class EPromInfoBLETest {

    /**
     * Takes ints so that literals such as 0xB4 need no cast at each call; the (byte) cast keeps
     * the low eight bits, so 0xB4 is stored as -76.
     */
    private static EPromInfoBLE parse(int... bytes) {
        byte[] rev = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            rev[i] = (byte) bytes[i];
        return new EPromInfoBLE(rev);
    }

    @Test
    public void parsesTheRecord() {
        // KP, type 5; big endian, mode 5, write initial; 0x0120 memories from 0x0040; user 2 of 4
        EPromInfoBLE info = parse(0x02, 0x30, 0x05, 0x01, 0x20, 4, 0xB4, 0x00, 0x40, 2);
        // The record is valid because the current user, 2, is within the 4 users.
        assertTrue(info.isValided());
        assertEquals(PID.KP, info.getCurPID());
        assertEquals(5, info.getDevice_type());
        assertTrue(info.isBigEndian());
        assertEquals(5, info.getOperationMode());
        // The bytes 0x01 0x20 read big endian give 0x0120 = 288.
        assertEquals(288, info.getMax_memory());
        assertEquals(64, info.getMem_start_adr());
        assertEquals(4, info.getMax_user());
        assertEquals(2, info.getCurUser());
        assertTrue(info.isWriteInitial());
        assertTrue(info.isLastMemoryMode());
        assertFalse(info.isRealTime() || info.isCardMode());

        // little endian, card mode, last-memory mode off
        info = parse(0x02, 0x30, 0x05, 0x01, 0x20, 4, 0xA3, 0x40, 0x00, 2);
        assertFalse(info.isBigEndian());
        // The same bytes read little endian give 0x2001 = 8193, while the start address bytes 0x40
        // 0x00 give 0x0040 = 64, as before.
        assertEquals(8193, info.getMax_memory());
        assertEquals(64, info.getMem_start_adr());
        assertTrue(info.isCardMode());
        assertFalse(info.isLastMemoryMode());

        // a user beyond the users the device has, a short record, no record
        assertFalse(parse(0x02, 0x30, 0x05, 0x01, 0x20, 4, 0xB4, 0x00, 0x40, 5).isValided());
        assertFalse(parse(0x02, 0x30, 0x05, 0x01, 0x20).isValided());
        // A lone header byte yields no product at all, not a partly read KP.
        assertEquals(PID.NULL, parse(0x02).getCurPID());
        assertFalse(parse(0x02).isValided());
    }

    @Test
    public void keyLockAndUnknownHeadersAreNotTakenForKp() {
        // A header of three bytes is enough for the product and device type to be read.
        EPromInfoBLE info = parse(0x02, 0x60, 0x07);
        assertEquals(PID.KL, info.getCurPID());
        assertEquals(7, info.getDevice_type());
        // An unknown header gives PID.NULL, and the record stays invalid even when the rest of it
        // is complete.
        info = parse(0x02, 0xF0, 0x05, 0x01, 0x20, 4, 0xB4, 0x00, 0x40, 2);
        assertEquals(PID.NULL, info.getCurPID());
        assertFalse(info.isValided());
    }
}
