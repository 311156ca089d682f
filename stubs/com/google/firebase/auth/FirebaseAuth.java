// Stand-in for com.google.firebase.auth (Firebase Auth, not served by the registries): no sign-in
// service is rebuilt. getInstance() fails as it does when Firebase is not set up, so the app stays
// not signed in; the members callers use are declared, and any sign-in call fails cleanly.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        throw new IllegalStateException("Firebase Auth is not available");
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return Tasks.forException(new IllegalStateException("Firebase Auth is not available"));
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return Tasks.forException(new IllegalStateException("Firebase Auth is not available"));
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        return Tasks.forException(new IllegalStateException("Firebase Auth is not available"));
    }

    public void signOut() {
    }
}
