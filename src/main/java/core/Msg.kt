package core

/**
 * Base of every message the reducer handles.
 */
abstract class Msg
