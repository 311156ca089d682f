package ru.garrimex.guitarsongs.core.screens.accordlist.presenters;

import java.util.List;

import ru.garrimex.guitarsongs.core.entities.Accord;
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType;
import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface AccordListView extends BaseView {
    /**
     * The accords are shown for the given instrument type.
     */
    void showAccords(InstrumentType type, List<Accord> chords);
}
