// Stand-in for Google Fit (not served here): no account is signed in, so no data is kept or read.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What to delete from the history: the data types in a time interval. */
public class DataDeleteRequest {

    private final List<DataType> dataTypes = new ArrayList<>();
    private long startMillis;
    private long endMillis;

    public static class Builder {

        private final DataDeleteRequest request = new DataDeleteRequest();

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            request.startMillis = unit.toMillis(start);
            request.endMillis = unit.toMillis(end);
            return this;
        }

        public Builder addDataType(DataType dataType) {
            request.dataTypes.add(dataType);
            return this;
        }

        public DataDeleteRequest build() {
            return request;
        }
    }
}
