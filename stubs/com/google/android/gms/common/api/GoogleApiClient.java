// Stand-in for Google Play services' API client (not served here): only declared by the app.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
