/*
 * Kinds of token a streaming JSON reader reports, from brackets and names to scalar values and the
 * document end.
 */
package ru.garrimex.io.json;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum JsonToken {
    BEGIN_ARRAY,
    END_ARRAY,
    BEGIN_OBJECT,
    END_OBJECT,
    NAME,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    END_DOCUMENT;

    private static final EnumEntries TOKEN_TYPES = EnumEntriesKt.enumEntries(values());
}
