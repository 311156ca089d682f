/*
 * Maps an integer code to a pedal action by scanning codes 0 to 12. An unmatched code such as 13
 * returns null rather than a default, so null and ENone (code 0) are different outcomes for
 * callers.
 */
package ru.garrimex.guitarsongs.core.entities.enums

enum class PedalAction(val code: Int){
    ENone(0),
    EScrollUp(1),
    EScrollDown(2),
    EScrollSpeedUp(3),
    EScrollSpeedDown(4),
    EPrevPage(5),
    ENextPage(6),
    EPauseScroll(7),
    ERestartScroll(8),
    EZoomIn(9),
    EZoomOut(10),
    EScrollScreenUp(11),
    EScrollScreenDown(12);


    companion object{

        fun fromCode(code: Int): PedalAction?{
            for (variant in values()) {
                if (variant.code == code) {
                    return variant
                }
            }

            return null
        }

    }

}
