/*
 * Closed set of player states: Initial and Stopped are singletons, and the others carry the record
 * and autoPlay flag, plus a duration or seek target where needed, while Error carries only message
 * text.
 */
package core

sealed class RecordPlayerState {
    object Initial : RecordPlayerState()
    object Stopped : RecordPlayerState()
    /**
     * These are plain classes, not data classes, so two instances with equal fields still compare
     * unequal.
     */
    class Loading(
        val record: Record,
        val autoPlay: Boolean
    ) :
        RecordPlayerState()
    class Playing(
        val record: Record,
        val autoPlay: Boolean,
        val duration: Long
    ) : RecordPlayerState()
    class Paused(
        val record: Record,
        val autoPlay: Boolean
    ) :
        RecordPlayerState()
    class Error(val message: String) : RecordPlayerState()
    class Next(val record: Record, val autoPlay: Boolean) : RecordPlayerState()
    class SeekTo(
        val record: Record,
        val autoPlay: Boolean,
        val seekTo: Long
    ) :
        RecordPlayerState()
}
