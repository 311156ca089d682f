/*
 * Holds per-song edit values (favourite flag, duration, font size, audio link, own rating,
 * transpose, metronome period and notes) plus a guid and sync time. Each numeric field uses a
 * negative value for unset, 0 for explicitly cleared and a positive value for real data. The
 * strings use empty for unset and "0" for cleared. The has* properties are true only for real
 * data, and isDefault and mergeFrom are built on them.
 */
package ru.garrimex.guitarsongs.core.entities

import ru.garrimex.guitarsongs.core.Guid

class SongEditData(
    var guid: Guid? = null,
    var isFav: Boolean = false,
    var duration: Int = -1,
    var fontSize: Int = -1,
    var audioLink: String = "",
    var myRating: Int = -1,
    var transposeNum: Int = -1,
    var metronomePeriod: Int = -1,
    var notes: String = "",
    var syncTime: Long = 0
) {

    /**
     * Copies every field, including guid and syncTime.
     */
    constructor(sed: SongEditData) : this() {
        guid = sed.guid
        isFav = sed.isFav
        duration = sed.duration
        fontSize = sed.fontSize
        audioLink = sed.audioLink
        myRating = sed.myRating
        transposeNum = sed.transposeNum
        metronomePeriod = sed.metronomePeriod
        notes = sed.notes
        syncTime = sed.syncTime
    }

    fun copy(
        guid: Guid? = this.guid,
        isFav: Boolean = this.isFav,
        duration: Int = this.duration,
        fontSize: Int = this.fontSize,
        audioLink: String = this.audioLink,
        myRating: Int = this.myRating,
        transposeNum: Int = this.transposeNum,
        metronomePeriod: Int = this.metronomePeriod,
        notes: String = this.notes,
        syncTime: Long = this.syncTime
    ) = SongEditData(guid, isFav, duration, fontSize, audioLink, myRating, transposeNum, metronomePeriod, notes, syncTime)

    val isMyRatingUnset get() = myRating < 0

    /**
     * True only for a positive rating; -1 (unset) and 0 (cleared) both give false.
     */
    val hasMyRating get() = !isMyRatingUnset && !myRating.equals(0)

    val isNotesEmpty get() = notes.isEmpty()

    val hasNotes get() = !isNotesEmpty && !notes.equals("0")

    /**
     * Ignores guid and syncTime and treats cleared fields as default, so an instance with duration
     * 0 and notes "0" still counts as default.
     */
    val isDefault: Boolean get() {
        return !isFav && !hasDuration && !hasFontSize && !hasAudioLink &&
                !hasMyRating && !hasTransposeNum && !hasMetronomePeriod && !hasNotes
    }

    val isTransposeNumUnset get() = transposeNum < 0

    val hasTransposeNum get() = !isTransposeNumUnset && !transposeNum.equals(0)

    /**
     * isFav is always taken from sed, but every other field is taken only when sed holds real
     * data. A cleared or unset value in sed never overwrites: for example, a target duration of
     * 180 stays 180 when sed has duration 0. guid and syncTime are not touched.
     */
    fun mergeFrom(sed: SongEditData) {
        isFav = sed.isFav
        if (sed.hasDuration)
            duration = sed.duration
        if (sed.hasFontSize)
            fontSize = sed.fontSize
        if (sed.hasAudioLink)
            audioLink = sed.audioLink
        if (sed.hasMyRating)
            myRating = sed.myRating
        if (sed.hasTransposeNum)
            transposeNum = sed.transposeNum
        if (sed.hasMetronomePeriod)
            metronomePeriod = sed.metronomePeriod
        if (sed.hasNotes)
            notes = sed.notes
    }

    /**
     * The clear* methods write the cleared marker (0 or "0") rather than the unset one. The field
     * then reads as neither set nor unset: has* is false, and is*Unset or is*Empty is false too.
     */
    fun clearAudioLink() { audioLink = "0"}

    fun clearDuration() { duration = 0 }

    fun clearFontSize() { fontSize = 0 }

    fun clearMyRating() { myRating = 0 }

    fun clearNotes() { notes = "0" }

    fun clearTransposeNum() { transposeNum = 0 }

    val isAudioLinkEmpty get() = audioLink.isEmpty()

    val hasAudioLink get() = !isAudioLinkEmpty && !audioLink.equals("0")

    val isDurationUnset get() = duration < 0

    val hasDuration get() = !isDurationUnset && !duration.equals(0)

    val isFontSizeUnset get() = fontSize < 0

    val hasFontSize get() = !isFontSizeUnset && !fontSize.equals(0)

    val isMetronomePeriodUnset get() = metronomePeriod < 0

    val hasMetronomePeriod get() = !isMetronomePeriodUnset && !metronomePeriod.equals(0)

    /**
     * Compares all ten fields, so a cleared value and an unset value (0 versus -1) make two
     * otherwise equal instances differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SongEditData

        if (guid != other.guid) return false
        if (isFav != other.isFav) return false
        if (duration != other.duration) return false
        if (fontSize != other.fontSize) return false
        if (audioLink != other.audioLink) return false
        if (myRating != other.myRating) return false
        if (transposeNum != other.transposeNum) return false
        if (metronomePeriod != other.metronomePeriod) return false
        if (notes != other.notes) return false
        if (syncTime != other.syncTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = guid?.hashCode() ?: 0
        result = 31 * result + isFav.hashCode()
        result = 31 * result + duration
        result = 31 * result + fontSize
        result = 31 * result + audioLink.hashCode()
        result = 31 * result + myRating
        result = 31 * result + transposeNum
        result = 31 * result + metronomePeriod
        result = 31 * result + notes.hashCode()
        result = 31 * result + syncTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "GsSed(guid=$guid, isFav=$isFav, duration=$duration, fontSize=$fontSize, audioLink=$audioLink, myRating=$myRating, transposeNum=$transposeNum, metronomePeriod=$metronomePeriod, notes=$notes, syncTime=$syncTime)"
    }


}
