/*
 * Host that supplies the user list its dispatcher as a Single.
 */
package ru.garrimex.guitarsongs.core.screens.userlist;

import ru.garrimex.concurrency.single.Single;

public interface UserListHost {
    Single getDispatcher();
}
