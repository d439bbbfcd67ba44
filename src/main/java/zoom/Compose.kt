package zoom

// Two-argument forms of the compose extensions (kept apart from Zoom.kt, whose extensions have the same JVM signatures).
fun <A, B, C> compose(f: Lens<A, B>, g: Lens<B, C>): Lens<A, C> = f compose g

fun <A, B, C> compose(f: Lens<A, B>, g: Prism<B, C>): Optional<A, C> = f compose g

fun <A, B, C> compose(f: Optional<A, B>, g: Lens<B, C>): Optional<A, C> = f compose g
