/*
 * Receives an email with access token on success, and a finish flag with a message.
 */
package ru.garrimex.googlesdk;

public interface AuthCallback {

    void onSuccess(String email, String accessToken);

    void onFinished(boolean finished, String message);
}
