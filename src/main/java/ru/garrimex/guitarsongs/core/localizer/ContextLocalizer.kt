/*
 * Supplies localized UI strings by reading Android string resources through the inherited
 * resources and filling their format placeholders with the given arguments. Most members are a
 * single getString call with one argument. shareText and nameLabel first read the innerText
 * resource and nest it inside another string. getFileUrl decodes its path before inserting it, and
 * formatSize builds the number text itself, looking up only the unit name.
 */
package ru.garrimex.guitarsongs.core.localizer

import android.content.Context
import java.net.URLDecoder
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.entities.enums.PedalAction
import ru.garrimex.guitarsongs.core.utils.ByteUnit
import ru.garrimex.guitarsongs.core.utils.keyActionLabel

class ContextLocalizer(context: Context) : BaseLocalizer(context) {

    /**
     * Reads innerText first and passes it as the single format argument of shareText, so that
     * string appears inside the share message.
     */
    override val shareText: String
        get() {
            val inner = resources.getString(ResourceIds.innerText)
            val text = resources.getString(ResourceIds.shareText, inner)
            return text
        }
    override fun getContinueLabel(continueButton: String): String {
        return resources.getString(ResourceIds.continueLabel, continueButton)
    }

    override fun getFileLabel(filename: String): String {
        return resources.getString(ResourceIds.fileLabel, filename)
    }

    override fun getCountText(count: Int): String {
        return resources.getString(ResourceIds.countText, count)
    }

    override fun getDurationText(duration: Int): String {
        return resources.getString(ResourceIds.durationText, duration)
    }

    override fun getSizeText(size: Int): String {
        return resources.getString(ResourceIds.sizeText, size)
    }

    override val nameLabel: String
        get() {
            val inner = resources.getString(ResourceIds.innerText)
            val text = resources.getString(ResourceIds.nameLabel, inner)
            return text
        }

    override fun getItemCount(count: Int): String {
        return resources.getString(ResourceIds.itemCount, count)
    }

    override fun getFileUrl(filepath: String): String {
        // Decodes percent escapes and '+' as UTF-8 before insertion, so "a%20b+c" shows as "a b
        // c"; a malformed escape such as a lone "%" throws IllegalArgumentException.
        return resources.getString(ResourceIds.fileUrl, URLDecoder.decode(filepath, "UTF-8"))

    }

    override fun formatSize(value: Float, unit: ByteUnit): String {
        // Bytes show no decimals and larger units show two: 512f with B gives "512 " plus the B
        // label, while 1.5f with MB gives "1.50 " plus the MB label.
        val pattern = if (unit == ByteUnit.B) "%.0f %s" else "%.2f %s"
        // This when has no else branch, so adding a value to ByteUnit stops compilation until the
        // new value is mapped here.
        val unitLabel = when (unit) {
            ByteUnit.B -> ResourceIds.unitB
            ByteUnit.KB -> ResourceIds.unitKB
            ByteUnit.MB -> ResourceIds.unitMB
            ByteUnit.GB -> ResourceIds.unitGB
        }
        // String.format uses the default locale, so the decimal separator follows it, for example
        // a comma under a Russian locale.
        val formatted  = String.format(pattern, value, resources.getString(unitLabel))
        return formatted
    }
    override fun getCountLabel(count: Int): String {
        return resources.getString(ResourceIds.countLabel, count)
    }

    override fun getPriceText(price: String): String {
        return resources.getString(ResourceIds.priceText, price)

    }

    override fun getLanguageName(lang: String): String {
        return resources.getString(ResourceIds.languageName, lang)
    }

    override fun getKeyActionLabel(keyAction: PedalAction): String {
        val label = keyActionLabel(keyAction)
        return resources.getString(ResourceIds.keyActionLabel, label)

    }

    override fun getLinkText(freeLink: String, proLink: String): String {
        return resources.getString(ResourceIds.linkText, freeLink, proLink)

    }

    override fun getTrackCount(count: Int): String {
        return resources.getString(ResourceIds.trackCount, count)
    }

    override fun getPlaylistLabel(playlist: String): String {
        return resources.getString(ResourceIds.playlistLabel, playlist)

    }

    override fun getTextLabel(text: String): String {
        return resources.getString(ResourceIds.textLabel, text)

    }

    override fun getErrorText(code: Int): String {
        return resources.getString(ResourceIds.errorText, code)
    }


}
