package zoom

/**
 * One type that both reads and writes B within A. Both type arguments may be nullable.
 */
interface Optic<A : Any?, B : Any?> : Getter<A, B>, Setter<A, B>

interface Getter<A, B> {
    val get: (A) -> B
}

interface Setter<A, B> {
    val set: (A, B) -> A
}

interface Lens<A, B> : Optic<A, B>

/**
 * Reads a B that may be absent; not a Getter, so it never passes for a Lens.
 */
interface Optional<A, B> {
    val get: (A) -> B?
    val set: (A, B) -> A
}

open class Prism<A, B>(val get: (A) -> B?, val set: (B) -> A)
