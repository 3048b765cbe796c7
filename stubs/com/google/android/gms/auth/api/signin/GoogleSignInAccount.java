// Stand-in for Google Sign-In (not served here): an account that is not signed in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    GoogleSignInAccount() {
    }
}
