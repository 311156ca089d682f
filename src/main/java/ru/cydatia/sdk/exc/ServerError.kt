package ru.cydatia.sdk.exc

/** A request to the server failed; [statusCode] is 0 when no HTTP status was received. */
class ServerError(message: String, cause: Throwable? = null, val statusCode: Int = 0) : Exception(message, cause) {
    constructor(message: String, statusCode: Int) : this(message, null, statusCode)
}
