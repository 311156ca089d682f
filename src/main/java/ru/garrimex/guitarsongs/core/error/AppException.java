/*
 * Exception that adds nothing of its own and hands its message and cause straight to
 * WrappedException.
 */
package ru.garrimex.guitarsongs.core.error;

public final class AppException extends WrappedException {

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
