/*
 * Gathers small functional helpers: partial application through the % operator, combinators for
 * Result, RxJava subject factories and one-shot reads, combineLatest wrappers that return tuples,
 * and lens and prism compositions into NetworkData. The Result combinators pass a Failure through
 * untouched, so a chain stops at the first error. The lens helpers focus a parent value on a
 * NetworkData field, on its loaded value, or on one map entry.
 */
package extensions

import core.rx
import core.AppState
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import zoom.Lens
import zoom.Optional
import zoom.Prism
import zoom.compose

/**
 * `f % a` fixes the first argument and returns a function of the remaining ones. Here no arguments
 * remain, so `g % 3` defers `g(3)` until the result is invoked.
 */
operator fun <A, B> ((A) -> B).rem(a: A): () -> B = { this(a) }

operator fun <A, B, C> ((A, B) -> C).rem(a: A): (B) -> C = { b: B -> this(a, b) }

operator fun <A, B, C, D> ((A, B, C) -> D).rem(a: A): (B, C) -> D = { b: B, c: C -> this(a, b, c) }

operator fun <A, B, C, D, E> ((A, B, C, D) -> E).rem(a: A): (B, C, D) -> E = { b: B, c: C, d: D -> this(a, b, c, d) }

operator fun <A, B, C, D, E, F> ((A, B, C, D, E) -> F).rem(a: A): (B, C, D, E) -> F = { b: B, c: C, d: D, e: E -> this(a, b, c, d, e) }

fun <A> success(o: A): Result<Nothing, A> = Result.Success(o)

fun <A> failure(o: A): Result<A, Nothing> = Result.Failure(o)

/**
 * A Failure is returned without calling func, so only the first failure of a chain survives.
 */
inline infix fun <E, V, V2> Result<E, V>.flatMap(crossinline func: (V) -> Result<E, V2>): Result<E, V2> = when (this) {
    is Result.Failure -> this
    is Result.Success -> func.invoke(value)
}

inline fun <E, V, V2> Result<E, V>.map(crossinline func: (V) -> V2): Result<E, V2> = when (this) {
    is Result.Failure -> this
    is Result.Success -> Result.Success(func.invoke(value))
}

/**
 * Both branches must produce the same type A, which collapses the Result to a plain value.
 */
inline fun <E, V, A> Result<E, V>.fold(crossinline failure: (E) -> A, success: (V) -> A): A = when (this) {
    is Result.Failure -> failure(value)
    is Result.Success -> success(value)
}

inline fun <A, B, C> Pair<A, B>.mapFirst(crossinline f: (A) -> C): Pair<C, B> {
    return f(first) to second
}

fun <A> event() = PublishSubject.create<A>()

/**
 * A BehaviorSubject replays its latest value to each new subscriber. Without an initial value,
 * subscribers receive nothing until the first onNext.
 */
fun <A> cache() = BehaviorSubject.create<A>()
fun <A> cache(initial: A) = BehaviorSubject.createDefault(initial)

operator fun <A> Observer<A>.invoke(o: A): Unit = onNext(o)
operator fun Observer<Unit>.invoke(): Unit = onNext(Unit)

/**
 * combineLatest emits only after every source has emitted once. After that, it emits on each new
 * value from any source, pairing that value with the others' latest values.
 */
fun <A, B> latest(x: ObservableSource<A>, y: ObservableSource<B>): Observable<Pair<A, B>> = Observable.combineLatest(x, y, BiFunction { t: A, u: B -> t to u })

fun <A, B, C> latest(x: Observable<A>, y: Observable<B>, z: Observable<C>) = Observable.combineLatest(x, y, z, Function3 { a: A, b: B, c: C -> Triple(a, b, c) })

fun <A, B, C, D> latest(a: Observable<A>, b: Observable<B>, c: Observable<C>, d: Observable<D>) = Observable.combineLatest(a, b, c, d, Function4 { w: A, x: B, y: C, z: D -> Fouraple(w, x, y, z) })

/**
 * take(1) ends the subscription after the first value. Errors are printed rather than rethrown.
 */
infix fun <A> Observable<out A>.takeOne(f: (A) -> Unit): Disposable = take(1).subscribe(Consumer { f(it) }, Consumer { it.printStackTrace() })

fun <A> Subject<A>.value(f: (A) -> Unit): Disposable = take(1).subscribe(Consumer { f(it) }, Consumer { it.printStackTrace() })

/**
 * Reads the lens's current value from the state stream once.
 */
fun <A> Lens<AppState, A>.value(f: (A) -> Unit): Disposable = this.rx.take(1).subscribe(Consumer { f(it) }, Consumer { it.printStackTrace() })

/**
 * The getter yields null for any state other than Value, so the prism misses. The setter builds a
 * fresh Value with NotRunning and a null third field.
 */
fun <A> resultSuccess() = Prism<NetworkData<A>, A>({ a -> (a as? NetworkData.Value<A>)?.value }, { o -> NetworkData.Value(o, NetworkUpdate.NotRunning, null) })
fun <A> maybeValue() = Prism<NetworkData<A>, NetworkData.Value<A>>({ a -> a as? NetworkData.Value<A> }, { b -> b })
val <A, B> Lens<A, NetworkData<B>>.value: Optional<A, B> get() = compose(this, resultSuccess())
val <A, B> Lens<A, NetworkData<B>>.valueState: Optional<A, NetworkData.Value<B>> get() = compose(this, maybeValue())
fun <A, K, V> Lens<A, Map<K, NetworkData<V>>>.key(key: K): Lens<A, NetworkData<V>> = compose(this, object : Lens<Map<K, NetworkData<V>>, NetworkData<V>> {
    // A missing key reads as NetworkData.Null. Set returns a new map with the entry added or
    // replaced, e.g. {1→a} set with 2→b gives {1→a, 2→b}.
    override val get: (Map<K, NetworkData<V>>) -> NetworkData<V> = { map: Map<K, NetworkData<V>> -> map[key] ?: NetworkData.Null }
    override val set: (Map<K, NetworkData<V>>, NetworkData<V>) -> Map<K, NetworkData<V>> = { map: Map<K, NetworkData<V>>, data: NetworkData<V> -> map + (key to data) }
})
