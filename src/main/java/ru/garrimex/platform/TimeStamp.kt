/*
 * Holds a Calendar instant and formats it as a locale date or as a full timestamp with
 * milliseconds. It also gives a file-name stamp. refresh replaces the held instant with the
 * current time.
 */
package ru.garrimex.platform

import java.text.DateFormat
import java.util.Calendar
import java.util.Date

class TimeStamp private constructor(
    private var calendar: Calendar
) {
    constructor() : this(
        Calendar.getInstance(),
    )

    constructor(timestampSeconds: Int) : this(
        Calendar.getInstance().apply {
            // Multiplying by a Long keeps large second counts from overflowing Int; for example,
            // 2,000,000,000 seconds becomes 2,000,000,000,000 ms.
            val timestampMillis = timestampSeconds * 1000L
            timeInMillis = timestampMillis
        }
    )

    fun refresh() {
        calendar = Calendar.getInstance()
    }

    val dateString: String get() {
        val dateFormat = DateFormat.getDateInstance()
        val timeInMillis = calendar.timeInMillis
        val date = Date(timeInMillis)
        return dateFormat.format(date)
    }

    val fullTimestamp: String get() {
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, hence the +1, so January prints as 01.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)
        val millis = calendar.get(Calendar.MILLISECOND)
        return "%04d.%02d.%02d %02d:%02d:%02d.%03d".format(year, month, day, hour, minute, second, millis)
    }

    val fileNameStamp: String get() {
        // Built from a fresh Calendar for the current moment, independent of the held calendar,
        // with minutes as the finest unit.
        val cal = Calendar.getInstance()
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val month = cal.get(Calendar.MONTH) + 1
        val year = cal.get(Calendar.YEAR)
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)
        return "%d-%02d-%02d_%02d-%02d".format(year, month, day, hour, minute)
    }
}
