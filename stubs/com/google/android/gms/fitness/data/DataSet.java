// Stand-in for Google Fit (not served here): no account is signed in, so no data is kept or read.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

/** The data points of one data type. */
public class DataSet {

    private final List<DataPoint> dataPoints = new ArrayList<>();

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }
}
