/*
 * Adds BaseView calls to show song info by id and an error by tag.
 */
package ru.garrimex.guitarsongs.core.screens.base;

import ru.garrimex.guitarsongs.core.model.PolicyType;

public interface ItemView extends BaseView{
    void showSongInfo(String id, PolicyType actionType);
    void showError(String tag);
}
