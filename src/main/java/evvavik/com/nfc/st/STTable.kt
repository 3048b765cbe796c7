package evvavik.com.nfc.st

import evvavik.PositionAndLength

/**
 * Where STReader finds the fields of a device's memory image in the NDEF message bytes.
 *
 * The device keeps its image as the text of one NFC Forum Text record in "en". The image is longer
 * than 255 bytes, so the record header (with its 4-byte payload length) and the language code take
 * the first 10 bytes of the message, and the image starts at TEXT. The image opens with the same
 * 10-byte EPROM information block that EPromInfoBLE reads over BLE:
 * 0 0x02 (valid), 1 product type in the high nibble, 2 device type, 3-4 max memory number,
 * 5 user number, 6 data format flags, 7-8 memory start position (a position in the message),
 * 9 current user (1-based); then the name fields, the settings that the app writes, the 2-byte
 * memory number and index of each user, and from the memory start position the 8-byte records.
 */
object STTable {
    const val TEXT = 10

    @JvmField val PIDType = PositionAndLength(TEXT + 1, 1)
    @JvmField val MaxMemoryNumber = PositionAndLength(TEXT + 3, 2)
    @JvmField val UserNumber = PositionAndLength(TEXT + 5, 1)
    @JvmField val DataFormat = PositionAndLength(TEXT + 6, 1)
    @JvmField val MemoryStartPosition = PositionAndLength(TEXT + 7, 2)
    @JvmField val UserIndex = PositionAndLength(TEXT + 9, 1)
    @JvmField val KID = PositionAndLength(TEXT + 10, 4)
    /** The model name, e.g. KP-6525. */
    @JvmField val PID = PositionAndLength(TEXT + 14, 10)
    @JvmField val CID = PositionAndLength(TEXT + 24, 4)
    @JvmField val UID = PositionAndLength(TEXT + 28, 10)
    /** The settings block that the app writes on the initial-settings screen. */
    @JvmField val Setting = PositionAndLength(TEXT + 38, 16)
    /** User 1's two bytes; each further user follows with two more. */
    @JvmField val MemoryNumberAndMemoryIndex = PositionAndLength(TEXT + 54, 2)

    const val DataFormat_BigEndian = 0x10
    const val DataFormat_RealTimeMeasurement = 0x08
    const val DataFormat_WriteIn = 0x04
    const val DataFormat_ReadMultiple = 0x02
    const val DataFormat_HealthCard = 0x01
}
