package evvavik.com.wheel;

import android.content.Context;

/**
 * The items of a WheelView: the numbers from minValue to maxValue. Item 0 is minValue.
 * getItemText can be overridden to show other words for the same positions.
 */
public class NumericWheelAdapter {

    protected final Context context;
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public String getItemText(int index) {
        return String.valueOf(minValue + index);
    }
}
