// Stand-in for Google Fit (not served here): no account is signed in, so no data is kept or read.
package com.google.android.gms.fitness.data;

/** The value of one field in a data point. */
public class Value {

    private float value;

    public float asFloat() {
        return value;
    }

    public int asInt() {
        return (int) value;
    }
}
