package ru.garrimex.guitarsongs.core.entities

/**
 * Папка с гитарными песнями
 */
data class GsFolder(
    /**
     * Идентификатор папки на сервере
     */
    var id: Int = 0,
    /**
     * Название папки
     */
    override var name: String = "",
    /**
     * Время последней синхронизации
     */
    var syncTime: Long = 0,
    /**
     * Признак виртуальной папки
     */
    var isVirtual: Boolean = false,
    /**
     * Признак удаления папки
     */
    var isRemoved: Boolean = false,
    /**
     * Количество песен, содержащихся в папке
     */
    var count: Int = 0
): Named
