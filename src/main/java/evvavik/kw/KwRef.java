package evvavik.kw;

import android.content.Context;

import evvavik.PID;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The OUWATCH family: the product chosen on the product selector and the product family (PID)
 * that reads and shows it.
 */
public class KwRef {
    public enum PRODUCT {
        BBT(PID.KD);

        private final PID pid;

        PRODUCT(PID pid) {
            this.pid = pid;
        }
    }

    private static PRODUCT curProduct;

    /** Loads the saved choice; none is chosen at first. */
    public static void init(Context context) {
        int index = SharedPrefsUtil.getValue(context, "kw_product", -1);
        curProduct = index < 0 ? null : PRODUCT.values()[index];
    }

    public static void setCurProduct(Context context, PRODUCT product) {
        curProduct = product;
        SharedPrefsUtil.putValue(context, "kw_product", product == null ? -1 : product.ordinal());
    }

    /** The chosen product, or null. */
    public static PRODUCT getCurProduct() {
        return curProduct;
    }

    /** The family of the chosen product, or PID.NULL. */
    public static PID getCurPid() {
        return curProduct == null ? PID.NULL : curProduct.pid;
    }
}
