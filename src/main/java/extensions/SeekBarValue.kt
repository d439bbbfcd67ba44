/*
 * Pairs a progress value with a flag for user-made changes.
 */
package extensions

data class SeekBarValue(val progress: Int, val fromUser: Boolean)
