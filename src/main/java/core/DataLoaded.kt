package core

import common.IO

import kotlin.Pair

/**
 * Update runs on the current state, yielding the new state plus its IO.
 */
data class DataLoaded(val update: AppState.() -> Pair<AppState, IO>) : Msg()
