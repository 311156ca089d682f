/*
 * Builds one Material Shapes at class load, small and medium with 4dp rounded corners and large
 * with 8dp, and returns that same instance from getShapes().
 */
package ru.garrimex.guitarsongs.core.theme;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material.Shapes;
import androidx.compose.ui.unit.Dp;

public abstract class AppShapes {

    // Разные размеры скругления углов
    private static final Shapes shapes = new Shapes(
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(4)),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(4)),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(8))
    );

    public static Shapes getShapes() {
        return shapes;
    }
}
