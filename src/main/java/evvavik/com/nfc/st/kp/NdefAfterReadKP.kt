package evvavik.com.nfc.st.kp

import android.content.Context

import java.util.GregorianCalendar

import evvavik.SCREEN_TYPE
import evvavik.com.mainpage.ProductRef
import evvavik.com.nfc.st.NDEFReader
import evvavik.com.nfc.st.ST25DV16KReader
import evvavik.misc.SaveResult

/**
 * After a KP tag is read: saves every stored reading with its own date, then puts the newest one
 * in ProductRef and shows the result screen. A tag with no readings changes nothing.
 */
class NdefAfterReadKP {
    companion object {
        fun saveAndDrawUI(reader: ST25DV16KReader, context: Context) {
            saveAndDrawUI(reader.getKjumpNdefReader(), context)
        }

        /** The same for an image that was read some other way (NfcV blocks, an NfcA tag's NDEF). */
        fun saveAndDrawUI(ndefReader: NDEFReader, context: Context) {
            val memoryList = ndefReader.getKPMemoryList()
            if (memoryList.isEmpty()) {
                return
            }
            ProductRef.curPID = ndefReader.getPID()
            ProductRef.select_type = ndefReader.getPID().ordinal
            for (memory in memoryList) {
                ProductRef.Systolic = memory.systolic
                ProductRef.Diastolic = memory.diastolic
                ProductRef.Pulse = memory.pulse
                SaveResult(context).withDate(memory.getDate())
            }
            val newest = ndefReader.getKPLastMemory()
            ProductRef.Systolic = newest.systolic
            ProductRef.Diastolic = newest.diastolic
            ProductRef.Pulse = newest.pulse
            ProductRef.calendar = GregorianCalendar().apply { time = newest.getDate() }
            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal
        }
    }
}
