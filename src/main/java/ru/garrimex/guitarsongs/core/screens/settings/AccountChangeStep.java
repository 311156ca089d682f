/*
 * Lists the steps of an account change: email, password, verification code.
 */
package ru.garrimex.guitarsongs.core.screens.settings;

public enum AccountChangeStep {

    Email,

    Password,

    VerifyCode
}
