package ru.garrimex.guitarsongs.core.entities

/**
 * Новость
 */
data class GsNews(
    /**
     * Групповой идентификатор новости
     */
    var groupId: Int = 0,
    /**
     * Текст новости
     */
    var text: String = "",
    /**
     * Электронная ссылка
     */
    var url1: String = "",
    /**
     * Дополнительная электронная ссылка
     */
    var url2: String = "",
    /**
     * Признак того, что новость прочитана
     */
    var isReaded: Boolean = false,
    /**
     * Язык публикации
     */
    var langId: Int = 0
)
