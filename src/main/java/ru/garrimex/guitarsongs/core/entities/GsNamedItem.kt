package ru.garrimex.guitarsongs.core.entities

import ru.garrimex.guitarsongs.core.Guid

/**
 * Именованный элемент с указанием GUID и времени его модификации
 */
class GsNamedItem(
    /**
     * GUID элемента
     */
    var guid: Guid? = null,
    /**
     * Наименование
     */
    var name: String = "",
    /**
     * Время удаления/модификации элемента
     */
    var time: Long = 0,
    /**
     * Признак удаления
     */
    var isFlagged: Boolean = false
)
