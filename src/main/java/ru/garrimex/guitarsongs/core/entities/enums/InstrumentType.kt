/*
 * Maps an integer code to an instrument by scanning all ten constants. Codes 1 to 10 each match,
 * so any other code, such as 0, returns EAcousticGuitar, the code-1 entry.
 */
package ru.garrimex.guitarsongs.core.entities.enums

enum class InstrumentType(val code: Int){
    EAcousticGuitar(1),
    EUkulele(2),
    EBalalaikaEEA(3),
    EBalalaikaCEG(4),
    EBalalaikaDFdA(5),
    EGuitalele(6),
    ERussianGuitarNikitin(7),
    EUnknownInstrument8(8),
    EUnknownInstrument9(9),
    EUnknownInstrument10(10);


    companion object{

        fun fromCode(code: Int): InstrumentType{
            for (variant in values()) {
                if (variant.code == code) {
                    return variant
                }
            }

            return EAcousticGuitar
        }

    }

}
