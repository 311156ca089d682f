/*
 * States of a streaming JSON nesting stack: array, object and document, each empty or non-empty,
 * plus a pending name and closed.
 */
package ru.garrimex.io.json;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum JsonScope {
    EMPTY_ARRAY,
    NONEMPTY_ARRAY,
    EMPTY_OBJECT,
    DANGLING_NAME,
    NONEMPTY_OBJECT,
    EMPTY_DOCUMENT,
    NONEMPTY_DOCUMENT,
    CLOSED;

    private static final EnumEntries STACK_ENTRIES = EnumEntriesKt.enumEntries(values());
}
