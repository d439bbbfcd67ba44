/*
 * Builds accessor objects over immutable values and chains them into paths. The lens and optional
 * factories wrap a getter and setter pair with a display name. Each compose overload reads by
 * running the outer getter and then the inner one. It writes by rebuilding the outer value with
 * the changed inner value in place. The at, index and first helpers add map and list steps on top
 * of compose, and their names join into path strings such as "name[key]". The invoke, modify and
 * rem operators give shorter syntax for reading and writing at call sites.
 */
package zoom

import kotlin.annotation.AnnotationRetention.SOURCE
import kotlin.annotation.AnnotationTarget.CLASS

/**
 * The result only reads: it runs the receiver's getter, then applies f to what it returns.
 */
fun <A, B, C> Getter<A, B>.map(f: (B) -> C): Getter<A, C> = object : Getter<A, C> {
    override val get: (A) -> C = { f(this@map.get(it)) }
}

/**
 * The name given here becomes toString, which the compose overloads join into a path. It is empty
 * by default.
 */
fun <A, B> lens(
    getter: (A) -> B,
    setter: (A, B) -> A,
    name: String = ""
): Lens<A, B> = object : Lens<A, B> {
    override val get: (A) -> B = getter
    override val set: (A, B) -> A = setter
    override fun toString(): String = name
}

fun <A, B> optional(
    getter: (A) -> B?,
    setter: (A, B) -> A,
    name: String = ""
): Optional<A, B> = object : Optional<A, B> {
    override val get: (A) -> B? = getter
    override val set: (A, B) -> A = setter
    override fun toString(): String = name
}


// The composed name keeps the other's part from its first ':' on, or its whole name if it has none.
infix fun <A, B, C> Lens<A, B>.compose(other: Lens<B, C>): Lens<A, C> =
    lens(
        getter = { a -> other.get(get(a)) },
        setter = { a, c -> set(a, other.set(get(a), c)) },
        name = "$this${other.toString().dropWhile { it != ':' }.takeIf { it.isNotEmpty() } ?: other.toString()}"
    )

/**
 * The setter ignores the current inner value and builds a fresh B from c through the prism. The
 * write therefore goes through even when the prism did not match before.
 */
infix fun <A, B, C> Lens<A, B>.compose(other: Prism<B, C>): Optional<A, C> =
    optional(
        getter = { a -> other.get(get(a)) },
        setter = { a, c -> set(a, other.set(c)) },
        name = "$this${other.toString().dropWhile { it != ':' }.takeIf { it.isNotEmpty() } ?: other.toString()}"
    )

infix fun <A, B, C> Lens<A, B>.compose(other: Optional<B, C>): Optional<A, C> =
    optional(
        getter = { a -> other.get(get(a)) },
        setter = { a, c -> set(a, other.set(get(a), c)) },
        name = "$this${other.toString().dropWhile { it != ':' }.takeIf { it.isNotEmpty() } ?: other.toString()}"
    )


/**
 * When the outer getter yields null, the setter returns a unchanged, so writing through a missing
 * step does nothing.
 */
infix fun <A, B, C> Optional<A, B>.compose(other: Lens<B, C>): Optional<A, C> =
    optional(
        getter = { a -> get(a)?.let(other.get) },
        setter = { a, c -> get(a)?.let { b -> set(a, other.set(b, c)) } ?: a },
        name = "$this${other.toString().dropWhile { it != ':' }.takeIf { it.isNotEmpty() } ?: other.toString()}"
    )

infix fun <A, B, C> Optional<A, B>.compose(other: Optional<B, C>): Optional<A, C> =
    optional(
        getter = { a -> get(a)?.let(other.get) },
        setter = { a, c -> get(a)?.let { b -> set(a, other.set(b, c)) } ?: a },
        name = "$this${other.toString().dropWhile { it != ':' }.takeIf { it.isNotEmpty() } ?: other.toString()}"
    )

/**
 * get(a) is only checked for presence here; the new inner value is built from c alone.
 */
infix fun <A, B, C> Optional<A, B>.compose(other: Prism<B, C>): Optional<A, C> =
    optional(
        getter = { a -> get(a)?.let(other.get) },
        setter = { a, c -> get(a)?.let { set(a, other.set(c)) } ?: a },
        name = "$this${other.toString().dropWhile { it != ':' }.takeIf { it.isNotEmpty() } ?: other.toString()}"
    )


/**
 * Setting null removes the key, and any other value inserts or replaces it. For example, {x=1} set
 * at key y with 2 becomes {x=1, y=2}.
 */
fun <A, K, V> Lens<A, Map<K, V>>.at(key: K): Optional<A, V> = compose(
    object : Optional<Map<K, V>, V> {
        override val get: (Map<K, V>) -> V? = { it[key] }
        override val set: (Map<K, V>, V?) -> Map<K, V> = { a, v -> if (v == null) a - key else a + (key to v) }
        override fun toString(): String = "[$key]"
    }
)

fun <A, K, V> Optional<A, Map<K, V>>.at(key: K): Optional<A, V> = compose(
    object : Optional<Map<K, V>, V> {
        override val get: (Map<K, V>) -> V? = { it[key] }
        override val set: (Map<K, V>, V?) -> Map<K, V> = { a, v -> if (v == null) a - key else a + (key to v) }
        override fun toString(): String = "[$key]"
    }
)

/**
 * An index outside the list reads as null. Setting at it changes nothing, because mapIndexed never
 * reaches that index: [a, b] set at index 5 to c stays [a, b].
 */
fun <A, V> Lens<A, List<V>>.index(index: Int): Optional<A, V> = compose(
    object : Optional<List<V>, V> {
        override val get: (List<V>) -> V? = { it.getOrNull(index) }
        override val set: (List<V>, V) -> List<V> = { a, v -> a.mapIndexed { i, o -> if (i == index) v else o } }
        override fun toString(): String = "[$index]"
    }
)

/**
 * Only the first element that matches is read or replaced. Setting null removes that element, and
 * when nothing matches the list comes back as it was, so this step cannot add an element.
 */
fun <A, V> Lens<A, List<V>>.first(predicate: (V) -> Boolean): Optional<A, V> = compose(
    object : Optional<List<V>, V> {
        override val get: (List<V>) -> V? = { it.firstOrNull(predicate) }
        override val set: (List<V>, V?) -> List<V> = { a, v ->
            val index = a.indexOfFirst(predicate)
            if (v != null)
                if (index != -1) a.mapIndexed { i, o -> if (i == index) v else o } else a
            else
                if (index != -1) a.filterIndexed { i, _ -> i != index } else a
        }
        override fun toString(): String = "[\$?]"
    }
)
fun <A, V> Optional<A, List<V>>.first(predicate: (V) -> Boolean): Optional<A, V> = compose(
    object : Optional<List<V>, V> {
        override val get: (List<V>) -> V? = { it.firstOrNull(predicate) }
        override val set: (List<V>, V?) -> List<V> = { a, v ->
            val index = a.indexOfFirst(predicate)
            if (v != null)
                if (index != -1) a.mapIndexed { i, o -> if (i == index) v else o } else a
            else
                if (index != -1) a.filterIndexed { i, _ -> i != index } else a
        }
        override fun toString(): String = "[\$?]"
    }
)

operator fun <A, B> Lens<A, B>.invoke(a: A): B = get(a)

operator fun <A, B> Lens<A, B>.invoke(a: A, b: B): A = set(a, b)

fun <A, B> Lens<A, B>.modify(a: A, f: (B) -> B): A = set(a, f(get(a)))

operator fun <A, B> Prism<A, B>.invoke(a: A): B? = get(a)

/**
 * Both Prism invoke overloads erase to the same JVM signature, so this one needs its own JVM name.
 */
@JvmName("prismSet")
operator fun <A, B> Prism<A, B>.invoke(b: B): A = set(b)

operator fun <A, B> Optional<A, B>.invoke(a: A): B? = get(a)

operator fun <A, B> Optional<A, B>.invoke(a: A, b: B): A = set(a, b)

/**
 * f runs only when a value is present; otherwise a is returned as it was.
 */
fun <A, B> Optional<A, B>.modify(a: A, f: (B) -> B): A = get(a)?.let { set(a, f(it)) } ?: a

/**
 * Reuses the lens's get and set, but the lens's name is not carried over into toString.
 */
fun <A, B> Lens<A, B>.optional(): Optional<A, B> = object : Optional<A, B> {
    override val get = this@optional.get
    override val set = this@optional.set
}

/**
 * Gives a function that writes value into any A, so "lens % value" can be passed around as a
 * transform.
 */
infix fun <A, B> Lens<A, B>.rem(value: B): (A) -> A = { set(it, value) }

infix fun <A, B> Optional<A, B>.rem(value: B): (A) -> A = { set(it, value) }

/**
 * Allowed only on classes and kept only in source, not in compiled output. The name defaults to
 * empty.
 */
@Target(CLASS)
@Retention(SOURCE)
annotation class zoom(val name: String = "")
