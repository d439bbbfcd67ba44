/*
 * Two View extensions that, once the view is attached, build a BottomSheetDialog from a layout,
 * force it expanded when shown, and display it. The inactive sheet keeps the chosen SleepItem in a
 * BehaviorSubject, and each new value redraws the chips and rebinds the set button. Setting a
 * timer sends SleepTimerSet and enqueues a sleep worker with the same timestamp. The active sheet
 * shows the running timer's end time, and closing it sends SleepTimerRemove and cancels that
 * worker.
 */
package ui.player

import android.view.View
import android.widget.FrameLayout
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import core.SleepItem
import core.SleepState
import core.SleepTimerRemove
import core.SleepTimerSet
import core.rx
import core.send
import core.sleepItems
import core.sleepTimer
import core.state
import extensions.activity
import extensions.color
import extensions.datetimeFormat
import extensions.inflate
import extensions.whenAttached
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.synthetic.main.sleep_item.view.*
import kotlinx.android.synthetic.main.sleep_timer.view.*
import kotlinx.android.synthetic.main.sleep_timer_active.view.*
import workers.cancelSleepWorker
import workers.enqueueSleepWorker

fun View.showSleepTimerInactiveBottomSheet() = whenAttached {
    val bottomSheetDialog = BottomSheetDialog(activity)
    bottomSheetDialog.setContentView(
        inflate(R.layout.sleep_timer) {
            // The default selection is the third entry of the unsorted sleepItems() list, so that
            // list must hold at least three items.
            val subject: BehaviorSubject<SleepItem> = BehaviorSubject.createDefault(sleepItems()[2])
            sleep_timer_dismiss.setOnClickListener {
                bottomSheetDialog.dismiss()
            }
            // Rebuild the chips every time the selected timer changes
            bind(this@showSleepTimerInactiveBottomSheet to subject) { sleepItem ->
                sleep_timer_chip_group.removeAllViews()
                sleepItems().sortedBy { it.timestamp }.forEach {
                    val view = inflate(R.layout.sleep_item)
                    val chip = view.sleep_chip
                    chip.text = it.text
                    // Chips are matched by timestamp rather than by identity, so the item emitted
                    // by the subject checks the chip with the same timestamp.
                    chip.isChecked = it.timestamp == sleepItem.timestamp
                    chip.setTextColor(color(if (chip.isChecked) R.color.white else R.color.grey_900))

                    // The listener is attached after isChecked is set, so the initial state does
                    // not emit. Unchecking is ignored, so the subject always keeps a selection.
                    chip.setOnCheckedChangeListener { _, isChecked ->
                        if(isChecked) {
                            subject.onNext(it)
                        }
                    }
                    sleep_timer_chip_group.addView(view)
                }
                // The listener is reassigned on every emission, so it always uses the latest
                // sleepItem.
                sleep_timer_set.setOnClickListener {
                    send(SleepTimerSet(sleepItem.timestamp))
                    context.enqueueSleepWorker(sleepItem.timestamp)
                    bottomSheetDialog.dismiss()
                }
            }
        })
    // Open the sheet fully expanded
    bottomSheetDialog.setOnShowListener {
        (it as BottomSheetDialog)
            .findViewById<FrameLayout>(R.id.design_bottom_sheet)
            ?.let { BottomSheetBehavior.from(it) }?.state = BottomSheetBehavior.STATE_EXPANDED
    }
    bottomSheetDialog.show()
}

fun View.showSleepTimerActiveBottomSheet() = whenAttached {
    val bottomSheetDialog = BottomSheetDialog(activity)
    bottomSheetDialog.setContentView(
        inflate(R.layout.sleep_timer_active) {

            sleep_timer_active_dismiss.setOnClickListener {
                bottomSheetDialog.dismiss()
            }

            bindUntilDetached(
                state.sleepTimer.rx.distinctUntilChanged()) { sleepState ->
                if(sleepState == SleepState.Idle) { return@bindUntilDetached }
                if(sleepState is SleepState.Active) {
                    // An active timer ending at half past eleven at night displays as "23:30".
                    sleep_timer_active_time.text = sleepState.value.timestamp.datetimeFormat("HH:mm")
                }
            }

            sleep_timer_active_close.setOnClickListener {
                send(SleepTimerRemove)
                context.cancelSleepWorker()
                bottomSheetDialog.dismiss()
            }
    })
    // Open the sheet fully expanded
    bottomSheetDialog.setOnShowListener {
        (it as BottomSheetDialog)
            .findViewById<FrameLayout>(R.id.design_bottom_sheet)
            ?.let { BottomSheetBehavior.from(it) }?.state = BottomSheetBehavior.STATE_EXPANDED
    }
    bottomSheetDialog.show()
}
