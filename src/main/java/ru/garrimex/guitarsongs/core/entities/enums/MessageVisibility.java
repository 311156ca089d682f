/*
 * Two-valued message visibility flag; ShowMessage has ordinal 0 and HideMessage has ordinal 1.
 */
package ru.garrimex.guitarsongs.core.entities.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MessageVisibility {
    ShowMessage,    //Отобразить сообщение
    HideMessage;    //Скрыть сообщение

    private static final EnumEntries<MessageVisibility> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
