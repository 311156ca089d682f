/*
 * Builds a Call2 from a URL and a raw, untyped list of headers.
 */
package ru.garrimex.guitarsongs.core.model;

import java.util.List;

public interface CallFactory {
    Call2 create(String url, List headers);
}
