package ru.garrimex.io

import java.io.InputStreamReader

/**
 * Reads the bytes of a ResponseStream as UTF-8 text.
 */
class ResponseStreamReader(stream: ResponseStream) : InputStreamReader(stream.inputStream, Charsets.UTF_8)
