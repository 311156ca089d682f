package ru.garrimex.guitarsongs.core.utils

import ru.garrimex.guitarsongs.core.entities.enums.AccordsLabelPosition
import ru.garrimex.guitarsongs.core.entities.enums.AccordsPrintMode
import ru.garrimex.guitarsongs.core.entities.enums.AppTheme
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.entities.enums.PedalAction
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.error.ErrorCodeException

fun Localizer.designLabel(design: AppTheme): String {
    return when (design) {
        AppTheme.Wood -> designWood()
        AppTheme.Black -> designBlack()
        AppTheme.White -> designWhite()
        AppTheme.Eink -> designEink()
        else -> TODO("Unknown design $design")
    }
}

fun Localizer.textPlacementLabel(value: AccordsLabelPosition): String {
    return when(value) {
        AccordsLabelPosition.EHide -> accordsHide()
        AccordsLabelPosition.EAboveText -> accordsAboveText()
        AccordsLabelPosition.EBelowText -> accordsBelowText()
    }
}

fun Localizer.chordModeLabel(value: AccordsPrintMode): String {
    return when(value) {
        AccordsPrintMode.EFirstOnly -> accordsFirstOnly()
        AccordsPrintMode.EAll -> accordsAll()
        AccordsPrintMode.EAllSeparated -> accordsAllSeparated()
    }
}

/**
 * Codes 25, 20, 40 and both 3 and 6 get fixed texts; any other value, such as 999, goes to the
 * short or full message built from the number.
 */
fun Localizer.fretLabel(fret: Int, shortLabel: Boolean): String {
    return when(fret) {
        25 -> errorMessageForCode25()
        20 -> errorMessageForCode20()
        3, 6 -> errorMessageForCode3Or6()
        40 -> errorMessageForCode40()
        else -> if (shortLabel) shortErrorMessage(fret) else fullErrorMessage(fret)
    }
}

fun Localizer.errorMessage(error: Exception, shortLabel: Boolean): String? {
    // Exceptions without an error code are treated as code 999, so they reach the generic message
    // in fretLabel.
    val errorCode = if (error is ErrorCodeException) error.errorCode else 999
    return when(errorCode) {
        // Code 1 produces no message at all, so callers get null.
        1 -> return null
        else -> fretLabel(fret = errorCode, shortLabel = shortLabel)
    }
}

fun Localizer.formatFileSize(bytes: Long): String {
    val units = arrayOf(ByteUnit.B, ByteUnit.KB, ByteUnit.MB, ByteUnit.GB)
    var size = bytes.toFloat()
    var index = 0
    // The loop compares against 1000 but divides by 1024 and stops at GB, e.g. 1500 bytes gives
    // about 1.46 KB, and 5,000,000 bytes passes 4882.8 KB on the way to about 4.77 MB.
    while (size > 1000 && index < units.size - 1) {
        size /= 1024
        index++
    }

    return formatSize(size, units[index])
}

fun Localizer.instrumentLabel(instrument: InstrumentType): String {
    return when(instrument) {
        InstrumentType.EAcousticGuitar -> instrumentAcousticGuitar()
        InstrumentType.ERussianGuitarNikitin -> instrumentRussianGuitarNikitin()
        InstrumentType.EGuitalele -> instrumentGuitalele()
        InstrumentType.EUkulele -> instrumentUkulele()
        InstrumentType.EBalalaikaEEA -> instrumentBalalaikaEEA()
        InstrumentType.EBalalaikaCEG -> instrumentBalalaikaCEG()
        InstrumentType.EBalalaikaDFdA -> instrumentBalalaikaDFdA()
        else -> TODO("Unknown instrument $instrument")
    }
}

fun Localizer.keyActionLabel(keyAction: PedalAction) : String {
    return when( keyAction ) {
        PedalAction.EScrollScreenUp -> actionScrollScreenUp()
        PedalAction.EScrollScreenDown -> actionScrollScreenDown()
        PedalAction.EScrollUp -> actionScrollUp()
        PedalAction.EScrollDown -> actionScrollDown()
        PedalAction.EScrollSpeedUp -> actionScrollSpeedUp()
        PedalAction.EScrollSpeedDown -> actionScrollSpeedDown()
        PedalAction.EPrevPage -> actionPrevPage()
        PedalAction.ENextPage -> actionNextPage()
        PedalAction.EPauseScroll -> actionPauseScroll()
        PedalAction.ERestartScroll -> actionRestartScroll()
        PedalAction.EZoomIn -> actionZoomIn()
        PedalAction.EZoomOut -> actionZoomOut()
        // ENone has no label and maps to an empty string.
        PedalAction.ENone -> ""
    }
}

fun Localizer.notationLabel(notation: SongLanguage): String {
    return when( notation ) {
        SongLanguage.EUnknown -> notationUnknown()
        SongLanguage.EDefault -> notationDefault()
        SongLanguage.EGerman -> notationGerman()
        SongLanguage.ESpanish -> notationSpanish()
        SongLanguage.EPolish -> notationPolish()
        SongLanguage.EPro -> notationPro()
        else -> TODO("Unknown notation $notation")
    }
}
