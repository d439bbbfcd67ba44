/*
 * Lists four network states, with UNKNOWN kept separate from OFFLINE.
 */
package core

enum class NetState { WIFI, DATA, OFFLINE, UNKNOWN }
