package ru.garrimex.guitarsongs.core.entities

/**
 * Язык
 */
data class GsLanguage(
    /**
     * Уникальный числовой идентификатор языка
     */
    var id: Int = 0,
    /**
     * Условное обозначение языка
     */
    var sign: String = "",
    /**
     * Название на английском языке
     */
    var nameEng: String = "",
    /**
     * Название на локальном языке
     */
    var nameLoc: String = "",
    /**
     * Признак удаления языка на сервере
     */
    var isRemoved: Boolean = false
) {
    /**
     * Полное название языка
     */
    val name: String
        get() =
            if (nameLoc == nameEng)
                /**
                 * Equal names are shown once to avoid "English (English)"; otherwise nameLoc
                 * "Русский" and nameEng "Russian" give "Русский (Russian)".
                 */
                nameEng
            else
                "$nameLoc ($nameEng)"
}
