/*
 * Called with the Sender picked from the user list.
 */
package ru.garrimex.guitarsongs.core.screens.userlist;

import ru.garrimex.guitarsongs.core.entities.Sender;

public interface UserSelectionListener {
    void onUserSelected(Sender sender);
}
