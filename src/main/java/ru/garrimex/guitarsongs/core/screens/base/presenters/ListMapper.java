/*
 * Maps String items to a Single of unspecified type, so callers only see a wildcard.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters;

import java.util.List;

import ru.garrimex.concurrency.single.Single;

public interface ListMapper {
    Single<?> toSongsSingle(List<String> items);
}
