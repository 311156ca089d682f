package ru.garrimex.guitarsongs.core.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

/**
 * The Kotlin form of AppShapes.java, which javac can't build (it calls Compose's name-mangled
 * functions): small and medium round corners by 4dp, large by 8dp.
 */
object AppShapes {
    val shapes = Shapes(RoundedCornerShape(4.dp), RoundedCornerShape(4.dp), RoundedCornerShape(8.dp))
}
