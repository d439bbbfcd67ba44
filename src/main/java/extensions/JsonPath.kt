/*
 * Pairs a parent Json with a key, so JsonPath values nest into chains, compared by both fields.
 */
package extensions

data class JsonPath(val parent: Json, val key: String) : Json
