package ru.cydatia.sdk

/** Kind of value a configuration entry holds; values themselves are kept as strings. */
enum class ValueType { TEXT, INTEGER, DECIMAL, TOGGLE }

object ValueTypes {
    @JvmStatic
    fun text() = ValueType.TEXT

    @JvmStatic
    fun integer() = ValueType.INTEGER

    @JvmStatic
    fun decimal() = ValueType.DECIMAL

    /** "enabled" or "disabled". */
    @JvmStatic
    fun toggle() = ValueType.TOGGLE
}

/** One configuration item: its key, current (string) value and value type. */
class ConfigEntry(val key: ConfigurationKey, var value: String, val type: ValueType)
