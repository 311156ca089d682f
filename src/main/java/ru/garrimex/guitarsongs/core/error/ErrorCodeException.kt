/*
 * Exception that carries an integer error code; message and toString append the optional text and
 * then the cause, e.g. "errorCode=5, extra, cause = boom".
 */
package ru.garrimex.guitarsongs.core.error

// Исключение, хранящее код ошибки
class ErrorCodeException(val errorCode: Int, cause: Exception? = null, message: String? = null) :
    Exception("errorCode=$errorCode"+message?.let{", $it"}.orEmpty(), cause) {
    override val message: String?
        get() = super.message + (cause?.message?.let { ", cause = $it" }?:"")
    override fun toString(): String =
        super.toString() + (cause?.let { ", cause = $it" }?:"")
}
