package core

/**
 * Unlike the other objects in this package, this does not extend Msg.
 */
object RecordZoom
