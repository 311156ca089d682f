/*
 * Supplies a title, an Observable, and a lookup that finds a Chord by its accord name.
 */
package ru.garrimex.guitarsongs.core.screens.accordlist.interactors;

import ru.garrimex.concurrency.observable.Observable;
import ru.garrimex.guitarsongs.core.utils.Chord;

public interface AccordListInteractor {
    String getTitle();
    Chord findAccord(String name);
    Observable getObservable();
}
