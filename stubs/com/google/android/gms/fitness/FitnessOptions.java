// Stand-in for Google Fit (not served here): no account is signed in, so no data is kept or read.
package com.google.android.gms.fitness;

/** The data types and access asked of an account; the app only declares one. */
public class FitnessOptions {
}
