/*
 * Marker annotation kept at runtime, so it stays visible through reflection.
 */
package extensions

@Retention(AnnotationRetention.RUNTIME)
annotation class BindingScope
