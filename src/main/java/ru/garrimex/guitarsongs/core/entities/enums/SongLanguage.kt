/*
 * Maps an integer code to a song language by scanning every value. Codes 0 to 9 each match, with 5
 * to 8 held by Reserved constants; anything else returns EUnknown (code 0).
 */
package ru.garrimex.guitarsongs.core.entities.enums

enum class SongLanguage(val code: Int){
    EUnknown(0),
    EGerman(1),
    EDefault(2),
    ESpanish(3),
    EPolish(4),
    Reserved5(5),
    Reserved6(6),
    Reserved7(7),
    Reserved8(8),
    EPro(9);


    companion object{

        fun fromCode(code: Int): SongLanguage{
            for (variant in values()) {
                if (variant.code == code) {
                    return variant
                }
            }

            return EUnknown
        }

    }

}
