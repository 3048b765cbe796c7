package evvavik.stub.nfc;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.IBinder;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for a device's NFC tag (the chip and what the device keeps in it), for runs under
 * Robolectric where no tag can be had. It holds the chip's memory and answers, through the hidden
 * INfcTag interface that android.nfc.Tag and its tech classes talk to, what the app sends: the
 * ISO 15693 inventory, Get System Info and Read Multiple Blocks commands (NfcV, or through the USB
 * reader StubUsbReader), NDEF
 * reads and writes (Ndef) and the D65S2's read command (IsoDep; under Robolectric this needs the
 * test shadow that passes IsoDep.transceive on to the tag, as Robolectric's own IsoDep shadow
 * answers nothing by itself).
 *
 * The memory of an NDEF chip is a capability container (4 bytes), the NDEF TLV (0x03, length,
 * message) and 0xFE. The devices' readings are kept as a memory image (evvavik.com.nfc.st.STTable)
 * in the text of a Text record; see image().
 */
public class StubTag implements INfcTag {
    private static final byte[] D65S2_READ = {0x00, (byte) 0xB0, 0x00, 0x00, 0x1B};

    private final byte[] id;
    private final byte[] memory;
    private final byte[] isoDepAnswer;
    private final Tag tag;

    private StubTag(byte[] id, byte[] memory, byte[] isoDepAnswer, int[] techs, int connectedTech) {
        this.id = id;
        this.memory = memory;
        this.isoDepAnswer = isoDepAnswer;
        Bundle[] extras = new Bundle[techs.length];
        for (int i = 0; i < techs.length; i++) {
            extras[i] = new Bundle();
            switch (techs[i]) {
                case TagTechnology.NDEF:
                    extras[i].putInt(Ndef.EXTRA_NDEF_MAXLENGTH, memory.length - 8);
                    extras[i].putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
                    extras[i].putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
                    extras[i].putParcelable(Ndef.EXTRA_NDEF_MSG, getNdefMessage());
                    break;
                case TagTechnology.NFC_V:
                    extras[i].putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
                    extras[i].putByte(NfcV.EXTRA_DSFID, (byte) 0);
                    break;
                case TagTechnology.NFC_A:
                    extras[i].putShort(NfcA.EXTRA_SAK, (short) 0);
                    extras[i].putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0x00});
                    break;
            }
        }
        tag = new Tag(id, techs, extras, 1, 1L, this);
        // Robolectric's connect() does not mark the tag connected, which Tag's transceive and NDEF
        // calls check, so the tech that the app talks through is marked here.
        tag.setConnectedTechnology(connectedTech);
    }

    /** A KD2188 thermometer: its NDEF message is one Text record, see evvavik.com.nfc.KDNdefReader. */
    public static StubTag kd2188(boolean finished, double celsius, double fahrenheit, int scale, int part,
                                 int productId, String cid) {
        String text = (finished ? "1" : "0") + "," + celsius + "," + fahrenheit + "," + scale + "," + part + ","
                + productId + "," + cid;
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", text));
        return new StubTag(new byte[]{(byte) 0xE0, 0x02, 1, 2, 3, 4, 5, 6}, memory(message, 512), null,
                new int[]{TagTechnology.NDEF}, TagTechnology.NDEF);
    }

    /** An ST25DV16K (2 KB, NfcV) holding a memory image; the app reads and writes it as NDEF. */
    public static StubTag st25dv16k(byte[] image) {
        return new StubTag(new byte[]{(byte) 0xE0, 0x02, 0x26, 1, 2, 3, 4, 5}, memory(imageMessage(image), 2048),
                null, new int[]{TagTechnology.NFC_V, TagTechnology.NDEF}, TagTechnology.NDEF);
    }

    /** An M24LR04 (512 bytes, NfcV) holding a memory image; the app reads it block by block. */
    public static StubTag m24lr04(byte[] image) {
        return new StubTag(new byte[]{(byte) 0xE0, 0x02, 0x13, 1, 2, 3, 4, 5}, memory(imageMessage(image), 512),
                null, new int[]{TagTechnology.NFC_V, TagTechnology.NDEF}, TagTechnology.NFC_V);
    }

    /**
     * An NfcA tag whose ID starts with chipId (100 NTAG216, 106 NT3H2x11), holding a memory image
     * in its NDEF message.
     */
    public static StubTag ntag(int chipId, byte[] image) {
        return new StubTag(new byte[]{(byte) chipId, 1, 2, 3, 4, 5, 6}, memory(imageMessage(image), 888), null,
                new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP, TagTechnology.NDEF}, TagTechnology.NDEF);
    }

    /**
     * A D65S2 (IsoDep): it answers the read command with 9 head bytes, the payload of
     * evvavik.data.fromat.PayloadForD64 (type, product number, device type, then the 16-bit
     * values) and the status 90 00.
     */
    public static StubTag d65s2(char type, int product, int deviceType, int... values) {
        byte[] answer = new byte[9 + 18 + 2];
        answer[9] = (byte) type;
        answer[10] = (byte) (product << 4);
        answer[11] = (byte) deviceType;
        for (int i = 0; i < values.length; i++) {
            answer[12 + i * 2] = (byte) (values[i] >> 8);
            answer[13 + i * 2] = (byte) values[i];
        }
        answer[27] = (byte) 0x90;
        return new StubTag(new byte[]{0x08, 1, 2, 3}, new byte[0], answer,
                new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP}, TagTechnology.ISO_DEP);
    }

    /**
     * A memory image (STTable) of one user: the EPROM information block (product number in the
     * high nibble of byte 1: 1 KD, 3 KP, ...), the model name, an empty settings block, the number
     * of readings, and the readings from position 66 of the message. Each reading is year, month,
     * day, hour, minute, systolic, diastolic, pulse. maxMemoryNumber of 25 or more keeps the image
     * longer than 255 bytes, as STTable needs.
     */
    public static byte[] image(int product, String model, int maxMemoryNumber, int[]... readings) {
        byte[] image = new byte[56 + maxMemoryNumber * 8];
        image[0] = 0x02;
        image[1] = (byte) (product << 4);
        image[3] = (byte) maxMemoryNumber;
        image[4] = (byte) (maxMemoryNumber >> 8);
        image[5] = 1;
        image[6] = 0x02;
        image[7] = 66;
        image[9] = 1;
        put(image, 10, "0001");
        put(image, 14, model);
        put(image, 24, "0000");
        put(image, 28, "0000000001");
        image[54] = (byte) readings.length;
        for (int i = 0; i < readings.length; i++) {
            int[] r = readings[i];
            int year = r[0] - 2000;
            int at = 56 + i * 8;
            image[at] = (byte) (i + 1);
            image[at + 1] = (byte) (r[1] | (year & 0x0F) << 4);
            image[at + 2] = (byte) (r[2] | (year >> 4) << 5);
            image[at + 3] = (byte) r[3];
            image[at + 4] = (byte) r[4];
            image[at + 5] = (byte) r[5];
            image[at + 6] = (byte) r[6];
            image[at + 7] = (byte) r[7];
        }
        return image;
    }

    private static void put(byte[] image, int at, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, image, at, bytes.length);
    }

    private static NdefMessage imageMessage(byte[] image) {
        byte[] payload = new byte[3 + image.length];
        payload[0] = 0x02;
        payload[1] = 'e';
        payload[2] = 'n';
        System.arraycopy(image, 0, payload, 3, image.length);
        return new NdefMessage(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload));
    }

    private static byte[] memory(NdefMessage message, int size) {
        byte[] memory = new byte[size];
        memory[0] = (byte) 0xE1;
        memory[1] = 0x40;
        memory[2] = (byte) (size / 8);
        writeNdef(memory, message);
        return memory;
    }

    /** The TLV at byte 4: 0x03, the length (one byte, or 0xFF and two bytes), the message, 0xFE. */
    private static boolean writeNdef(byte[] memory, NdefMessage message) {
        byte[] bytes = message.toByteArray();
        int start = bytes.length < 0xFF ? 6 : 8;
        if (start + bytes.length + 1 > memory.length) {
            return false;
        }
        memory[4] = 0x03;
        if (start == 6) {
            memory[5] = (byte) bytes.length;
        } else {
            memory[5] = (byte) 0xFF;
            memory[6] = (byte) (bytes.length >> 8);
            memory[7] = (byte) bytes.length;
        }
        System.arraycopy(bytes, 0, memory, start, bytes.length);
        memory[start + bytes.length] = (byte) 0xFE;
        return true;
    }

    public Tag getTag() {
        return tag;
    }

    /** The chip's memory as it is now (after the app's writes). */
    public byte[] getMemory() {
        return memory;
    }

    /** The NDEF message in the memory now, or null. */
    public NdefMessage getNdefMessage() {
        try {
            if (memory.length < 8 || memory[4] != 0x03) {
                return null;
            }
            int length = memory[5] & 0xFF;
            int start = 6;
            if (length == 0xFF) {
                length = ((memory[6] & 0xFF) << 8) | (memory[7] & 0xFF);
                start = 8;
            }
            return new NdefMessage(Arrays.copyOfRange(memory, start, start + length));
        } catch (Exception e) {
            return null;
        }
    }

    /** What the phone hands the app when an NDEF tag is discovered: the tag and its messages. */
    public Intent ndefIntent() {
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, id)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{getNdefMessage()});
    }

    /** What the phone hands the app when a tag is discovered by its techs. */
    public Intent techIntent() {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, id);
    }

    // ---- INfcTag

    @Override
    public TransceiveResult transceive(int nativeHandle, byte[] data, boolean raw) {
        byte[] answer = null;
        if (isoDepAnswer != null && Arrays.equals(data, D65S2_READ)) {
            answer = isoDepAnswer;
        } else if (isoDepAnswer == null && data.length >= 2) {
            answer = nfcV(data);
        }
        return answer == null ? new TransceiveResult(TransceiveResult.RESULT_FAILURE, null)
                : new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer);
    }

    /** ISO 15693 commands on 4-byte blocks; an unknown command gets no answer. */
    byte[] nfcV(byte[] command) {
        int blocks = memory.length / 4;
        switch (command[1]) {
            case 0x01: {
                // inventory: the flags, the DSFID, then the UID as Get System Info gives it
                byte[] answer = Arrays.copyOf(nfcV(new byte[]{0x02, 0x2B}), 10);
                answer[1] = 0x00;
                return answer;
            }
            case 0x2B: {
                byte[] answer = new byte[15];
                answer[1] = 0x0F;
                for (int i = 0; i < 8 && i < id.length; i++) {
                    answer[2 + i] = id[id.length - 1 - i];
                }
                answer[12] = (byte) (Math.min(blocks, 256) - 1);
                answer[13] = 3;
                return answer;
            }
            case 0x23: {
                int first = command[2] & 0xFF;
                int count = (command[3] & 0xFF) + 1;
                if (first + count > blocks) {
                    return new byte[]{0x01, 0x10};
                }
                byte[] answer = new byte[1 + count * 4];
                System.arraycopy(memory, first * 4, answer, 1, count * 4);
                return answer;
            }
            default:
                return null;
        }
    }

    @Override
    public NdefMessage ndefRead(int nativeHandle) {
        return getNdefMessage();
    }

    @Override
    public int ndefWrite(int nativeHandle, NdefMessage msg) {
        return writeNdef(memory, msg) ? 0 : -1;
    }

    @Override
    public boolean isNdef(int nativeHandle) {
        return getNdefMessage() != null;
    }

    @Override
    public int connect(int nativeHandle, int technology) {
        return 0;
    }

    @Override
    public int reconnect(int nativeHandle) {
        return 0;
    }

    @Override
    public int[] getTechList(int nativeHandle) {
        return tag.getTechCodeList();
    }

    @Override
    public boolean isPresent(int nativeHandle) {
        return true;
    }

    @Override
    public int ndefMakeReadOnly(int nativeHandle) {
        return -1;
    }

    @Override
    public boolean ndefIsWritable(int nativeHandle) {
        return true;
    }

    @Override
    public int formatNdef(int nativeHandle, byte[] key) {
        return -1;
    }

    @Override
    public Tag rediscover(int nativehandle) {
        return tag;
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        return 0;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
