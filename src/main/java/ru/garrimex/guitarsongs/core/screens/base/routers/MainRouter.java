/*
 * Single router contract for the main screen that merges all the interfaces it extends, from file
 * and billing routing to settings, song editing and list events. It adds its own openers for home,
 * favorites, history, search, songs, authors and the file manager. Several inherited interfaces
 * extend BaseRouter themselves, yet an implementer writes each BaseRouter method only once.
 */
package ru.garrimex.guitarsongs.core.screens.base.routers;

import java.util.List;

import ru.garrimex.guitarsongs.core.entities.GsFolder;
import ru.garrimex.guitarsongs.core.entities.enums.SettingKey;
import ru.garrimex.guitarsongs.core.screens.delegates.ActionListener;
import ru.garrimex.guitarsongs.core.screens.delegates.DismissListener;
import ru.garrimex.guitarsongs.core.screens.delegates.InvokeCallback;
import ru.garrimex.guitarsongs.core.screens.delegates.LifecycleCallbacks;
import ru.garrimex.guitarsongs.core.screens.delegates.Loadable;
import ru.garrimex.guitarsongs.core.screens.delegates.MainRouterDelegate;
import ru.garrimex.guitarsongs.core.screens.delegates.Refreshable;
import ru.garrimex.guitarsongs.core.screens.delegates.SongOpenListener;
import ru.garrimex.guitarsongs.core.screens.filemanager.FileManagerRouter;
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.FolderListActions;
import ru.garrimex.guitarsongs.core.screens.prefs.SettingsSection;
import ru.garrimex.guitarsongs.core.screens.settings.SettingsNavigation;
import ru.garrimex.guitarsongs.core.screens.settings.SettingsRouter;
import ru.garrimex.guitarsongs.core.screens.songedit.SongEditRouter;
import ru.garrimex.guitarsongs.core.screens.songprop.SongPropRouter;
import ru.garrimex.guitarsongs.core.screens.authorlist.AuthorListEvents;
import ru.garrimex.guitarsongs.core.screens.userlist.UserSelectionListener;
import ru.garrimex.guitarsongs.core.utils.Chord;

/**
 * Extends twenty-three interfaces; where two declare identical signatures, such as shareText in
 * BaseRouter and FileRouter, a single implementation satisfies both.
 */
public interface MainRouter extends BaseRouter, InvokeCallback, Refreshable, MainRouterDelegate, FileRouter, SongOpenListener, UserSelectionListener, ActionListener, LifecycleCallbacks, Loadable, DismissListener, SongPropRouter, FolderListActions, AuthorListEvents, SongEditRouter, FileManagerRouter, SongActionsRouter, BillingRouter, SongRouter, SettingsRouter, SettingsNavigation, ListRouter, SongMenuRouter {
    void openHome();

    /**
     * Takes a raw List, like openSelection and openSongsList, so element types are unchecked at
     * compile time.
     */
    void openSongsAt(List list, int position);

    void openFavorites();

    void openSelection(List list);

    /**
     * Navigation.navigateToUrl calls this with title null when bit 2 of its mask is set.
     */
    void navigateToUrl(String url, String title);

    void closeAll();

    void jumpToLetter(char previousChar);

    void openSong(GsFolder song);

    /**
     * Navigation.navigateToSettingScreen calls this, filling in General for the section and null
     * for the key when its mask asks for defaults.
     */
    void navigateToSettingScreen(SettingsSection section, SettingKey key);

    void openSongsList(SongsTab tab, List list, int index);

    void openSearch();

    void openSearchWithQuery(String query);

    void openHistory();

    void openAuthor(String category);

    void scrollToLetter(char letter);

    void openFileManager(String homeFolder, Chord multipleFilesPicker, boolean filePickerType);

    /**
     * Opens the accords of one family, by its canonical name.
     */
    void openAccordFamily(String name);

    /**
     * Opens the main screen as the only activity of the task.
     */
    void openMainScreen();

    /**
     * Opens the app's page in the store, to rate it.
     */
    void openRateApp();

    /**
     * Opens DbInitActivity, which shows the database's progress or error, as the main screen's
     * database turns out empty or failed.
     */
    void openDbInit();
}
