/*
 * onInputStarted receives only the view, while onInputSubmitted also receives the query String.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

public interface TextInputHandler {
    void onInputStarted(TextInputView view);
    void onInputSubmitted(TextInputView view, String query);
}
