// Stand-in for Google Fit (not served here): no account is signed in, so no data is kept or read.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What to read from the history: the data types, the time range and the bucket length. */
public class DataReadRequest {

    private final List<DataType> dataTypes = new ArrayList<>();
    private long bucketMillis;
    private long startMillis;
    private long endMillis;

    public static class Builder {

        private final DataReadRequest request = new DataReadRequest();

        public Builder read(DataType dataType) {
            request.dataTypes.add(dataType);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            request.bucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            request.startMillis = unit.toMillis(start);
            request.endMillis = unit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            return request;
        }
    }
}
