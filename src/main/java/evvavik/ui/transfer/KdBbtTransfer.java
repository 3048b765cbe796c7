package evvavik.ui.transfer;

import evvavik.kd.KdRef;

/**
 * Settings of the KD basal (BBT) thermometer: the reminder to take the morning reading, then the
 * app's settings.
 */
public class KdBbtTransfer extends TransferPage {
    @Override
    protected void addItems() {
        KdRef.setProduct(KdRef.PRODUCT.BBT);
        addReminder();
        addCommonItems();
    }
}
