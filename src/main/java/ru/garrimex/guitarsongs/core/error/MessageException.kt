/*
 * Exception with only a message, built as a WrappedException without cause.
 */
package ru.garrimex.guitarsongs.core.error

class MessageException(message:String):WrappedException(message)
