/*
 * Wraps a Gson tree in lazy key paths and decodes them into typed values. A root element becomes a
 * JsonRoot, and each get adds a JsonPath node that keeps only its parent and key. Nothing is
 * looked up until an accessor runs; element then walks down from the root through each object.
 * Strict accessors turn any Gson or lookup failure into ElementNotParsed naming the slash-joined
 * key path and actual value, the nullable ones return null instead, and parse turns failures into
 * a failure Result holding JsonNotParsed.
 */
package extensions

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Marker interface for json objects
 */
sealed interface Json

fun json(block: JsonBuilder.() -> Unit): String {
    val builder = JsonBuilder()
    builder.block()
    return builder.toString()
}

/**
 * ElementNotParsed is caught apart from other exceptions so its key-path message passes through
 * unchanged, while any other exception is described by its class and message; the json argument
 * only supplies the failure text.
 */
fun <T> parse(json: Json, action: () -> T): Result<JsonNotParsed, T> {
    return try {
        success(action())
    } catch (e: ElementNotParsed) {
        failure(JsonNotParsed(json.toString(), e.message ?: ""))
    } catch (e: Exception) {
        failure(JsonNotParsed(json.toString(),
                              "Parsing failed with ${e.javaClass}. ${e.message}"))
    }
}

val JsonElement.json: Json get() = JsonRoot(this)

operator fun JsonElement.get(key: String): Json {
    return JsonPath(json, key)
}

/**
 * Builds the path without touching the tree, so a wrong key only surfaces when a value is read.
 */
operator fun Json.get(key: String): Json {
    return JsonPath(this, key)
}

val Json.gsonObject: JsonObject
    get() {
        return try {
            element.asJsonObject
        } catch (e: Exception) {
            throw ElementNotParsed("Failed to parse key '${keyPath()}', actual value: ${elementToString()}")
        }
    }

val Json.gsonArray: JsonArray
    get() {
        return try {
            element.asJsonArray
        } catch (e: Exception) {
            throw ElementNotParsed("Failed to parse key '${keyPath()}', actual value: ${elementToString()}")
        }
    }

val Json.isObject: Boolean
    get() {
        return element.isJsonObject
    }

val Json.string: String
    get() = value { it.asString }

val Json.int: Int
    get() = value { it.asInt }

val Json.long: Long
    get() = value { it.asLong }

val Json.bool: Boolean
    get() = value { it.asBoolean }

val Json.double: Double
    get() = value { it.asDouble }

val Json.float: Float
    get() = value { it.asFloat }

val Json.array: List<Json>
    get() = value { it.asJsonArray }.map { it.json }

val Json.keys: List<String>
    get() = value { it.asJsonObject }.entrySet().map { it.key }

val Json.values: List<Json>
    get() = value { it.asJsonObject }.entrySet().map { it.value.json }

val Json.map: List<Json>
    get() = value { it.asJsonObject }.entrySet().map { it.value.json }

/**
 * Reads element directly instead of going through value, so a missing key, a JSON null or a
 * non-primitive gives null without building an ElementNotParsed.
 */
val Json.nullString: String?
    get() {
        return try {
            element.asString
        } catch (e: Exception) {
            null
        }
    }

val Json.nullArray: List<Json>?
    get() {
        return try {
            array
        } catch (e: Exception) {
            null
        }
    }

val Json.nullInt: Int?
    get() {
        return try {
            element.asInt
        } catch (e: Exception) {
            null
        }
    }

val Json.nullLong: Long?
    get() {
        return try {
            element.asLong
        } catch (e: Exception) {
            null
        }
    }

val Json.nullFloat: Float?
    get() {
        return try {
            element.asFloat
        } catch (e: Exception) {
            null
        }
    }

val Json.nullDouble: Double?
    get() {
        return try {
            element.asDouble
        } catch (e: Exception) {
            null
        }
    }

val Json.nullBool: Boolean?
    get() {
        return try {
            element.asBoolean
        } catch (e: Exception) {
            null
        }
    }

/**
 * False both when the key is missing, because the lookup throws, and when the key holds JSON null.
 */
val Json.exists: Boolean
    get() {
        return try {
            !element.isJsonNull
        } catch (e: Exception) {
            false
        }
    }

// Resolves the path down from the root; a missing key fails the non-null check.
private val Json.element: JsonElement
    get() {
        return when (this) {
            is JsonRoot -> element
            is JsonPath -> parent.element.asJsonObject[key]
        }
    }

private fun <R> Json.value(decode: (JsonElement) -> R): R {
    return try {
        element.let(decode)
    } catch (e: Exception) {
        throw ElementNotParsed("Failed to parse key '${keyPath()}', actual value: ${elementToString()}")
    }
}

/**
 * Only used inside failure messages, so it must not throw itself.
 */
private fun Json.elementToString(): String {
    return try {
        element.toString()
    } catch (e: Exception) {
        "key not found"
    }
}

/**
 * Gathers keys from leaf to root by prepending: for root/a/b, the b node passes [b] to a, which
 * passes [a, b] to the root, giving a/b.
 */
private fun Json.keyPath(keys: List<String> = emptyList()): String {
    return when (this) {
        is JsonPath -> parent.keyPath(listOf(key) + keys)
        is JsonRoot -> keys.joinToString("/")
    }
}
