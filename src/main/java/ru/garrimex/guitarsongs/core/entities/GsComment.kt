package ru.garrimex.guitarsongs.core.entities

import ru.garrimex.guitarsongs.core.Guid

/**
 * Комментарий к произведению
 */

data class GsComment(
    /**
     * GUID произведения
     */
    var songGuid: Guid? = null,
    /**
     * Время создания записи
     */
    var created: Long = 0,
    /**
     * Время изменения записи (например, помечена на удаление)
     */
    var modified: Long = 0,
    /**
     * Текст комментария
     */
    var text: String = "",
    /**
     * Имя пользователя, создавшего комментарий
     */
    var userName: String = "",
    /**
     * Признак того, что запись помечена на удаление
     */
    var isDeleted: Boolean = false
)
