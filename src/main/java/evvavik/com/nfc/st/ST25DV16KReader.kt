package evvavik.com.nfc.st

import android.nfc.NdefMessage

/** A memory image read from an ST25DV16K tag's NDEF message. */
open class ST25DV16KReader(val ndefMessage: NdefMessage) {
    private val kjumpNdefReader = NDEFReader(ndefMessage)

    fun getKjumpNdefReader(): NDEFReader {
        return kjumpNdefReader
    }
}
