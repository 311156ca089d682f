/*
 * Maps an integer code to a theme by scanning every value; codes 1 to 9 each match a constant,
 * while 0, 10 or any other value returns Wood.
 */
package ru.garrimex.guitarsongs.core.entities.enums

enum class AppTheme(val code: Int){
    Wood(1),
    Black(2),
    White(3),
    Eink(4),
    Reserved5(5),
    Reserved6(6),
    Reserved7(7),
    Reserved8(8),
    Reserved9(9);


    companion object{

        fun fromCode(code: Int): AppTheme{
            for (variant in values()) {
                if (variant.code == code) {
                    return variant
                }
            }

            return Wood
        }

    }

}
