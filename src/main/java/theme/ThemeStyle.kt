/*
 * Selectable theme choices, saved by name; AUTO picks by hour.
 */
package theme

enum class ThemeStyle {
    LITE,
    DARK,
    AUTO,
    AMOLED,
    DARK_ORANGE
}
