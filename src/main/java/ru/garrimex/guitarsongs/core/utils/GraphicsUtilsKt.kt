/*
 * Wraps a BitmapWrapper's bitmap as a Compose ImageBitmap for drawing in Compose UI.
 */
package ru.garrimex.guitarsongs.core.utils

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import ru.garrimex.guitarsongs.core.graphics.BitmapWrapper

fun BitmapWrapper.toImageBitmap(): ImageBitmap = bitmap.asImageBitmap()
