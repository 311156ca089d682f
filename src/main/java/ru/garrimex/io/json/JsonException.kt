package ru.garrimex.io.json

/**
 * Thrown for malformed JSON and for missing or mistyped values.
 */
typealias JsonException = org.json.JSONException
