/*
 * A recording with its name, file path and duration.
 */
package core

data class Record(
    val name: String,
    val path: String,
    val duration: Long
)
