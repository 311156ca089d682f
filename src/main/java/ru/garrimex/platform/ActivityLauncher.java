/*
 * NamedItem that can launch an IntentSenderRequest, with an extra int flags argument.
 */
package ru.garrimex.platform;

import androidx.activity.result.IntentSenderRequest;

import ru.garrimex.guitarsongs.core.NamedItem;

public interface ActivityLauncher  extends NamedItem {
    void launchIntentSender(IntentSenderRequest request, int flags);
}
