package ru.garrimex.guitarsongs.core.screens.accordlist.presenters;

import java.util.List;

import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType;
import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface AccordListView extends BaseView {
    /**
     * chords is a raw List and is shown for the given instrument type.
     */
    void showAccords(InstrumentType type, List chords);
}
