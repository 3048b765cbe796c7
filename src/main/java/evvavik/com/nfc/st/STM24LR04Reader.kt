package evvavik.com.nfc.st

import android.nfc.NdefMessage

/** The same memory image on the smaller M24LR04 chip. */
class STM24LR04Reader(ndefMessage: NdefMessage) : ST25DV16KReader(ndefMessage)
