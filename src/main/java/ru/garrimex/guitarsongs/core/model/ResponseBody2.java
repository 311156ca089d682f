/*
 * Response body that can be read as a ResponseStream or as one String.
 */
package ru.garrimex.guitarsongs.core.model;

import java.io.IOException;

import ru.garrimex.io.ResponseStream;

public interface ResponseBody2 {
    ResponseStream source();
    /**
     * Reading the whole body as a String may throw IOException.
     */
    String string() throws IOException;
}
