/*
 * Shows a bottom sheet of genre chips where the user edits the genre filter and applies it on
 * close. The stored filter from the app state fills a local BehaviorSubject and checks the chips,
 * and chip taps and the reset button change only that local copy. Every way of closing the sheet
 * runs the dismiss listener, which sends the local copy as an UpdateFilter.
 */
package ui.home

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import core.Genres
import core.UpdateFilter
import core.genreFilter
import core.genres
import core.rx
import core.send
import core.state
import extensions.activity
import extensions.beInvisibleIf
import extensions.inflate
import extensions.takeOne
import extensions.update
import extensions.whenAttached
import io.reactivex.subjects.BehaviorSubject

fun View.showFilterBottomSheet() = whenAttached {
    // Edited copy of the filter, sent to the app state when the sheet is dismissed
    val localFilter: BehaviorSubject<Genres> = BehaviorSubject.createDefault(Genres(emptyMap()))
    val bottomSheet = BottomSheetDialog(activity).apply {
        setContentView(inflate(R.layout.filter) {
            findViewById<FrameLayout>(R.id.filter_dismiss).apply {
                // Closing here also goes through the dismiss listener, so chip edits made so far
                // are applied, not dropped.
                setOnClickListener { dismiss() }
            }
            findViewById<LinearLayout>(R.id.filter_reset_parent).apply {
                setOnClickListener {
                    // The edited copy is cleared before dismissing, so the dismiss listener sends
                    // an empty genre map.
                    localFilter.update { oldGenres ->
                        oldGenres.copy(genres = emptyMap())
                    }
                    dismiss()
                }
            }
            // Each emission of the stored filter overwrites the edited copy and rebuilds the
            // chips, so chip check states and localFilter start from the same map.
            bindUntilDetached(state.genreFilter.rx) { filter ->
                localFilter.onNext(filter)
                // Old chips are removed first so that a repeated emission does not stack a second
                // set.
                findViewById<ChipGroup>(R.id.filter_chip_group).removeAllViews()
                genres().sortedBy { genre -> genre.name }.forEach { genre ->
                    val item = inflate(R.layout.filter_item)
                    item.findViewById<Chip>(R.id.filter_chip).apply {
                        text = genre.name
                        isChecked = filter.genres.containsKey(genre.id)
                        // Toggles by looking up the genre id in localFilter, not by reading the
                        // checked flag, so it relies on the copy matching the chips; if id 3 is
                        // absent it is added mapped to its genre, and a second tap removes it.
                        setOnCheckedChangeListener { _, _ ->
                            localFilter.update { oldGenres ->
                                oldGenres.copy(
                                        genres = if (oldGenres.genres.containsKey(genre.id)) oldGenres.genres - genre.id else oldGenres.genres + Pair(genre.id, genre))
                            }
                        }
                    }
                    findViewById<ChipGroup>(R.id.filter_chip_group).addView(item)
                }
                findViewById<LinearLayout>(R.id.filter_reset_parent).apply {
                    // The reset control is hidden while the stored filter has no genres.
                    beInvisibleIf(filter.genres.isEmpty())
                }
            }
        })
    }
    bottomSheet.apply {
        setOnShowListener {
            val dialog = it as BottomSheetDialog
            val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behaviour: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(bottomSheet)
                // Opened fully expanded so the chip list shows without dragging; skipped when the
                // sheet's frame is not found.
                behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        setOnDismissListener {
            localFilter.takeOne { filter ->
                send(UpdateFilter(filter))
            }
        }
        show()
    }
}
