// Stand-in for Google Fit (not served here): no account is signed in, so no data is kept or read.
package com.google.android.gms.fitness.data;

public class HealthDataTypes {

    /** Body temperature (float, degrees Celsius) and where it was measured (int). */
    public static final DataType TYPE_BODY_TEMPERATURE = new DataType("com.google.body.temperature",
            new Field("body_temperature"), new Field("body_temperature_measurement_location"));
}
