/*
 * Keeps the app's palette as static Compose colours, each built once from an ARGB hex literal
 * whose top byte is alpha, and read through static getters. The class is abstract with only static
 * members, so callers never create an instance. Each colour is a long because Compose's Color is
 * an inline value class that Java code sees as its packed long; the long is not the hex literal
 * itself and belongs wherever a Compose Color is expected. Many names share one value, so the hex
 * literal, not the name, tells which colour a getter returns.
 */
package ru.garrimex.guitarsongs.core.theme;

import androidx.compose.ui.graphics.ColorKt;

// Цветовая палитра приложения
public abstract class AppColors {

    /**
     * Returns F3F3F3 at full alpha, a near-white grey; peachLight holds the same value in its own
     * field.
     */
    public static long getPeach() {
        return peach;
    }

    /**
     * Returns brown 71452A, the value sienna also holds.
     */
    public static long getGrayPale() {
        return grayPale;
    }

    /**
     * Returns 704A36, the value of the brown field.
     */
    public static long getSteel() {
        return steel;
    }

    /**
     * Returns 110A06, almost black, the same as darkBrown.
     */
    public static long getOlive() {
        return olive;
    }

    /**
     * Returns dark green-blue 293E3B, which navyDark and darkTeal hold as well.
     */
    public static long getNavy() {
        return navy;
    }

    /**
     * Returns D0CAB6, matching mauveLight and beige.
     */
    public static long getMauve() {
        return mauve;
    }

    public static long getMauveLight() {
        return mauveLight;
    }

    public static long getNavyDark() {
        return navyDark;
    }

    public static long getPeachLight() {
        return peachLight;
    }


    /**
     * Static final fields are set during class initialisation, before any static getter can run,
     * so the getters declared above still see built values; ColorKt.Color runs once per field, not
     * once per call.
     */
    private static final long lightGray = ColorKt.Color(0xFFCCCCCCL);
    private static final long midnightBlue = ColorKt.Color(0xFF000033L);
    private static final long tealLight = ColorKt.Color(0xFF80CBC4L);
    private static final long pureBlack = ColorKt.Color(0xFF000000L);
    private static final long charcoal = ColorKt.Color(0xFF121212L);
    private static final long darkGray = ColorKt.Color(0xFF444444L);
    private static final long brightGreen = ColorKt.Color(0xFF00FF00L);
    private static final long mediumGray = ColorKt.Color(0xFF999999L);
    /**
     * Same 80CBC4 as tealLight, but a separate field, so changing one leaves the other and its
     * getter as they are.
     */
    private static final long tealAccent = ColorKt.Color(0xFF80CBC4L);
    private static final long black = ColorKt.Color(0xFF000000L);
    private static final long silver = ColorKt.Color(0xFFAAAAAAL);
    private static final long gray = ColorKt.Color(0xFF808080L);
    private static final long slateGray = ColorKt.Color(0xFF555555L);
    private static final long red = ColorKt.Color(0xFFFF0000L);
    private static final long deepBlue = ColorKt.Color(0xFF333333L);
    private static final long white = ColorKt.Color(0xFFFFFFFFL);
    private static final long paleYellow = ColorKt.Color(0xFFF5F5F5L);
    private static final long onWhite = ColorKt.Color(0xFFFFFFFFL);
    private static final long onPrimary = ColorKt.Color(0xFFFFFFFFL);
    private static final long onSurface = ColorKt.Color(0xFF000000L);
    private static final long onSecondary = ColorKt.Color(0xFF000000L);
    private static final long blackAccent = ColorKt.Color(0xFF000000L);
    private static final long grayDim = ColorKt.Color(0xFF555555L);
    private static final long grayMuted = ColorKt.Color(0xFF808080L);
    private static final long steel = ColorKt.Color(0xFF704A36L);
    private static final long olive = ColorKt.Color(0xFF110A06L);
    private static final long grayPale = ColorKt.Color(0xFF71452AL);
    private static final long peach = ColorKt.Color(0xFFF3F3F3L);
    private static final long peachLight = ColorKt.Color(0xFFF3F3F3L);
    private static final long mauve = ColorKt.Color(0xFFD0CAB6L);
    private static final long mauveLight = ColorKt.Color(0xFFD0CAB6L);
    private static final long navy = ColorKt.Color(0xFF293E3BL);
    private static final long navyDark = ColorKt.Color(0xFF293E3BL);
    private static final long darkTeal = ColorKt.Color(0xFF293E3BL);
    private static final long sienna = ColorKt.Color(0xFF71452AL);
    private static final long grayNeutral = ColorKt.Color(0xFF808080L);
    private static final long blackDeep = ColorKt.Color(0xFF000000L);
    private static final long gray2 = ColorKt.Color(0xFF777777L);
    /**
     * Alpha byte 0x80 is 128 of 255, so this black is about 50% opaque; scrim holds the same
     * value.
     */
    private static final long translucentBlack = ColorKt.Color(0x80000000L);
    private static final long surfaceWhite = ColorKt.Color(0xFFFFFFFFL);
    private static final long surfaceLight = ColorKt.Color(0xFFFFFFFFL);
    private static final long cardWhite = ColorKt.Color(0xFFFFFFFFL);
    private static final long blackSecondary = ColorKt.Color(0xFF000000L);
    private static final long blackTertiary = ColorKt.Color(0xFF000000L);
    private static final long blackQuaternary = ColorKt.Color(0xFF000000L);
    private static final long blackQuinary = ColorKt.Color(0xFF000000L);
    private static final long blackSenary = ColorKt.Color(0xFF000000L);
    private static final long scrim = ColorKt.Color(0x80000000L);
    private static final long whiteDim = ColorKt.Color(0xFFFFFFFFL);
    private static final long blackMuted = ColorKt.Color(0xFF000000L);
    /**
     * The int literal 0 widens to long 0; with alpha zero the colour is fully transparent.
     */
    private static final long transparent = ColorKt.Color(0x00000000);
    private static final long maroon = ColorKt.Color(0xFF790000L);
    private static final long steelBlue = ColorKt.Color(0xFF365E87L);
    private static final long forestGreen = ColorKt.Color(0xFF086F20L);
    private static final long graphite = ColorKt.Color(0xFF444444L);
    private static final long grayStone = ColorKt.Color(0xFF777777L);
    private static final long anthracite = ColorKt.Color(0xFF333333L);
    private static final long paleGray = ColorKt.Color(0xFFCCCCCCL);
    private static final long grayMid = ColorKt.Color(0xFF666666L);
    private static final long ashGray = ColorKt.Color(0xFF999999L);
    private static final long graySlate = ColorKt.Color(0xFF555555L);
    private static final long offWhite = ColorKt.Color(0xFFEEEEEEL);
    private static final long chocolate = ColorKt.Color(0xFF4E2F1DL);
    private static final long brown = ColorKt.Color(0xFF704A36L);
    private static final long darkBrown = ColorKt.Color(0xFF110A06L);
    private static final long beige = ColorKt.Color(0xFFD0CAB6L);

    public static long getPureBlack() {
        return pureBlack;
    }

    public static long getTealLight() {
        return tealLight;
    }

    public static long getLightGray() {
        return lightGray;
    }

    /**
     * Returns 000033, black with a little blue.
     */
    public static long getMidnightBlue() {
        return midnightBlue;
    }

    public static long getMediumGray() {
        return mediumGray;
    }

    public static long getDarkGray() {
        return darkGray;
    }

    public static long getBrightGreen() {
        return brightGreen;
    }

    public static long getTealAccent() {
        return tealAccent;
    }

    public static long getCharcoal() {
        return charcoal;
    }

    /**
     * surfaceWhite, cardWhite, surfaceLight and white each return opaque white FFFFFF, from
     * separate fields that can be changed one at a time.
     */
    public static long getSurfaceWhite() {
        return surfaceWhite;
    }

    public static long getTranslucentBlack() {
        return translucentBlack;
    }

    /**
     * getBlackDeep, getBlackSecondary, getBlackTertiary, getBlackQuaternary and getPureBlack all
     * return opaque black 000000, each from its own field.
     */
    public static long getBlackDeep() {
        return blackDeep;
    }

    public static long getGray2() {
        return gray2;
    }

    public static long getBlackTertiary() {
        return blackTertiary;
    }

    public static long getCardWhite() {
        return cardWhite;
    }

    public static long getBlackSecondary() {
        return blackSecondary;
    }

    public static long getBlackQuaternary() {
        return blackQuaternary;
    }

    public static long getSurfaceLight() {
        return surfaceLight;
    }

    public static long getWhite() {
        return white;
    }

    /**
     * Returns 333333, a dark grey with equal channels.
     */
    public static long getDeepBlue() {
        return deepBlue;
    }

    public static long getSlateGray() {
        return slateGray;
    }

    /**
     * onSurface and onSecondary return opaque black, while onWhite and onPrimary return opaque
     * white.
     */
    public static long getOnSurface() {
        return onSurface;
    }

    public static long getOnWhite() {
        return onWhite;
    }

    public static long getOnPrimary() {
        return onPrimary;
    }

    public static long getOnSecondary() {
        return onSecondary;
    }

    /**
     * Returns F5F5F5, a light grey with equal channels.
     */
    public static long getPaleYellow() {
        return paleYellow;
    }

}
