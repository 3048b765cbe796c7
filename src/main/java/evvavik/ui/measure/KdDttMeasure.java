package evvavik.ui.measure;

import evvavik.com.mainpage.EvvaVikActivity;

/** The KD DTT's measure page: the KD page, with the DTT's icon (KdRef.getIconResId). */
public class KdDttMeasure extends KdMeasure {

    public KdDttMeasure(EvvaVikActivity activity) {
        super(activity);
    }
}
