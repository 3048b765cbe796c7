/*
 * Builds an STReader from an NDEF message. It serialises the message to bytes and may prepend zero
 * padding sized by beforeNdefNumber. It then runs the inherited setters in a fixed order and logs
 * every decoded value.
 */
package evvavik.com.nfc.st

import android.nfc.NdefMessage
import android.util.Log

class NDEFReader(ndefMessage: NdefMessage) : STReader() {
    /**
     * Var because it is replaced by the padded copy, which shifts every STTable offset by the
     * padding length.
     */
    private var bytes: ByteArray = ndefMessage.toByteArray()
    private val tag = "NDEFReader"
    init {
        // beforeNdefNumber is pure, so both calls return the same padding. An empty result leaves
        // the raw message bytes untouched.
        if (beforeNdefNumber(bytes).isNotEmpty()) {
            bytes = beforeNdefNumber(bytes) + ndefMessage.toByteArray()
        }
        setKID(bytes)
        setPID(bytes)
        setCID(bytes)
        setUID(bytes)
        setDataFormat(bytes)
        setMaxMemoryNumber(bytes)
        setUserNumber(bytes)
        setUserIndex(bytes)
        setMemoryStartPosition(bytes)
        // Must follow setMaxMemoryNumber, setUserIndex and setMemoryStartPosition. The fields
        // passed from here on are only filled by those earlier setters.
        setMemoryNumberAndMemoryIndex(bytes, userIndex, maxMemoryNumber)
        setMemory(bytes, memoryStartPosition, userIndex, maxMemoryNumber, memoryNumber)
        setNewestMemory(bytes, memoryStartPosition, userIndex, maxMemoryNumber, memoryIndex)
        Log.d(tag, "KID = $kid")
        Log.d(tag, "PID = $pid")
        Log.d(tag, "CID = $cid")
        Log.d(tag, "UID = $uid")
        Log.d(tag, "isBigEndian = $isBigEndian")
        Log.d(tag, "isRealTimeMeasurement = $isRealTimeMeasurement")
        Log.d(tag, "isWriteIn = $isWriteIn")
        Log.d(tag, "isReadMultiple = $isReadMultiple")
        Log.d(tag, "isHealthCard = $isHealthCard")
        Log.d(tag, "Memory Number = $memoryNumber")
        Log.d(tag, "Memory Index = $memoryIndex")
        Log.d(tag, "Max Memory Number = $maxMemoryNumber")
        Log.d(tag, "User Number = $userNumber")
        Log.d(tag, "Memory Start Position = $memoryStartPosition")
        Log.d(tag, "User Index = $userIndex")
        Log.d(tag, "Memory List = $memoryList")
        // newestMemory is lateinit and stays unset when setNewestMemory returns early, so reading
        // it is wrapped to log null instead of throwing.
        Log.d(tag, "Newest Memory = ${runCatching { newestMemory }.getOrNull()}")
    }
}
