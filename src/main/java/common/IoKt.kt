/*
 * Builds effect descriptions, runs them, and drives a state loop that folds messages through an
 * update function. The small constructors only wrap their arguments in IO variants. runAsync
 * executes a variant on the RxJava io scheduler and pushes the resulting messages to an observer.
 * eventLoop applies updates on one dedicated thread, passes each returned IO to the effects
 * callback, and emits every resulting state.
 */
package common

import core.Msg

import extensions.ApiError
import extensions.Http
import extensions.Json
import extensions.Result
import extensions.runHttp

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Executors

import okhttp3.Response

val noIo: IO = IO.None

fun io(f: () -> Msg): IO = IO.Action(f)
fun ios(f: () -> List<Msg>): IO = IO.Actions(f)

fun <A> httpIo(
        request: Http,
        parse: (Json) -> A,
        message: (extensions.Result<ApiError, A>) -> Msg): IO =
        IO.NetAction(request, parse, message)

fun runAsync(io: IO,
             output: Observer<Msg>,
             http: (Http) -> Result<ApiError, Response>) {
    // Every variant except None runs off the caller's thread; a thrown exception is only printed,
    // so output gets no message for it.
    when (io) {
        is IO.Action -> Observable.fromCallable { io.run() }.subscribeOn(Schedulers.io())
                .subscribe({ output.onNext(it) }, { it.printStackTrace() })
        is IO.Actions -> Observable.fromCallable { io.runs() }.subscribeOn(Schedulers.io())
                .subscribe({ it.forEach { output.onNext(it) } }, { it.printStackTrace() })
        is IO.NetAction<*> -> Observable.fromCallable {
            // The request and its parsing both run on the io scheduler; the result, success or
            // ApiError, becomes one message.
            val result = io.request.runHttp(http, io.parse)
            io.message(result as Result<ApiError, Nothing>)
        }.subscribeOn(Schedulers.io())
                .subscribe({ output.onNext(it) }, { it.printStackTrace() })
        IO.None -> Unit
    }
}

fun <Message, State> eventLoop(
        events: Observable<Message>,
        state: Observer<State>,
        init: State,
        effects: (IO) -> Unit,
        errors: (Throwable) -> Unit,
        update: (State, Message) -> Pair<State, IO>): Disposable =
        events
                .observeOn(Schedulers.from(Executors.newSingleThreadExecutor()))
                .scan(init, { s, msg ->
                    try {
                        val (ns, io) = update(s, msg)
                        // Effects are handed off before the new state is emitted.
                        effects(io)
                        ns
                    } catch (e: Exception) {
                        // a failed update keeps the previous state
                        errors(e)
                        s
                    }
                })
                .subscribe({ state.onNext(it) }, { errors(it) })
