package core

/**
 * Single shared instance that declares no members of its own.
 */
object state
