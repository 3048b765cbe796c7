package evvavik.com.nfc.st

import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.util.Log

import evvavik.com.mainpage.ProductRef
import evvavik.com.nfc.NFCWriteIn
import evvavik.ou21010518.DataDevice

/**
 * Writes the KP settings of the initial-settings screen into the settings block (STTable.Setting)
 * of a KP tag's memory image, by writing the tag's NDEF message back with the block replaced.
 */
class STWriteKP {
    companion object {
        private const val TAG = "STWriteKP"

        /** The KP settings block: the date, time and user, then the hour and minute of the four reminders. */
        fun readTransfer(): ByteArray {
            return NFCWriteIn.settings(
                ProductRef.ALARM1_HR, ProductRef.ALARM1_MIN, ProductRef.ALARM2_HR, ProductRef.ALARM2_MIN,
                ProductRef.ALARM3_HR, ProductRef.ALARM3_MIN, ProductRef.ALARM4_HR, ProductRef.ALARM4_MIN)
        }

        /** Returns false when the tag could not be written. */
        fun writeSettings(reader: ST25DV16KReader, intent: Intent, dataDevice: DataDevice, setting: ByteArray): Boolean {
            val tag: Tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) ?: return false
            dataDevice.setCurrentTag(tag)
            val bytes = reader.ndefMessage.toByteArray()
            System.arraycopy(setting, 0, bytes, STTable.Setting.position, setting.size)
            val ndef = Ndef.get(tag) ?: return false
            return try {
                ndef.connect()
                ndef.writeNdefMessage(NdefMessage(bytes))
                ndef.close()
                true
            } catch (e: Exception) {
                Log.d(TAG, "writeSettings: $e")
                false
            }
        }
    }
}
