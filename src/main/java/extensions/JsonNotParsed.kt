/*
 * Holds the json text and a cause string; instances compare by identity, since this is not a data
 * class.
 */
package extensions

class JsonNotParsed(
    val json: String,
    val cause: String
)
