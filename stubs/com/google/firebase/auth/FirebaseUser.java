// Stand-in for com.google.firebase.auth (Firebase Auth, not served by the registries): a plain
// sign-in kept in memory. Creating an account or signing in with an e-mail signs that e-mail in,
// whatever the password (nothing is verified), until signOut; only the members callers use are here.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getEmail();
}
