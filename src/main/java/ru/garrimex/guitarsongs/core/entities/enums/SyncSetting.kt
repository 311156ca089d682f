/*
 * Maps an integer code to a sync setting by scanning the five sparse codes 1, 4, 7, 20 and 21. Any
 * other code, such as 2, throws ErrorCodeException 3008 instead of returning a default.
 */
package ru.garrimex.guitarsongs.core.entities.enums

import ru.garrimex.guitarsongs.core.error.ErrorCodeException

enum class SyncSetting(val code: Int){
    EDbVersion(1),
    EServerSyncSongsTime(4),
    EServerSyncAccordsTime(7),
    ELastSyncDate(20),
    ELastSyncSongsCount(21);


    companion object{

        @Throws(ErrorCodeException::class)
        fun fromCode(code: Int): SyncSetting{
            for (variant in values()) {
                if (variant.code == code) {
                    return variant
                }
            }

            throw ErrorCodeException(3008, message = "Can't parse setting $code")
        }

    }

}
