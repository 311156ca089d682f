package ru.cydatia.sdk.exc

/** The SDK cannot be set up as asked. */
open class CybertonicaInitializationException(message: String) : RuntimeException(message)
