// Stand-in for Google Fit (not served here): no account is signed in, so no data is kept or read.
package com.google.android.gms.fitness.data;

/** A span of activity in Google Fit; the app only declares one. */
public class Session {
}
