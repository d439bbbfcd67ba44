package theme

/**
 * Concrete themes, each tied to one style resource.
 */
enum class Theme {
    LITE_THEME,
    DARK_THEME,
    AMOLED_THEME,
    DARK_ORANGE_THEME
}
