/*
 * Declares operations for saving an account and its credentials, reading sign-in state and the
 * token, signing out, and adding or removing AuthCallback listeners.
 */
package ru.garrimex.googlesdk;

import ru.garrimex.guitarsongs.core.DeviceEnvironment;

public interface GoogleAuthManager {

    void saveAccount(DeviceEnvironment env, String accountName);

    void updateCredentials(String email, String accessToken);

    boolean isSignedIn();

    String getToken();

    void signOut();

    void addListener(AuthCallback listener);

    boolean hasCredentials();

    void saveCredentials(String account, String token);

    void removeListener(AuthCallback listener);
}
