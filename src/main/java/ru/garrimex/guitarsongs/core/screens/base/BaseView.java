/*
 * Declares the dialogs and screens a view can be asked to show, plus one boolean query about the
 * policy-accept request dialog. Extending NamedItem lets a view be passed wherever routers take a
 * NamedItem.
 */
package ru.garrimex.guitarsongs.core.screens.base;

import java.util.List;
import java.util.Set;

import ru.garrimex.guitarsongs.core.NamedItem;
import ru.garrimex.guitarsongs.core.billing.ProductInfo2;
import ru.garrimex.guitarsongs.core.model.PolicyType;
import ru.garrimex.guitarsongs.core.screens.dialogs.InputKind;

public interface BaseView extends NamedItem {
    void showPurchase(String title, ProductInfo2 product, PolicyType actionType);
    void showSongsDialog(String tag, String items, List<String> data, int position, String selectionLimit);
    void showTagsDialog(String tag, String title, Set<InputKind> data, String selected);
    void showFileInfo(String sourceUri, String tag, String format, String decodedUri, String name, String path, boolean readOnly);

    boolean getCanShowPolicyAcceptRequestDialog();

    /**
     * Accepts any SongListData, so a BasePresenter, which extends it, can be passed directly.
     */
    void showSortDialog(String title, SongListData adapter, String selection, boolean dialog);
    void showFilterDialog(String title, String selbyInitPattern, List<String> array, int[] song, String name, boolean artist);
}
