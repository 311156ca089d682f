package ru.garrimex.guitarsongs.core.graphics

// Пустая реализация Painter: ничего не рисует, только хранит размеры
class NullCanvas(override val width:Int, override val height:Int):Painter {
    /**
     * Every draw call is a no-op, so layout code can run against the width and height alone.
     */
    override fun drawRect(bitmap: BitmapWrapper,
                          x:Int, y:Int, drawWidth: Int, drawHeight:Int) {}
    override fun drawTextLine(bitmap:BitmapWrapper, matrix: RectMatrix, paint:TextPaint2?) {}
    override fun drawPath(rect: FloatRect, radius: Float, radius2: Float, paint: TextPaint2) {}
    override fun drawString(text: String, x: Float, y: Float, paint: TextPaint2) {}
}
