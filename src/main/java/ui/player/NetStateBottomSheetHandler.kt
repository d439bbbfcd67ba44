/*
 * Callback that, for each network state, reads the player state and decides whether to swap the
 * network bottom sheet kept in a shared holder. It acts only while loading or playing and only
 * with the Wi-Fi-only setting on. Every handled branch first dismisses a showing sheet; DATA and
 * OFFLINE then store a new restriction or offline sheet.
 */
package ui.player

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import core.NetState
import core.PlayerState
import core.playerState
import core.rx
import core.state
import extensions.NestedScope
import extensions.takeOne
import kotlin.jvm.internal.Ref
import ui.settingsOnlyWifiConnection

class NetStateBottomSheetHandler(
  private val view: View,
  private val bottomSheetDialog: Ref.ObjectRef<BottomSheetDialog?>
) : Function2<NestedScope, NetState?, Unit> {
  override fun invoke(scope: NestedScope, netState: NetState?) {
    state.playerState.rx.takeOne {
      val shouldHandle = when (it) {
        is PlayerState.Loading, is PlayerState.Playing -> {
          view.settingsOnlyWifiConnection
        }
        else -> {
          false
        }
      }

      if (shouldHandle) {
        when (netState) {
          NetState.WIFI -> {
            bottomSheetDialog.element?.apply {
              if (isShowing) dismiss()
            }
          }
          NetState.DATA -> {
            bottomSheetDialog.element?.apply {
              if (isShowing) dismiss()
            }
            // The old sheet is dismissed before the reference is overwritten, so it is not left
            // showing without a handle.
            bottomSheetDialog.element = view.wifiRestrictionBottomSheet()
          }
          NetState.OFFLINE -> {
            bottomSheetDialog.element?.apply {
              if (isShowing) dismiss()
            }
            bottomSheetDialog.element = view.offlineBottomSheet()
          }
          else -> {
            // A null netState also lands here, so it only dismisses.
            bottomSheetDialog.element?.apply {
              if (isShowing) dismiss()
            }
          }
        }
      }
    }
  }
}
