/*
 * Names two ad kinds, FIXED and LIST, with no further data.
 */
package core

enum class AdType {
    FIXED,
    LIST
}
