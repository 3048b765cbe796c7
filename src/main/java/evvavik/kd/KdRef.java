package evvavik.kd;

import android.content.Context;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;

/**
 * The KD thermometer family: its measuring modes, products and types, the current product and
 * mode, the result database name and the drawables that stand for each mode.
 */
public class KdRef {
    /**
     * Measuring modes. The order is the device's mode number, which the callers also use as
     * plain numbers (ProductRef.KdRfcType, SelectMode, the "heartrate" column of KD results).
     */
    public enum MODE {
        BASAL, FOREHEAD, ORAL, ANIMMAL, LIQUID, AXILLARY, AMBIENT, OUTSIDE_HUMIDITY, EAR, BATH,
        PACIFIER, PILL, HUMIDITY, OBJECT, HOTWATER
    }

    public enum PRODUCT {
        BBT, CBT, DTT, NFC
    }

    public enum TYPE {
        BATH, BODY
    }

    /** Mode icons, by MODE ordinal. */
    private static final int[] MODE_ICON = {
            R.drawable.kd_mode_basal, R.drawable.kd_mode_forehead, R.drawable.kd_mode_oral,
            R.drawable.kd_mode_animmal, R.drawable.kd_mode_liquid, R.drawable.kd_mode_axillary,
            R.drawable.kd_mode_ambient, R.drawable.kd_mode_outside_humidity, R.drawable.kd_mode_ear,
            R.drawable.kd_mode_bath, R.drawable.kd_mode_pacifier, R.drawable.kd_mode_pill,
            R.drawable.kd_mode_humidity, R.drawable.kd_mode_object, R.drawable.kd_mode_hotwater};

    /** Humidity level icons, driest first. */
    private static final int[] HUMIDITY_ICON = {
            R.drawable.status_humidity_4_0, R.drawable.status_humidity_4_1,
            R.drawable.status_humidity_4_2, R.drawable.status_humidity_4_3};

    /** MODE ordinal of the last KD2188 (BBT) reading. */
    public static int SelectMode = 0;
    /** MODE ordinal of the last D64SA reading. */
    public static int SelectMode_D64SA = 0;

    private static PRODUCT product = PRODUCT.CBT;
    private static TYPE type = TYPE.BODY;

    public static void init(Context context) {
        product = PRODUCT.CBT;
        type = TYPE.BODY;
        SelectMode = 0;
        SelectMode_D64SA = 0;
    }

    public static void setProduct(PRODUCT p) {
        product = p;
    }

    public static PRODUCT getProduct() {
        return product;
    }

    /** The product a mode belongs to, or null for modes that are not read from a KD device. */
    public static PRODUCT getProduct(MODE mode) {
        switch (mode) {
            case BASAL:
                return PRODUCT.BBT;
            case BATH:
                return PRODUCT.NFC;
            case PILL:
            case HUMIDITY:
            case OBJECT:
                return null;
            default:
                return PRODUCT.CBT;
        }
    }

    public static void setType(TYPE t) {
        type = t;
    }

    public static TYPE getType() {
        return type;
    }

    /** The result database of the current product; callers append the user id. */
    public static String getDatabaseName() {
        return "kd_result_data_db_" + product;
    }

    /** The icon of the current product. */
    public static int getIconResId() {
        switch (product) {
            case BBT:
                return R.drawable.main_kd122;
            case DTT:
                return R.drawable.main_dtt;
            default:
                return R.drawable.main_kd;
        }
    }

    /** Icon of the current mode (ProductRef.KdRfcType); the button and the result share it. */
    public static int getKdRfcTypeDrawableRes(boolean isButton) {
        return MODE_ICON[ProductRef.KdRfcType];
    }

    /**
     * The MomiSure (baby care) icon of the current mode; 0 for the modes that have none, so that
     * the callers fall back to getKdRfcTypeDrawableRes.
     */
    public static int getMomiSureDrawableRes(boolean isButton) {
        switch (MODE.values()[ProductRef.KdRfcType]) {
            case PACIFIER:
            case LIQUID:
            case HOTWATER:
            case BATH:
            case AMBIENT:
            case FOREHEAD:
            case EAR:
                return MODE_ICON[ProductRef.KdRfcType];
            default:
                return 0;
        }
    }

    /** Icon for a relative humidity in percent: below 40, 60, 80, and from 80 up. */
    public static int getHumidityDrawableRes(int humidity) {
        int level = humidity < 40 ? 0 : humidity < 60 ? 1 : humidity < 80 ? 2 : 3;
        return HUMIDITY_ICON[level];
    }
}
