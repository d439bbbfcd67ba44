/*
 * Closed recording states; only Recording keeps the station, while Finished keeps just the name.
 */
package core

sealed class RecordState {
    object Initial : RecordState()
    class Recording(val station: Station, val recordName: String) : RecordState()
    class Finished(val recordName: String) : RecordState()
    class Error(val message: String) : RecordState()
}
