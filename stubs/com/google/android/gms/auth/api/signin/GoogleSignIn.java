// Stand-in for Google Sign-In (not served here): no account is ever signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.fitness.FitnessOptions;

public class GoogleSignIn {

    /** The account for these options: one that nobody signed in to. */
    public static GoogleSignInAccount getAccountForExtension(Context context, FitnessOptions options) {
        return new GoogleSignInAccount();
    }

    /** Nothing is ever granted, since no account is signed in. */
    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        return false;
    }
}
