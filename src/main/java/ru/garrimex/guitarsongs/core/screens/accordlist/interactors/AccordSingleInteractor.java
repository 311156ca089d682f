/*
 * Exposes a single Single for callers to subscribe to.
 */
package ru.garrimex.guitarsongs.core.screens.accordlist.interactors;

import ru.garrimex.concurrency.single.Single;

public interface AccordSingleInteractor {
    Single getSingle();
}
