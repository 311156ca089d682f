/*
 * Four input kinds, plus a private Kotlin EnumEntries list built from values() in declaration
 * order.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

public enum InputKind {
    CLASS_TEXT,
    CLASS_NUMBER,
    TEXT_FLAG_CAP_WORDS,
    TYPE_TEXT_FLAG_CAP_SENTENCES,;
    private static final kotlin.enums.EnumEntries<InputKind> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
