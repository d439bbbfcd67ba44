/*
 * Describes side effects as data: a single-message action, a message-list action, an HTTP request
 * with parser and result-to-message mapping, or nothing.
 */
package common

import core.Msg

import extensions.ApiError
import extensions.Http
import extensions.Json
import extensions.Result

sealed class IO {
    class Action(val run: () -> Msg) : IO()
    class Actions(val runs: () -> List<Msg>) : IO()
    class NetAction<A>(
            val request: Http,
            val parse: (Json) -> A,
            val message: (extensions.Result<ApiError, A>) -> Msg) : IO()
    object None : IO()
}
