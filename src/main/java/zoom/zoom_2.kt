package zoom

import kotlin.annotation.AnnotationRetention.SOURCE
import kotlin.annotation.AnnotationTarget.CLASS

/**
 * Allowed only on classes. It is kept only in source, so it is absent at runtime.
 */
@Target(CLASS)
@Retention(SOURCE)
annotation class zoom(val name: String = "")
