/*
 * Models one song: its text, metadata, flags and a SongEditData held in sed. For system songs,
 * duration changes go through sed: updateDuration writes sed.duration, and effectiveDuration reads
 * it back when sed.hasDuration, so the song's own duration stays as loaded. The guid is private
 * and set through setGuid, which also copies it into sed. The copy constructor clones each field
 * into a fresh SongEditData, and equals, hashCode and toString cover all sixteen properties, sed
 * included.
 */
package ru.garrimex.guitarsongs.core.entities

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage

data class Song(
    private var _guid: Guid? = null,
    override var name: String = "",
    var text: String = "",
    var comments: String = "",
    var notation: SongLanguage = SongLanguage.EUnknown,
    var delay: Int = 12,
    var duration: Int = 130,
    var rating: Int = 0,
    var qualityMarker: Int = 0,
    var sender: String = "", // Идентификатор отправителя
    override var isSystem: Boolean = false,
    var isAbusive: Boolean = false,
    var isHidden: Boolean = false,
    var modified: Long = 0,
    var refGuid: Guid? = null,
    var sed: SongEditData = SongEditData()
) : BookmarkableItem {
    /**
     * Starts from the primary constructor's defaults, then overwrites each property from proto.
     */
    constructor(proto: Song) : this() {
        setGuid(proto.guid)
        name = proto.name
        text = proto.text
        comments = proto.comments
        notation = proto.notation
        delay = proto.delay
        duration = proto.duration
        sender = proto.sender
        rating = proto.rating
        qualityMarker = proto.qualityMarker
        isSystem = proto.isSystem
        isAbusive = proto.isAbusive
        isHidden = proto.isHidden
        modified = proto.modified
        refGuid = proto.refGuid
        // Replaces sed with a new object built from proto.sed, so the copy and proto never share
        // one sed; the default sed that setGuid wrote into above is dropped here.
        sed = SongEditData(proto.sed)
    }

    // region tools
    val guid: Guid?
        get() = _guid

    /**
     * Example: a system song with duration 130 whose sed has a duration of 150 gives 150; without
     * one in sed, or for a non-system song, it gives 130.
     */
    val effectiveDuration: Int
        get() = if (isSystem) {
            if (sed.hasDuration) sed.duration else duration
        } else duration

    var modifiedTime: Long
        get() = modified
        set(value) {
            modified = value
        }
    //endregion

    // region shared
    fun hasNoComments() = comments.trim().isEmpty()

    // Keeps the edit data's guid in step with the song's guid
    fun setGuid(value: Guid?) {
        _guid = value
        sed.guid = value
    }

    /**
     * Counterpart of effectiveDuration: a system song keeps its duration and records the new value
     * in sed, while other songs overwrite duration directly.
     */
    fun updateDuration(newDuration: Int) {
        if (isSystem)
            sed.duration = newDuration
        else
            duration = newDuration
    }
    //endregion

    // region equality and other services
    override fun equals(other: Any?): Boolean {
        // Checks the same properties hashCode combines, so equal songs always hash alike.
        if (this === other) return true
        if (other !is Song) return false

        if (guid != other.guid) return false
        if (name != other.name) return false
        if (text != other.text) return false
        if (comments != other.comments) return false
        if (notation != other.notation) return false
        if (delay != other.delay) return false
        if (duration != other.duration) return false
        if (rating != other.rating) return false
        if (qualityMarker != other.qualityMarker) return false
        if (sender != other.sender) return false
        if (isSystem != other.isSystem) return false
        if (isAbusive != other.isAbusive) return false
        if (isHidden != other.isHidden) return false
        if (modified != other.modified) return false
        if (refGuid != other.refGuid) return false
        if (sed != other.sed) return false

        return true
    }

    override fun hashCode(): Int {
        // A null guid or refGuid counts as 0; each field is folded in as 31 * result plus its
        // hash, with Int fields added as they are.
        var _result: Int = guid?.hashCode() ?: 0
        _result = 31 * _result + name.hashCode()
        _result = 31 * _result + text.hashCode()
        _result = 31 * _result + comments.hashCode()
        _result = 31 * _result + notation.hashCode()
        _result = 31 * _result + delay
        _result = 31 * _result + duration
        _result = 31 * _result + rating
        _result = 31 * _result + qualityMarker
        _result = 31 * _result + sender.hashCode()
        _result = 31 * _result + isSystem.hashCode()
        _result = 31 * _result + isAbusive.hashCode()
        _result = 31 * _result + isHidden.hashCode()
        _result = 31 * _result + modified.hashCode()
        _result = 31 * _result + (refGuid?.hashCode() ?: 0)
        _result = 31 * _result + sed.hashCode()
        return _result
    }

    /**
     * Labels the output GsSong and prints the guid under the name _guid.
     */
    override fun toString() =
        "GsSong(_guid=$guid, name=$name, text=$text, comments=$comments, notation=$notation, delay=$delay, duration=$duration, rating=$rating, qualityMarker=$qualityMarker, sender=$sender, isSystem=$isSystem, isAbusive=$isAbusive, isHidden=$isHidden, modified=$modified, refGuid=$refGuid, sed=$sed)"
    //endregion
}
