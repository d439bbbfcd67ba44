/*
 * Builds a JSON object as text. Each `key..value` pair written inside a builder lambda appends
 * `"key":value` to a buffer, with a comma before every pair but the first. `toString` then wraps
 * the buffer in braces. A string that starts with '{' is taken as a nested object and inserted
 * raw. Other strings are quoted through Gson, and other values are written with `toString`.
 */
package extensions

import com.google.gson.Gson

class JsonBuilder {

    private var buffer = StringBuilder()

    /**
     * For example, `"n".."x"` adds `"n":"x"`, while `"o"..json { }` adds `"o":{}` raw.
     */
    operator fun String.rangeTo(v: String) = append(
            this,
            if (v.startsWith('{')) v else Gson().toJson(v)
    )

    /**
     * Numbers and booleans come out unquoted, e.g. `"a"..3` adds `"a":3`.
     */
    operator fun String.rangeTo(v: Any) = append(this, v.toString())

    operator fun String.rangeTo(v: JsonNull) = append(this, "null")

    operator fun <A> String.rangeTo(v: List<A>) = appendList(this, v)

    private fun append(key: String, value: String) = buffer
            .append(if (buffer.isEmpty()) "\"" else ",\"")
            .append(key)
            .append("\":")
            .append(value)

    private fun <A> appendList(key: String, value: List<A>) {
        buffer
            .append(if (buffer.isEmpty()) "\"" else ",\"")
            .append(key)
            .append("\":")
            .apply {
                when {
                    value.isEmpty() -> buffer.append("[]")
                    // Inside `apply`, `append` is the StringBuilder's own. Items are quoted unless
                    // they start with '{', so `listOf(1, 2)` gives `["1","2"]`.
                    value.size == 1 -> append("[" + listItem(value[0].toString()) + "]")
                    else -> {
                        value.forEachIndexed { index, i ->
                            append(when (index) {
                                0 -> "[" + listItem(i.toString())
                                value.size - 1 -> "," + listItem(value[index].toString()) + "]"
                                else -> "," + listItem(value[index].toString())
                            })
                        }
                    }
                }
            }
    }

    // Nested objects are inserted raw, everything else is quoted
    private fun listItem(s: String): String = if (s.startsWith('{')) s else Gson().toJson(s)

    override fun toString(): String {
        // An empty builder gives `{}`.
        return "{$buffer}"
    }
}
