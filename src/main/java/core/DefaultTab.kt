/*
 * Three fixed choices for which tab opens by default.
 */
package core

enum class DefaultTab { FIRST, SECOND, FAVORITES }
