/*
 * Validates the add-station form and, when both the name and the stream address are filled in,
 * probes the address with a short-lived ExoPlayer before saving it as an own station. A progress
 * dialog stays up while the probe runs. Once playback is ready, the player is released, an AddOwn
 * event is sent, the favorites tab is requested and the bottom sheet closes. A player error shows
 * a toast instead. Blank fields get a required-field error, which AddMissingNameWatcher and
 * AddMissingStreamWatcher clear on the next edit.
 */
package ui

import android.app.ProgressDialog
import android.net.Uri
import android.view.View
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import core.AddOwn
import core.DefaultTab
import core.Station
import core.StationId
import core.StationType
import core.Stream
import core.genres
import core.send
import extensions.activity
import extensions.content
import extensions.hideKeyboard
import extensions.string
import extensions.toast

/**
 * Pairs the bottom sheet that holds the form with the progress dialog shown during the probe. The
 * progress dialog is dismissed in each player callback below, but the sheet only after a
 * successful add.
 */
class AddMissingSetup(val dialog: BottomSheetDialog, val progressDialog: ProgressDialog)

/**
 * Reads everything from view, which must contain the add_missing_* inputs and their hint layouts;
 * the clicked view passed to onClick is not used.
 */
class AddMissingClickListener(
    private val setup: AddMissingSetup,
    private val view: View
) : View.OnClickListener {

    override fun onClick(v: View?) {
        view.hideKeyboard()

        // Both values are trimmed before the blank checks, so whitespace-only input counts as
        // missing. capitalize() upper-cases only the first character, e.g. "radio jazz" becomes
        // "Radio jazz".
        val name = view.findViewById<TextInputEditText>(R.id.add_missing_name).content.trim().toString().capitalize()
        val stream = view.findViewById<TextInputEditText>(R.id.add_missing_stream).content.trim().toString()

        if (name.isNotBlank() && stream.isNotBlank()) {
            // Shown before the player is built; only the listener callbacks below dismiss it.
            setup.progressDialog.show()

            // The stream is probed first; the station is only added once playback becomes ready
            val player = SimpleExoPlayer.Builder(
                view.activity,
                DefaultRenderersFactory(view.activity)
            ).build().apply {
                // The true argument lets ExoPlayer handle audio focus while the probe plays.
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.CONTENT_TYPE_MUSIC)
                        .build(),
                    true
                )
                // Uri.parse does not validate the address, so a bad or unreachable one is only
                // reported later, through onPlayerError.
                setMediaItem(MediaItem.fromUri(Uri.parse(stream)))
                prepare()
                play()
                addListener(object : Player.EventListener {
                    override fun onPlayerError(error: ExoPlaybackException) {
                        // Only HTTP 404 gets its own message. InvalidResponseCodeException extends
                        // HttpDataSourceException, so other status codes such as 500 fall through
                        // to the connection-problem text below.
                        val apiMessage =
                            if (error.cause is HttpDataSource.InvalidResponseCodeException) {
                                if ((error.cause as HttpDataSource.InvalidResponseCodeException).responseCode == 404) {
                                    view.string(R.string.player_error_404)
                                } else null
                            } else null

                        // Fallback order: the connection-problem text for any other HTTP data
                        // source failure, then the exception's own message, then its cause's
                        // message, then a generic unknown-error string.
                        val message = apiMessage
                            ?: if (error.cause is HttpDataSource.HttpDataSourceException) {
                                view.string(R.string.api_error_conn_problem)
                            } else if (error.message != null) {
                                error.message
                            } else if (error.cause?.message != null) {
                                error.cause?.message
                            } else view.string(R.string.player_unknown_error)

                        setup.progressDialog.dismiss()
                        // The ?: still guards against a null message before it reaches the toast.
                        view.toast(message ?: view.string(R.string.player_unknown_error))
                    }

                    override fun onPlayerStateChanged(
                        playWhenReady: Boolean,
                        playbackState: Int
                    ) {
                        // STATE_READY means the stream delivered enough data to start playing,
                        // which is taken as proof that the address works.
                        if (playbackState == Player.STATE_READY) {
                            setup.progressDialog.dismiss()
                            // The player served only as a probe, so it is released before the
                            // station is stored and nothing keeps playing.
                            release()
                            // Initials of the name, used as the text of the generated logo
                            val shortcut = name.split(" ").joinToString(" ", transform = FirstCharOf)
                                .trimEnd()

                            // Example: "Radio Jazz Live" gives the logo text "R J L". The id is
                            // the current time in milliseconds. The station is stored as OWN, with
                            // a single stream at the entered address and every genre from
                            // view.genres().
                            send(
                                AddOwn(
                                    Station(
                                        id = StationId(System.currentTimeMillis().toString()),
                                        name = name,
                                        url = "https://www.google.com/search?q=$name",
                                        desc = view.string(
                                            R.string.home_add_my_radio_own_station,
                                            name
                                        ),
                                        icon = "https://dummyimage.com/300x300/E0E0E0/000000&text=$shortcut",
                                        locale = "",
                                        isEnabled = true,
                                        stationType = StationType.OWN,
                                        streams = listOf(Stream(128, stream)),
                                        genres = view.genres().map { genre -> genre.id.value }
                                    )
                                )
                            )

                            // Confirms the add by name, emits FAVORITES on changeTab and only then
                            // closes the form sheet.
                            view.toast(view.string(R.string.home_added_to_favorites, name))
                            changeTab.onNext(DefaultTab.FAVORITES)
                            setup.dialog.dismiss()
                        } else {
                            setup.progressDialog.dismiss()
                            release()
                        }
                    }
                })
            }
        } else if (name.isBlank() && stream.isBlank()) {
            // With both fields blank, both layouts show the required error; the branches below
            // mark just the empty one. Each error stays until its watcher disables it on the next
            // edit.
            view.findViewById<TextInputLayout>(R.id.add_missing_name_hint).error = view.string(R.string.home_do_you_miss_required)
            view.findViewById<TextInputLayout>(R.id.add_missing_stream_hint).error = view.string(R.string.home_do_you_miss_required)
        } else if (name.isBlank()) {
            view.findViewById<TextInputLayout>(R.id.add_missing_name_hint).error = view.string(R.string.home_do_you_miss_required)
        } else if (stream.isBlank()) {
            view.findViewById<TextInputLayout>(R.id.add_missing_stream_hint).error = view.string(R.string.home_do_you_miss_required)
        }
    }

}
