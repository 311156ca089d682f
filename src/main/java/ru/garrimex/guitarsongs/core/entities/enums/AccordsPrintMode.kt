/*
 * Maps an integer code to a print mode by scanning every value; any code other than 0, 1 or 2
 * yields EFirstOnly.
 */
package ru.garrimex.guitarsongs.core.entities.enums

enum class AccordsPrintMode(val code: Int){
    EFirstOnly(0),
    EAll(1),
    EAllSeparated(2);


    companion object{

        fun fromCode(code: Int): AccordsPrintMode{
            for (variant in values()) {
                if (variant.code == code) {
                    return variant
                }
            }

            return EFirstOnly
        }

    }

}
