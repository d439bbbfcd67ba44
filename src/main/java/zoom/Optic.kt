package zoom

/**
 * One type that both reads and writes B within A. Both type arguments may be nullable.
 */
interface Optic<A : Any?, B : Any?> : Getter<A, B>, Setter<A, B>
