/*
 * Maps each app theme to a Material colour palette and wraps content in MaterialTheme with the
 * app's typography and shapes. The four palettes are top-level values built once from AppColors
 * through color(), and every call shares them. Three are made with lightColors and one with
 * darkColors, which decides MaterialTheme.colors.isLight for the chosen theme.
 */
package ru.garrimex.guitarsongs.core.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import ru.garrimex.guitarsongs.core.entities.enums.AppTheme

/**
 * AppColors holds Compose colours in their packed form (a long), as Java sees them.
 */
private fun color(packed: Long) = Color(packed.toULong())

/**
 * Only palette built with darkColors, so isLight is false just for the Black theme; secondary and
 * secondaryVariant share one colour, and the error pair is given as literal values rather than
 * read from AppColors.
 */
private val DarkColors = darkColors(
    primary = color(AppColors.getLightGray()),
    primaryVariant = color(AppColors.getMidnightBlue()),
    secondary = color(AppColors.getTealLight()),
    secondaryVariant = color(AppColors.getTealLight()),
    background = color(AppColors.getPureBlack()),
    surface = color(AppColors.getCharcoal()),
    onPrimary = color(AppColors.getDarkGray()),
    onSecondary = color(AppColors.getBrightGreen()),
    onSurface = color(AppColors.getMediumGray()),
    onBackground = color(AppColors.getTealAccent()),
    onError = Color(0xFF000000),
    error = Color(0xFFCF6679),
)

/**
 * Palette for the White theme; primary matches its variant and secondary matches its variant.
 */
private val LightColors = lightColors(
    primary = color(AppColors.getSlateGray()),
    primaryVariant = color(AppColors.getSlateGray()),
    secondary = color(AppColors.getDeepBlue()),
    secondaryVariant = color(AppColors.getDeepBlue()),
    background = color(AppColors.getWhite()),
    surface = color(AppColors.getPaleYellow()),
    onPrimary = color(AppColors.getOnWhite()),
    onSecondary = color(AppColors.getOnPrimary()),
    onSurface = color(AppColors.getOnSecondary()),
    onBackground = color(AppColors.getOnSurface()),
    onError = Color(0xFFFFFFFF),
    error = Color(0xFFB00020),
)

/**
 * Wood palette, also used for any theme that has no branch of its own in GuitarSongsTheme.
 */
private val WoodColors = lightColors(
    primary = color(AppColors.getSteel()),
    primaryVariant = color(AppColors.getOlive()),
    secondary = color(AppColors.getGrayPale()),
    secondaryVariant = color(AppColors.getGrayPale()),
    background = color(AppColors.getPeach()),
    surface = color(AppColors.getPeachLight()),
    onPrimary = color(AppColors.getMauve()),
    onSecondary = color(AppColors.getMauveLight()),
    onSurface = color(AppColors.getNavyDark()),
    onBackground = color(AppColors.getNavy()),
    onError = Color(0xFFFFFFFF),
    error = Color(0xFF790000),
)

/**
 * Eink palette, still built with lightColors; it is the only palette whose secondaryVariant
 * differs from secondary.
 */
private val EinkColors = lightColors(
    primary = color(AppColors.getBlackDeep()),
    primaryVariant = color(AppColors.getBlackDeep()),
    secondary = color(AppColors.getGray2()),
    secondaryVariant = color(AppColors.getTranslucentBlack()),
    background = color(AppColors.getSurfaceWhite()),
    surface = color(AppColors.getSurfaceLight()),
    onPrimary = color(AppColors.getCardWhite()),
    onSecondary = color(AppColors.getBlackSecondary()),
    onSurface = color(AppColors.getBlackQuaternary()),
    onBackground = color(AppColors.getBlackTertiary()),
    onError = Color(0xFFFFFFFF),
    error = Color(0xFF000000),
)

/**
 * theme defaults to Wood, so a caller that passes only content gets WoodColors.
 */
@Composable
fun GuitarSongsTheme(theme: AppTheme = AppTheme.Wood, content: @Composable () -> Unit) {
    // Black, White and Eink have their own palettes; Wood and any other enum value fall to the
    // else branch and get WoodColors.
    MaterialTheme(
        colors = when (theme) {
            AppTheme.Black -> DarkColors
            AppTheme.White -> LightColors
            AppTheme.Eink -> EinkColors
            else -> WoodColors
        },
        typography = AppTypography.typography,
        shapes = AppShapes.shapes,
        content = content
    )
}
