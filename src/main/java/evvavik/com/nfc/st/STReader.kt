/*
 * Decodes a tag's byte image into identifier strings, a product type, format flags, per-user
 * memory counters and a list of eight-byte memory records. Subclasses hand the same byte array to
 * the protected setters in turn. The later setters take userIndex, maxMemoryNumber,
 * memoryStartPosition and memoryIndex as arguments, so those values must be decoded first. Each
 * setter returns silently when the input is too short, which leaves its field at the default or
 * uninitialised. Results are read back through the public getters.
 */
package evvavik.com.nfc.st

import android.util.Log

import dccoucare.main.main.st.KPMemory

import kotlin.experimental.and

import evvavik.PID
import evvavik.PositionAndLength

open class STReader{
    private val tag = "STReader"
    /**
     * These are assigned only when the input is long enough. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var kid : String
    protected lateinit var pid : String
    protected lateinit var cid : String
    protected lateinit var uid : String
    protected lateinit var nfcType : String
    protected var userNumber = 0
    protected var memoryStartPosition = 0
    protected var userIndex = 0
    protected var maxMemoryNumber = 0
    protected lateinit var newestMemory : KPMemory
    protected var memoryNumber = 0
    protected var memoryIndex = 0
    /**
     * setMemory appends without clearing, so calling it twice on one instance duplicates records.
     */
    protected var memoryList : MutableList<KPMemory> = mutableListOf()
    protected var isBigEndian = false
    protected var isReadMultiple = false
    protected var isWriteIn = false
    protected var isRealTimeMeasurement = false
    protected var isHealthCard = false
    /**
     * Stays KD when setPID returns early on short input.
     */
    var productType = PID.KD
        protected set

    fun getKPMemoryList() : List<KPMemory>{
        // Returns the backing list itself, so records appended later show through it.
        return memoryList
    }

    /**
     * This throws UninitializedPropertyAccessException when setNewestMemory found no record or
     * its record out of range.
     */
    fun getKPLastMemory() : KPMemory{
        return newestMemory
    }

    protected fun setKID(bytes : ByteArray){
        if(bytes.size < STTable.KID.size){
            return
        }
        kid = bytes.copyOfRange(STTable.KID.position, STTable.KID.destination).toString(Charsets.UTF_8)
        Log.d(tag, "KID = $kid")
    }

    protected fun setPID(bytes : ByteArray){
        if(bytes.size < STTable.PID.size){
            return
        }
        pid = bytes.copyOfRange(STTable.PID.position, STTable.PID.destination).toString(Charsets.UTF_8)
        Log.d(tag, "PID = $pid")

        // The product type is kept in the high nibble of the PID type byte
        var pidType : Int= bytes.copyOfRange(STTable.PIDType.position, STTable.PIDType.destination).get(0).toInt()

        // toInt sign-extends the byte. For example, 0x35 gives 3 (KP), while 0xA0 gives -6 and
        // falls back to KD.
        pidType = pidType shr (8 - 4)
        productType = setPidTypeof(pidType)

    }

    protected fun setCID(bytes : ByteArray){
        if(bytes.size < STTable.CID.size){
            return
        }
        cid = bytes.copyOfRange(STTable.CID.position, STTable.CID.destination).toString(Charsets.UTF_8)
        Log.d(tag, "CID = $cid")
    }

    protected fun setUID(bytes : ByteArray){
        if(bytes.size < STTable.UID.size){
            return
        }
        uid = bytes.copyOfRange(STTable.UID.position, STTable.UID.destination).toString(Charsets.UTF_8)
        Log.d(tag, "UID = $uid")
    }

    // Looks for the 0x02 'e' 'n' sequence; the length byte is read five bytes after it, or from byte 0 if absent
    protected fun beforeNdefNumber(byteArray : ByteArray) : ByteArray{

        val empty :ByteArray = ByteArray(0)
        if(byteArray.size == 0)
            return empty
        var index: Int = 0
        var i: Int= 0
        // Stopping at size - 3 keeps i + 2 inside the array.
        while (i < byteArray.size - 2){
            if(byteArray[i].toInt() == 0x02)
                if(byteArray[i+1].toInt() == 0x65)
                    if(byteArray[i+2].toInt() == 0x6E){
                        index = i + 5
                        break
                    }
            i++
        }
        // No match was found, so i is reset to 0 and the length below is byte 0 taken as is.
        if(i >= byteArray.size - 2)
            i = 0
        if(index >= byteArray.size)
            return empty
        val length = if(byteArray.get(index) <= 0 && byteArray.get(index) >= 10)
            9-i
        else
            byteArray.get(index) - i
        // For example, a match at i = 3 puts index at 8; if byte 8 is 20, the result is 17 zero
        // bytes. A byte at or above 0x80 is negative as a Byte, so that case returns empty.
        return if(length < 0)
            empty
        else
            ByteArray(length)
    }

    /**
     * True only for a non-negative start and an end within the array. A zero-length range passes.
     */
    private fun isInRange(bytes : ByteArray, positionAndLength : PositionAndLength) : Boolean{
        return positionAndLength.position >= 0 &&
                positionAndLength.destination >= positionAndLength.position &&
                positionAndLength.destination <= bytes.size
    }

    private fun setPidTypeof(value: Int) : PID{
        // Values 1 to 7 map to product types. Anything else, including 0 and negative values,
        // yields KD.
        when (value) {
            1 -> return PID.KD
            2 -> return PID.KI
            3 -> return PID.KP
            4 -> return PID.KG
            5 -> return PID.KN
            6 -> return PID.KL
            7 -> return PID.KB
        }

        return PID.KD
    }


    /**
     * Each user owns two bytes here, at the base offset plus userIndex * 2.
     */
    protected fun setMemoryNumberAndMemoryIndex(bytes : ByteArray, userIndex : Int, maxMemoryNumber : Int){
        val positionAndLength = PositionAndLength(STTable.MemoryNumberAndMemoryIndex.position + (userIndex * 2), 2)
        if(bytes.size <  positionAndLength.size || !isInRange(bytes, positionAndLength)){
            return
        }
        val byteArray = bytes.copyOfRange(positionAndLength.position, positionAndLength.destination)
        // Second byte has its high bit set: all slots are in use, and the first byte minus one is
        // the index. For example, [5, 0x80] with max 60 gives number 60 and index 4.
        if((byteArray[1].toInt() and 0x7F.inv()).toByte() == (0x80).toByte()){
            memoryNumber = maxMemoryNumber
            memoryIndex = byteArray[0] - 0x01
        }else{
            // Otherwise the first byte is the count. With max 60, [12, 0] gives index 11, [60, 0]
            // gives 59 and [60, 7] gives 6. A count of 0 gives -1, which setNewestMemory rejects.
            memoryNumber = byteToInt(byteArray[0])
            memoryIndex = if(memoryNumber == maxMemoryNumber)
                if(byteToInt(byteArray[1]) == 0x00)
                    maxMemoryNumber - 0x01
                else
                    byteToInt(byteArray[1]) - 0x01
            else
                memoryNumber - 0x01
        }
    }

    protected fun setMaxMemoryNumber(bytes : ByteArray){
        if(bytes.size <  STTable.MaxMemoryNumber.size){
            return
        }
        // Every caller here passes false, so these counters are read little-endian.
        maxMemoryNumber = byteArrayToInt(bytes.copyOfRange(STTable.MaxMemoryNumber.position, STTable.MaxMemoryNumber.destination), false)
    }

    protected fun setUserNumber(bytes : ByteArray){
        if(bytes.size <  STTable.UserNumber.size){
            return
        }
        userNumber = byteArrayToInt(bytes.copyOfRange(STTable.UserNumber.position, STTable.UserNumber.destination), false)
    }

    protected fun setMemoryStartPosition(bytes : ByteArray){
        if(bytes.size <  STTable.MemoryStartPosition.size){
            return
        }
        memoryStartPosition = byteArrayToInt(bytes.copyOfRange(STTable.MemoryStartPosition.position, STTable.MemoryStartPosition.destination), false)
    }

    protected fun setUserIndex(bytes: ByteArray){
        if(bytes.size <  STTable.UserIndex.size){
            return
        }
        // A stored 1 becomes index 0, and a stored 0 becomes -1.
        userIndex = byteArrayToInt(bytes.copyOfRange(STTable.UserIndex.position, STTable.UserIndex.destination), false) - 1
    }

    protected fun setDataFormat(bytes : ByteArray){
        if(bytes.size < STTable.DataFormat.size){
            return
        }
        val byteArray = bytes.copyOfRange(STTable.DataFormat.position, STTable.DataFormat.destination)
        // Each flag is true only when every bit of its mask is set in the first DataFormat byte.
        isBigEndian = byteArray[0].and(STTable.DataFormat_BigEndian.toByte()) == STTable.DataFormat_BigEndian.toByte()
        isRealTimeMeasurement = byteArray[0].and(STTable.DataFormat_RealTimeMeasurement.toByte()) == STTable.DataFormat_RealTimeMeasurement.toByte()
        isWriteIn = byteArray[0].and(STTable.DataFormat_WriteIn.toByte()) == STTable.DataFormat_WriteIn.toByte()
        isReadMultiple = byteArray[0].and(STTable.DataFormat_ReadMultiple.toByte()) == STTable.DataFormat_ReadMultiple.toByte()
        isHealthCard = byteArray[0].and(STTable.DataFormat_HealthCard.toByte()) == STTable.DataFormat_HealthCard.toByte()
    }

    // Each memory record is 8 bytes; the records of one user follow each other
    protected fun setMemory(bytes: ByteArray, startPosition: Int, userIndex: Int, maxMemoryNumber: Int, memoryNumber: Int){
        for(i in 0 until memoryNumber){
            // For example, start 100, userIndex 1, max 60 and i = 2 give offset 100 + 480 + 16 =
            // 596.
            val positionAndLength = PositionAndLength(startPosition + (userIndex * maxMemoryNumber * 8) + (i * 8), 8)
            if(bytes.size < positionAndLength.size || !isInRange(bytes, positionAndLength)){
                // Stops at the first record out of range and keeps the ones already added.
                return
            }
            val byteArray = bytes.copyOfRange(positionAndLength.position, positionAndLength.destination)
            // Byte 1 keeps its low nibble and byte 2 its low five bits. The last argument joins
            // byte 2's top three bits above byte 1's high nibble: 0x5C and 0xA3 give 12, 3 and
            // 0x55. Bit 7 of bytes 3 and 4 becomes the two flags.
            memoryList.add(
                KPMemory(
                    byteToInt(byteArray[0]),
                    byteToInt(byteArray[1]) and 0x0F,
                    byteToInt(byteArray[2]) and 0x1F,
                    byteToInt(byteArray[3]) and 0x7F,
                    byteToInt(byteArray[4].and(0x7F.toByte())),
                    byteToInt(byteArray[5]),
                    byteToInt(byteArray[6]),
                    byteToInt(byteArray[7]),
                    (byteToInt(byteArray[3]) and 0x80) == 0x80,
                    (byteToInt(byteArray[4]) and 0x80) == 0x80,
                    byteToInt(byteArray[2]).shr(5).shl(4).or(byteToInt(byteArray[1]).shr(4))
                )
            )
        }
    }

    protected fun setNewestMemory(bytes: ByteArray, startPosition: Int, userIndex: Int, maxMemoryNumber: Int, memoryIndex: Int){
        // Uses the same record layout as setMemory, but at memoryIndex instead of a loop counter.
        // With no stored record memoryIndex is -1, and there is no newest record to read.
        val positionAndLength = PositionAndLength(startPosition + (userIndex * maxMemoryNumber * 8) + (memoryIndex * 8), 8)
        if(memoryIndex < 0 || bytes.size < positionAndLength.size || !isInRange(bytes, positionAndLength)){
            return
        }
        val byteArray = bytes.copyOfRange(positionAndLength.position, positionAndLength.destination)
        // Decoded field by field the same way as in setMemory.
        newestMemory = KPMemory(
            byteToInt(byteArray[0]),
            byteToInt(byteArray[1]) and 0x0F,
            byteToInt(byteArray[2]) and 0x1F,
            byteToInt(byteArray[3]) and 0x7F,
            byteToInt(byteArray[4].and(0x7F.toByte())),
            byteToInt(byteArray[5]),
            byteToInt(byteArray[6]),
            byteToInt(byteArray[7]),
            (byteToInt(byteArray[3]) and 0x80) == 0x80,
            (byteToInt(byteArray[4]) and 0x80) == 0x80,
            byteToInt(byteArray[2]).shr(5).shl(4).or(byteToInt(byteArray[1]).shr(4))
        )
    }

    /**
     * Builds an unsigned value from the bytes. Little-endian [0x10, 0x02] gives 0x10 + (0x02 shl
     * 8) = 528. With more than three bytes and a top byte at or above 0x80, the sum overflows Int.
     */
    private fun byteArrayToInt(byteArray : ByteArray, isBigEndian : Boolean) : Int{
        var value = 0
        val intArray = IntArray(byteArray.size)

        for(i in byteArray.indices) {
            // Adding 256 turns a negative byte into its unsigned value, so 0xFF counts as 255.
            intArray[i] = if(byteArray[i] < 0) (byteArray[i] + 256) else byteArray[i].toInt()
            value +=  intArray[i].shl(if (isBigEndian) 8 * (byteArray.size - 1 - i) else 8 * i)
        }
        return value
    }

    fun getPID() : PID {
        return productType
    }

    fun getUser() : Int{
        return userIndex
    }

    /**
     * Same unsigned reading for one byte: 0x80 gives 128 rather than -128.
     */
    private fun byteToInt(byte : Byte) : Int{
        return if(byte < 0)
            byte + 256
        else
            byte.toInt()
    }

    fun getNdefType() : String{
        return nfcType
    }
}
