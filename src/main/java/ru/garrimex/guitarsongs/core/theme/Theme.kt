package ru.garrimex.guitarsongs.core.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import ru.garrimex.guitarsongs.core.entities.enums.AppTheme

private val DarkColors = darkColors(
    primary = AppColors.grayLight,
    primaryVariant = AppColors.blueDark,
    secondary = AppColors.grayMid,
    secondaryVariant = AppColors.grayMid,
    background = AppColors.black,
    surface = AppColors.tealDeep,
    onPrimary = AppColors.indigo,
    onSecondary = AppColors.green,
    onSurface = AppColors.grayDim,
    onBackground = AppColors.paleGray,
    onError = Color(0xFF000000),
    error = Color(0xFFCF6679),
)

private val LightColors = lightColors(
    primary = AppColors.slateGray,
    primaryVariant = AppColors.slateGray,
    secondary = AppColors.deepBlue,
    secondaryVariant = AppColors.deepBlue,
    background = AppColors.white,
    surface = AppColors.paleYellow,
    onPrimary = AppColors.onWhite,
    onSecondary = AppColors.onPrimary,
    onSurface = AppColors.onSecondary,
    onBackground = AppColors.onSurface,
    onError = Color(0xFFFFFFFF),
    error = Color(0xFFB00020),
)

/**
 * Built with lightColors, so Wood reports itself as a light palette just like White and Eink.
 */
private val WoodColors = lightColors(
    primary = AppColors.steel,
    primaryVariant = AppColors.olive,
    secondary = AppColors.grayPale,
    secondaryVariant = AppColors.grayPale,
    background = AppColors.peach,
    surface = AppColors.peachLight,
    onPrimary = AppColors.mauve,
    onSecondary = AppColors.mauveLight,
    onSurface = AppColors.navyDark,
    onBackground = AppColors.navy,
    onError = Color(0xFFFFFFFF),
    error = Color(0xFF790000),
)

private val EinkColors = lightColors(
    primary = AppColors.blackDeep,
    primaryVariant = AppColors.blackDeep,
    secondary = AppColors.gray2,
    secondaryVariant = AppColors.translucentBlack,
    background = AppColors.surfaceWhite,
    surface = AppColors.surfaceLight,
    onPrimary = AppColors.cardWhite,
    onSecondary = AppColors.blackSecondary,
    onSurface = AppColors.blackQuaternary,
    onBackground = AppColors.blackTertiary,
    onError = Color(0xFFFFFFFF),
    error = Color(0xFF000000),
)

@Composable
fun GuitarSongsTheme(theme: AppTheme = AppTheme.Wood, content: @Composable () -> Unit) {
    // Typography and shapes are shared by all themes; only the color set depends on the theme.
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
