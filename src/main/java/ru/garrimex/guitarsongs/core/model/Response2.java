/*
 * Result of a call: a status code, a success flag and a body.
 */
package ru.garrimex.guitarsongs.core.model;

public interface Response2 {
    int getCode();
    boolean isSuccessful();
    ResponseBody2 body();
}
