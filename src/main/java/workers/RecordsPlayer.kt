package workers

import android.content.Context
import android.content.Intent
import android.os.Build
import core.Record
import core.RecordPlayerStart
import core.send

fun Context.startRecordPlayer(record: Record, autoPlay: Boolean) {
    // From Android O, a service started from the background must be started with
    // startForegroundService.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(Intent(this, RecordsPlayer::class.java))
    } else {
        startService(Intent(this, RecordsPlayer::class.java))
    }
    send(RecordPlayerStart(record, autoPlay))
}
