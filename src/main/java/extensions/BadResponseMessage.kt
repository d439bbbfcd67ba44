/*
 * Error name plus message, rendered as one readable string.
 */
package extensions

data class BadResponseMessage(val name: String, val error: String) {

    override fun toString(): String = "Error: $name - $error"
}
