package ru.garrimex.guitarsongs.db.tables

/** Error codes of the table readers, as ErrorCodeException carries them. */
object DBErrorCodes {
    const val EDB_3003 = 3003
    const val EDB_3034 = 3034
}
