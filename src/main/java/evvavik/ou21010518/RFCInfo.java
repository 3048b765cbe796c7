package evvavik.ou21010518;

import evvavik.PID;

/**
 * The product and device type of an RFC tag (PayloadForD64.getdType()): the product byte's high
 * nibble is the product number of the EPROM information block (1 KD, 2 KI, 3 KP, 4 KG, 5 KN,
 * 6 KL, 7 KB, 8 OUWATCH, 9 HOSPITAL) and the low byte the device type (KdRef.MODE ordinal).
 */
public class RFCInfo {
    private static final PID[] PRODUCTS = {PID.NULL, PID.KD, PID.KI, PID.KP, PID.KG, PID.KN, PID.KL, PID.KB,
            PID.OUWATCH, PID.HOSPITAL};

    private final PID curPID;
    private final int device_type;

    public RFCInfo(int dType) {
        int product = (dType >> 12) & 0x0F;
        curPID = product < PRODUCTS.length ? PRODUCTS[product] : PID.NULL;
        device_type = dType & 0xFF;
    }

    public boolean isValided() {
        return curPID != PID.NULL;
    }

    public PID getCurPID() {
        return curPID;
    }

    public int getDevice_type() {
        return device_type;
    }

    /** The product page shows the device type's mode. */
    public int getProductPageType() {
        return device_type;
    }
}
