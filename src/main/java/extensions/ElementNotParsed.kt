/*
 * Unchecked RuntimeException subtype that carries only a message string.
 */
package extensions

class ElementNotParsed(message: String) : RuntimeException(message)
