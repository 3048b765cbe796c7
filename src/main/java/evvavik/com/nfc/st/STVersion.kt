package evvavik.com.nfc.st

/** The ST chip that holds a tag's memory image; UNKNOWN for messages that hold no image. */
enum class STVersion {
    ST25DV16K, STM24LR04, UNKNOWN
}
