/*
 * Builds one Material Typography at class load and returns that same instance from
 * getTypography(). Every TextStyle argument is written out by position, so a value lands in the
 * intended property only while the argument order matches TextStyle's constructor. Nine styles are
 * set, h5 through overline, all in the default font family, with sizes from 18sp down to 12sp and
 * line heights from 24sp down to 16sp. The five leading nulls occupy the font-family and h1 to h4
 * slots, which precede h5 in Typography's parameter list.
 */
package ru.garrimex.guitarsongs.core.theme;

import androidx.compose.material.Typography;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

// Типографика
public abstract class AppTypography {

    // Последние два аргумента конструкторов - маска аргументов по умолчанию и маркер
    private static final Typography typography = new Typography(
            null,
            null,
            null,
            null,
            null,
            // H5
            new TextStyle(
                    0L,                             // color
                    TextUnitKt.getSp(18),            // fontSize
                    FontWeight.Companion.getBold(),        // fontWeight
                    null,                           // fontStyle
                    null,                           // fontSynthesis
                    FontFamily.Companion.getDefault(),                           // fontFamily
                    null,                           // fontFeatureSettings
                    TextUnitKt.getSp(0),             // letterSpacing
                    null,                           // baselineShift
                    null,                           // textGeometricTransform
                    null,                           // localeList
                    0L,                             // background
                    null,                           // textDecoration
                    null,                           // shadow
                    null,                           // drawStyle
                    0,                              // textAlign
                    0,                              // textDirection
                    TextUnitKt.getSp(24),            // lineHeight
                    null,                           // textIndent
                    null,                           // platformStyle
                    null,                           // lineHeightStyle
                    0,                              // lineBreak
                    0,                              // hyphens
                    null,                           // textMotion
                    16645977,
                    null
            ),

            // H6
            new TextStyle(
                    0L,
                    TextUnitKt.getSp(16),
                    FontWeight.Companion.getBold(),
                    null,
                    null,
                    FontFamily.Companion.getDefault(),
                    null,
                    TextUnitKt.getSp(0.15),
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    TextUnitKt.getSp(22),
                    null,
                    null,
                    null,
                    0,
                    0,
                    null,
                    16645977,
                    null
            ),

            // Subtitle1
            new TextStyle(
                    0L,
                    TextUnitKt.getSp(16),
                    FontWeight.Companion.getNormal(),
                    null,
                    null,
                    FontFamily.Companion.getDefault(),
                    null,
                    TextUnitKt.getSp(0.15),
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    TextUnitKt.getSp(22),
                    null,
                    null,
                    null,
                    0,
                    0,
                    null,
                    16645977,
                    null
            ),

            // Subtitle2
            new TextStyle(
                    0L,
                    TextUnitKt.getSp(14),
                    FontWeight.Companion.getNormal(),
                    null,
                    null,
                    FontFamily.Companion.getDefault(),
                    null,
                    TextUnitKt.getSp(0.1),
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    TextUnitKt.getSp(20),
                    null,
                    null,
                    null,
                    0,
                    0,
                    null,
                    16645977,
                    null
            ),

            // Body1
            new TextStyle(
                    0L,
                    TextUnitKt.getSp(16),
                    FontWeight.Companion.getNormal(),
                    null,
                    null,
                    FontFamily.Companion.getDefault(),
                    null,
                    TextUnitKt.getSp(0.5),
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    TextUnitKt.getSp(24),
                    null,
                    null,
                    null,
                    0,
                    0,
                    null,
                    16645977,
                    null
            ),

            // Body2
            new TextStyle(
                    0L,
                    TextUnitKt.getSp(14),
                    FontWeight.Companion.getNormal(),
                    null,
                    null,
                    FontFamily.Companion.getDefault(),
                    null,
                    TextUnitKt.getSp(0.25),
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    TextUnitKt.getSp(20),
                    null,
                    null,
                    null,
                    0,
                    0,
                    null,
                    16645977,
                    null
            ),

            // Button
            new TextStyle(
                    0L,
                    TextUnitKt.getSp(14),
                    FontWeight.Companion.getMedium(),
                    null,
                    null,
                    FontFamily.Companion.getDefault(),
                    null,
                    TextUnitKt.getSp(0.8),
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    TextUnitKt.getSp(16),
                    null,
                    null,
                    null,
                    0,
                    0,
                    null,
                    16645977,
                    null
            ),

            // Caption
            new TextStyle(
                    0L,
                    TextUnitKt.getSp(14),
                    FontWeight.Companion.getNormal(),
                    null,
                    null,
                    FontFamily.Companion.getDefault(),
                    null,
                    TextUnitKt.getSp(0.4),
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    TextUnitKt.getSp(16),
                    null,
                    null,
                    null,
                    0,
                    0,
                    null,
                    16645977,
                    null
            ),

            // Overline
            new TextStyle(
                    0L,
                    TextUnitKt.getSp(12),
                    FontWeight.Companion.getNormal(),
                    null,
                    null,
                    FontFamily.Companion.getDefault(),
                    null,
                    TextUnitKt.getSp(1),
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    TextUnitKt.getSp(16),
                    null,
                    null,
                    null,
                    0,
                    0,
                    null,
                    16645977,
                    null
            ),
            31,
            null
    );

    /**
     * Each TextStyle ends with the same mask 16645977 and Typography with 31; for an argument
     * whose bit is set in such a mask the constructor substitutes its own default, so editing a
     * value here can have no visible effect unless the mask changes with it. Weights are bold for
     * h5 and h6, medium for button and normal for the other six. Letter spacing ranges from 0sp on
     * h5 to 1sp on overline, with button at 0.8sp; caption has body2's 14sp size but a 16sp line
     * height instead of 20sp.
     */
    public static Typography getTypography() {
        // Hands back the shared instance rather than a new one; Typography and TextStyle are
        // immutable Compose types, so a screen wanting different text styles should derive them
        // with Typography.copy() or TextStyle.copy() instead of expecting to change this object.
        return typography;
    }
}
