package ru.garrimex.guitarsongs.core.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * The Kotlin form of AppTypography.java, which javac can't build (it calls Compose's synthetic
 * default-argument constructors): the same styles, h1 to h4 left at their defaults.
 */
object AppTypography {

    private fun style(size: Int, weight: FontWeight, spacing: TextUnit, lineHeight: Int) = TextStyle(
        fontSize = size.sp,
        fontWeight = weight,
        fontFamily = FontFamily.Default,
        letterSpacing = spacing,
        lineHeight = lineHeight.sp,
    )

    val typography = Typography(
        h5 = style(18, FontWeight.Bold, 0.sp, 24),
        h6 = style(16, FontWeight.Bold, 0.15.sp, 22),
        subtitle1 = style(16, FontWeight.Normal, 0.15.sp, 22),
        subtitle2 = style(14, FontWeight.Normal, 0.1.sp, 20),
        body1 = style(16, FontWeight.Normal, 0.5.sp, 24),
        body2 = style(14, FontWeight.Normal, 0.25.sp, 20),
        button = style(14, FontWeight.Medium, 0.8.sp, 16),
        caption = style(14, FontWeight.Normal, 0.4.sp, 16),
        overline = style(12, FontWeight.Normal, 1.sp, 16),
    )
}
