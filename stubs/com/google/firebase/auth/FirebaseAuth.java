// Stand-in for com.google.firebase.auth (Firebase Auth, not served by the registries): a plain
// sign-in kept in memory. Creating an account or signing in with an e-mail signs that e-mail in,
// whatever the password (nothing is verified), until signOut; only the members callers use are here.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signIn(email);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return signIn(email);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private synchronized Task<AuthResult> signIn(String email) {
        FirebaseUser user = new FirebaseUser() {
            @Override
            public String getEmail() {
                return email;
            }
        };
        currentUser = user;
        return Tasks.forResult(() -> user);
    }
}
