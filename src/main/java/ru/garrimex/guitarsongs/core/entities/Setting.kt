/*
 * Keeps one sync setting as an id and a string value. The typed reads turn parse failures into
 * ErrorCodeException code 3025, and the typed writes store the decimal text.
 */
package ru.garrimex.guitarsongs.core.entities

import ru.garrimex.guitarsongs.core.entities.enums.SyncSetting
import ru.garrimex.guitarsongs.core.error.ErrorCodeException

class Setting(private val id: SyncSetting, private var valStr: String) {


    fun getId(): SyncSetting = id

    @Throws(ErrorCodeException::class)
    fun toInt(): Int {
        try {
            return valStr.toInt()
        } catch (ex: NumberFormatException) {
            throw ErrorCodeException(3025, message = "Bad value $valStr")
        }
    }

    @Throws(ErrorCodeException::class)
    fun toLong(): Long {
        try {
            return valStr.toLong()
        } catch (ex: NumberFormatException) {
            throw ErrorCodeException(3025, message = "Bad value $valStr")
        }
    }

    fun getValStr(): String = valStr

    /**
     * Stores the decimal form, so a later toInt or toLong returns the same number; for example, 42
     * is kept as "42".
     */
    fun setIntValue(value: Int) {
        valStr = value.toString()
    }

    fun setLongValue(value: Long) {
        valStr = value.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Setting

        if (id != other.id) return false
        if (valStr != other.valStr) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + valStr.hashCode()
        return result
    }

    override fun toString(): String {
        return "GsSetting(id=$id, valStr=$valStr)"
    }


}
