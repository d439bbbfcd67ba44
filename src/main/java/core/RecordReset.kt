/*
 * Singleton Msg with no payload, so every use refers to one shared instance.
 */
package core

object RecordReset : Msg()
