package ru.garrimex.collections

/**
 * Keeps every value put under a key, in insertion order; get gives an empty list for an unknown key.
 */
class MultiValueMap<K, V> {
    private val map = HashMap<K, MutableList<V>>()

    fun get(key: K): List<V> = map[key] ?: emptyList()

    fun put(key: K, value: V) {
        map.getOrPut(key) { mutableListOf() }.add(value)
    }
}
