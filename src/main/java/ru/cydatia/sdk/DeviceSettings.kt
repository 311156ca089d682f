package ru.cydatia.sdk

import java.util.Locale

/** Settings of the device that affect requests. */
class DeviceSettings private constructor() {

    /** Server texts are asked for in English unless the device language is Russian. */
    fun requiresEnglishLanguage() = Locale.getDefault().language != "ru"

    companion object {
        private val instance = DeviceSettings()

        @JvmStatic
        fun getInstance() = instance
    }
}
