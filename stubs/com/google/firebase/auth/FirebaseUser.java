// Stand-in for com.google.firebase.auth (Firebase Auth, not served by the registries): no sign-in
// service is rebuilt. getInstance() fails as it does when Firebase is not set up, so the app stays
// not signed in; the members callers use are declared, and any sign-in call fails cleanly.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getEmail();
}
