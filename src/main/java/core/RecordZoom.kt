/*
 * Builds lenses onto a Record's name, path and duration on the RecordZoom object. Further
 * extensions use compose to add these fields to any Lens or Optional whose target is Record.
 */
package core

import zoom.Lens
import zoom.Optional
import zoom.compose
import zoom.lens

object RecordZoom

/**
 * Each access builds a fresh lens, and its setter returns a copy that changes only one field; for
 * example, setting name to "b" keeps path and duration.
 */
val RecordZoom.name: Lens<Record, String>
    get() = lens(
        getter = { it.name },
        setter = { it, name -> it.copy(name = name) },
        name = "Record::name"
    )

val RecordZoom.path: Lens<Record, String>
    get() = lens(
        getter = { it.path },
        setter = { it, path -> it.copy(path = path) },
        name = "Record::path"
    )

val RecordZoom.duration: Lens<Record, Long>
    get() = lens(
        getter = { it.duration },
        setter = { it, duration -> it.copy(duration = duration) },
        name = "Record::duration"
    )

val <A> Lens<A, Record>.name: Lens<A, String>
    get() = this compose RecordZoom.name

val <A> Lens<A, Record>.path: Lens<A, String>
    get() = this compose RecordZoom.path

val <A> Lens<A, Record>.duration: Lens<A, Long>
    get() = this compose RecordZoom.duration

/**
 * Per the declared types, composing an Optional with one of these lenses still yields an Optional.
 */
val <A> Optional<A, Record>.name: Optional<A, String>
    get() = this compose RecordZoom.name

val <A> Optional<A, Record>.path: Optional<A, String>
    get() = this compose RecordZoom.path

val <A> Optional<A, Record>.duration: Optional<A, Long>
    get() = this compose RecordZoom.duration
