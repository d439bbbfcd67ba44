/*
 * A single shared Msg instance with no payload, so every use is one object.
 */
package core

object GetRadios : Msg()
