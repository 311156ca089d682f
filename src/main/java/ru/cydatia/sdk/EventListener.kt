package ru.cydatia.sdk

/** Channel and external id attached to the events the SDK sends. */
class EventListener(val channel: String, val extId: String)
