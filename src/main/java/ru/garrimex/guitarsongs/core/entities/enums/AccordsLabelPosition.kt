/*
 * Maps an integer code to a label position by scanning every value; any code other than 0, 1 or 2
 * yields EHide.
 */
package ru.garrimex.guitarsongs.core.entities.enums

enum class AccordsLabelPosition(val code: Int){
    EHide(0),
    EAboveText(1),
    EBelowText(2);


    companion object{

        fun fromCode(code: Int): AccordsLabelPosition{
            for (variant in values()) {
                if (variant.code == code) {
                    return variant
                }
            }

            return EHide
        }

    }

}
