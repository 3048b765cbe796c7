// Stand-in for Google Fit (not served here): no account is signed in, so no data is kept or read.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class RecordingClient {

    RecordingClient() {
    }

    public Task<Void> subscribe(DataType dataType) {
        return Tasks.forException(Fitness.signInRequired());
    }
}
