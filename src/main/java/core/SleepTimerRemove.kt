/*
 * A Msg with no payload, one shared singleton instance for every use.
 */
package core

object SleepTimerRemove : Msg()
