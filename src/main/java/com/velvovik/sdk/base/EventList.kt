package com.velvovik.sdk.base

/**
 * Singly linked list of event callbacks; a node's successor is read before its callback runs, so
 * callbacks may remove themselves.
 */
class EventList {
    class Node(private val value: Any, @JvmField var next: Node?) {
        fun value(): Any = value
        fun next(): Node? = next
    }

    @Volatile
    private var head: Node? = null

    fun first(): Node? = head

    @Synchronized
    fun add(value: Any) {
        val node = Node(value, null)
        var last = head
        if (last == null) {
            head = node
            return
        }
        while (last!!.next != null) last = last.next
        last.next = node
    }

    @Synchronized
    fun clear() {
        head = null
    }
}
