/*
 * Wraps a Gson JsonElement as a Json; equality follows the wrapped element's own equals.
 */
package extensions

import com.google.gson.JsonElement

data class JsonRoot(val element: JsonElement) : Json
