/*
 * Calls through it change no state; width and height come only from the constructor.
 */
package ru.garrimex.guitarsongs.core.graphics

// Пустая реализация Painter: ничего не рисует, только хранит размеры
class NullCanvas(private val width:Int, private val height:Int):Painter {
    override fun getWidth():Int = width
    override fun getHeight():Int = height
    override fun drawRect(bitmap: BitmapWrapper,
                          x:Int, y:Int, drawWidth: Int, drawHeight:Int) {}
    override fun drawTextLine(bitmap:BitmapWrapper, matrix: RectMatrix, paint:TextPaint2?) {}
    override fun drawPath(rect: FloatRect, radius: Float, radius2: Float, paint: TextPaint2) {}
    override fun drawString(text: String, x: Float, y: Float, paint: TextPaint2) {}
}
