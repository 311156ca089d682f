package ru.garrimex.guitarsongs.core.entities

import ru.garrimex.guitarsongs.core.Guid

/**
 * Автор произведения
 */
data class GsAuthor(
    /**
     * GUID автора
     */
    var guid: Guid? = null,
    /**
     * Имя автора
     */
    override var name: String = "",
    /**
     * Является ли автор системным
     */
    override var isSystem: Boolean = false,
    /**
     * Идентификатор языка
     */
    var langId: Int = 0,
    /**
     * Признак, нарушает ли данная запись чьи-либо права
     */
    var isAbusive: Boolean = false,
    /**
     * Признак, спрятана ли данная запись
     */
    var isHidden: Boolean = false,
    /**
     * Время модификации записи
     */
    var modified: Long = 0
) : BookmarkableItem, SongHolder {

    /**
     * Copy constructor that assigns every property from proto one by one; a property added to the
     * class must also be assigned here, or copies silently keep its default value.
     */
    constructor(proto: GsAuthor) : this() {
        guid = proto.guid
        name = proto.name
        langId = proto.langId
        isSystem = proto.isSystem
        isAbusive = proto.isAbusive
        isHidden = proto.isHidden
        modified = proto.modified
    }

    /**
     * Получение аналога в виде песни
     */
    override fun getSong(): Song? = EntityConverter.toEntity(this)

    /**
     * Получение типизированной информации
     */
    override fun getInfo() = this
}
