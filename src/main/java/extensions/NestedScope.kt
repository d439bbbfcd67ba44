/*
 * An empty singleton object annotated with BindingScope; it declares no members.
 */
package extensions

@BindingScope
object NestedScope {
}
