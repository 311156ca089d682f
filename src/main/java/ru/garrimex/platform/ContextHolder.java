/*
 * DeviceEnvironment that also exposes an Android Context.
 */
package ru.garrimex.platform;

import android.content.Context;

import ru.garrimex.guitarsongs.core.DeviceEnvironment;

public interface ContextHolder extends DeviceEnvironment {
    Context getContext();
}
