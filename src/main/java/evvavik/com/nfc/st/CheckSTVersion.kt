package evvavik.com.nfc.st

import android.nfc.NdefMessage
import android.nfc.NdefRecord

/**
 * Tells which ST chip an NDEF message comes from. A memory image (see STTable) is a Text record
 * whose image starts with 0x02; an image too long for the 512 bytes of an M24LR04 is on an
 * ST25DV16K.
 */
class CheckSTVersion {
    companion object {
        private const val M24LR04_SIZE = 512

        fun check(ndefMessage: NdefMessage): STVersion {
            val record = ndefMessage.records[0]
            val bytes = ndefMessage.toByteArray()
            if (record.tnf != NdefRecord.TNF_WELL_KNOWN || !record.type.contentEquals(NdefRecord.RTD_TEXT)
                || bytes.size <= STTable.MemoryNumberAndMemoryIndex.destination || bytes[STTable.TEXT].toInt() != 0x02) {
                return STVersion.UNKNOWN
            }
            return if (bytes.size > M24LR04_SIZE) STVersion.ST25DV16K else STVersion.STM24LR04
        }
    }
}
