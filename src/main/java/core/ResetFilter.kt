/*
 * A Msg with no payload, so every use shares one singleton instance.
 */
package core

object ResetFilter : Msg()
