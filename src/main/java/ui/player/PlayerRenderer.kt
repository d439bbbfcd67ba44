/*
 * Renders the player panel from a triple of player state, favorites and per-station metadata. The
 * renderer is a two-argument function called with a NestedScope and that triple. It destructures
 * the triple and branches on the PlayerState subtype to fill in the station name, description,
 * metadata line and favorite button. It also rebinds the click listeners of the favorite, sleep
 * timer, play/stop and record buttons. After the branch, the progress bar and the play/stop icon
 * are set from the state in every case, Initial included.
 */
package ui.player

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.button.MaterialButton
import core.Favorites
import core.MetaData
import core.PlayerState
import core.Station
import core.StationType
import extensions.NestedScope
import extensions.activity
import extensions.beInvisibleIf
import extensions.beVisibleIf
import extensions.colorAttrList
import extensions.snack
import extensions.string

// Child views of the player layout, looked up on each access
private val View.player_name: TextView get() = findViewById(R.id.player_name)
private val View.player_desc: TextView get() = findViewById(R.id.player_desc)
private val View.player_meta: TextView get() = findViewById(R.id.player_meta)
/**
 * The four buttons are MaterialButton, so each render can swap their icon and icon tint, not just
 * their listener.
 */
private val View.player_favorite_parent: MaterialButton get() = findViewById(R.id.player_favorite_parent)
private val View.player_timer_parent: MaterialButton get() = findViewById(R.id.player_timer_parent)
private val View.player_play_stop_parent: MaterialButton get() = findViewById(R.id.player_play_stop_parent)
private val View.player_record_parent: MaterialButton get() = findViewById(R.id.player_record_parent)
/**
 * The root layout, used only as the anchor for the error snackbar in the Error branch.
 */
private val View.player_parent: ConstraintLayout get() = findViewById(R.id.player_parent)
private val View.player_progressbar: ProgressBar get() = findViewById(R.id.player_progressbar)

/**
 * The outer object supplies the view that every lookup starts from, and it is handed to the
 * listeners that need it (sleep timer, start, recording messages).
 */
class PlayerRenderer(private val outer: PlayerViewAttached) :
    Function2<NestedScope, Triple<PlayerState, Favorites, Map<Station, MetaData>>, Unit> {
    // Each call overwrites the texts and installs fresh listener objects. A button holds one click
    // listener, so the listener built on this render replaces the one from the previous render.
    override fun invoke(nest: NestedScope, state: Triple<PlayerState, Favorites, Map<Station, MetaData>>) {

        val (playerState, favorites, metaDataMap) = state
        when (playerState) {
            is PlayerState.Loading -> {
                val station = playerState.station
                // Metadata is keyed by the station itself. A station with no map entry gives null
                // here, which the fallback below covers.
                val metaData = metaDataMap[playerState.station]
                outer.view.player_name.text = station.name
                outer.view.player_desc.text = station.desc

                // Runs on every render, so the favorite button's visibility follows whichever
                // station the current state carries, hidden for OWN stations.
                outer.view.player_favorite_parent.beInvisibleIf(station.stationType == StationType.OWN)

                // Both branches set the same heart icon; only the tint and the listener differ. A
                // station whose id is in favorites gets the accent tint and a remove listener; any
                // other gets white and an add listener.
                if (favorites.ids.contains(station.id)) {
                    outer.view.player_favorite_parent.setIconResource(R.drawable.ic_round_favorite_24px)
                    outer.view.player_favorite_parent.iconTint = outer.view.colorAttrList(R.attr.colorAccent)
                    outer.view.player_favorite_parent.setOnClickListener(RemoveFavoriteClickListener(station))
                } else {
                    outer.view.player_favorite_parent.setIconResource(R.drawable.ic_round_favorite_24px)
                    outer.view.player_favorite_parent.iconTint = ContextCompat.getColorStateList(outer.view.activity, R.color.white)
                    outer.view.player_favorite_parent.setOnClickListener(AddFavoriteClickListener(station))
                }

                // Falls back to the unknown-metadata string when there is no map entry, the
                // entry's text is null, or the text is blank. For example, a text of "   " fails
                // isNotBlank, takeIf gives null, and the fallback string is shown.
                outer.view.player_meta.text = metaData?.text?.takeIf { it.isNotBlank() }
                    ?: outer.view.string(R.string.player_meta_unknown)

                // The sleep timer listener is the same in every state except Initial, which binds
                // nothing.
                outer.view.player_timer_parent.setOnClickListener(SleepTimerClickListener(outer))

                // While loading, the play/stop button stops the player, matching the stop icon set
                // after the when.
                outer.view.player_play_stop_parent.setOnClickListener(StopPlayerClickListener(station))

                // In Loading, record only shows the buffering message. Only Playing starts a
                // recording.
                outer.view.player_record_parent.setOnClickListener(RecordingBufferingClickListener(outer))
            }

            is PlayerState.Playing -> {
                val station = playerState.station
                val metaData = metaDataMap[playerState.station]
                // Set to true only here; no branch sets it back, so the metadata view stays
                // selected after the player leaves Playing.
                outer.view.player_meta.isSelected = true
                outer.view.player_name.text = station.name
                outer.view.player_desc.text = station.desc

                outer.view.player_favorite_parent.beInvisibleIf(station.stationType == StationType.OWN)
                if (favorites.ids.contains(station.id)) {
                    outer.view.player_favorite_parent.setIconResource(R.drawable.ic_round_favorite_24px)
                    outer.view.player_favorite_parent.iconTint = outer.view.colorAttrList(R.attr.colorAccent)
                    outer.view.player_favorite_parent.setOnClickListener(RemoveFavoriteClickListener(station))
                } else {
                    outer.view.player_favorite_parent.setIconResource(R.drawable.ic_round_favorite_24px)
                    outer.view.player_favorite_parent.iconTint = ContextCompat.getColorStateList(outer.view.activity, R.color.white)
                    outer.view.player_favorite_parent.setOnClickListener(AddFavoriteClickListener(station))
                }
                outer.view.player_meta.text = metaData?.text?.takeIf { it.isNotBlank() }
                    ?: outer.view.string(R.string.player_meta_unknown)

                outer.view.player_timer_parent.setOnClickListener(SleepTimerClickListener(outer))

                outer.view.player_play_stop_parent.setOnClickListener(StopPlayerClickListener(station))

                // The recording listener is built with the metadata found on this render. A later
                // render with new metadata installs a new listener rather than updating this one.
                outer.view.player_record_parent.setOnClickListener(PremiumRecordClick(outer.view, station, metaData))
            }

            is PlayerState.Paused -> {
                val station = playerState.station
                outer.view.player_name.text = station.name
                outer.view.player_desc.text = station.desc
                // Paused does not read the metadata map; it always shows the unknown-metadata
                // string.
                outer.view.player_meta.text = outer.view.string(R.string.player_meta_unknown)

                outer.view.player_favorite_parent.beInvisibleIf(station.stationType == StationType.OWN)
                if (favorites.ids.contains(station.id)) {
                    outer.view.player_favorite_parent.setIconResource(R.drawable.ic_round_favorite_24px)
                    outer.view.player_favorite_parent.iconTint = outer.view.colorAttrList(R.attr.colorAccent)
                    outer.view.player_favorite_parent.setOnClickListener(RemoveFavoriteClickListener(station))
                } else {
                    outer.view.player_favorite_parent.setIconResource(R.drawable.ic_round_favorite_24px)
                    outer.view.player_favorite_parent.iconTint = ContextCompat.getColorStateList(outer.view.activity, R.color.white)
                    outer.view.player_favorite_parent.setOnClickListener(AddFavoriteClickListener(station))
                }

                outer.view.player_timer_parent.setOnClickListener(SleepTimerClickListener(outer))

                // From Paused, the play/stop button starts the same station again.
                outer.view.player_play_stop_parent.setOnClickListener(StartPlayerClickListener(outer, station))

                // Outside Loading and Playing, the record button only reports that recording is
                // not possible.
                outer.view.player_record_parent.setOnClickListener(RecordingNotPossibleClickListener(outer))
            }

            is PlayerState.Stopped -> {
                val station = playerState.station
                outer.view.player_name.text = station.name
                outer.view.player_desc.text = station.desc
                outer.view.player_meta.text = outer.view.string(R.string.player_meta_unknown)

                outer.view.player_favorite_parent.beInvisibleIf(station.stationType == StationType.OWN)
                if (favorites.ids.contains(station.id)) {
                    outer.view.player_favorite_parent.setIconResource(R.drawable.ic_round_favorite_24px)
                    outer.view.player_favorite_parent.iconTint = outer.view.colorAttrList(R.attr.colorAccent)
                    outer.view.player_favorite_parent.setOnClickListener(RemoveFavoriteClickListener(station))
                } else {
                    outer.view.player_favorite_parent.setIconResource(R.drawable.ic_round_favorite_24px)
                    outer.view.player_favorite_parent.iconTint = ContextCompat.getColorStateList(outer.view.activity, R.color.white)
                    outer.view.player_favorite_parent.setOnClickListener(AddFavoriteClickListener(station))
                }

                outer.view.player_timer_parent.setOnClickListener(SleepTimerClickListener(outer))

                // Stopped binds the same listeners as Paused: start for play/stop and the
                // not-possible message for record.
                outer.view.player_play_stop_parent.setOnClickListener(StartPlayerClickListener(outer, station))

                outer.view.player_record_parent.setOnClickListener(RecordingNotPossibleClickListener(outer))
            }

            is PlayerState.Error -> {
                val station = playerState.station
                outer.view.player_name.text = station.name
                outer.view.player_desc.text = station.desc
                // Error clears the metadata line the same way as Paused and Stopped, before the
                // snackbar is shown.
                outer.view.player_meta.text = outer.view.string(R.string.player_meta_unknown)

                outer.view.player_favorite_parent.beInvisibleIf(station.stationType == StationType.OWN)
                if (favorites.ids.contains(station.id)) {
                    outer.view.player_favorite_parent.setIconResource(R.drawable.ic_round_favorite_24px)
                    outer.view.player_favorite_parent.iconTint = outer.view.colorAttrList(R.attr.colorAccent)
                    outer.view.player_favorite_parent.setOnClickListener(RemoveFavoriteClickListener(station))
                } else {
                    outer.view.player_favorite_parent.setIconResource(R.drawable.ic_round_favorite_24px)
                    outer.view.player_favorite_parent.iconTint = ContextCompat.getColorStateList(outer.view.activity, R.color.white)
                    outer.view.player_favorite_parent.setOnClickListener(AddFavoriteClickListener(station))
                }

                outer.view.player_timer_parent.setOnClickListener(SleepTimerClickListener(outer))

                outer.view.player_play_stop_parent.setOnClickListener(StartPlayerClickListener(outer, station))

                outer.view.player_record_parent.setOnClickListener(RecordingNotPossibleClickListener(outer))

                // The state's message is formatted into the error string. Since this runs on every
                // invoke with an Error state, each such render shows a new snackbar.
                outer.view.player_parent.snack(outer.view.string(R.string.player_error, playerState.message))
            }

            // Initial leaves texts, favorite button and listeners untouched. The progress bar and
            // icon updates after the when still run for it.
            PlayerState.Initial -> {
            }
        }
        // The progress bar is visible only while loading; every other state, Initial included,
        // hides it.
        outer.view.player_progressbar.beVisibleIf(playerState is PlayerState.Loading)
        // Stop icon for Loading and Playing, which bind the stop listener; play arrow for Paused,
        // Stopped and Error, which bind the start listener, and for Initial.
        outer.view.player_play_stop_parent.setIconResource(
            if (playerState is PlayerState.Loading || playerState is PlayerState.Playing) R.drawable.ic_round_stop_24px
            else R.drawable.ic_round_play_arrow_24px
        )
    }
}
