/*
 * Reacts to one network state by checking the current player state: while a station is playing or
 * loading and the Wi-Fi only setting is on, it shows a mobile-data warning or an offline sheet in
 * the shared bottom sheet slot. On Wi-Fi or an unknown state, it only dismisses the sheet that is
 * showing.
 */
package ui

import com.google.android.material.bottomsheet.BottomSheetDialog

import core.NetState
import core.NetState.DATA
import core.NetState.OFFLINE
import core.NetState.WIFI
import core.PlayerState

import ui.player.offlineBottomSheet
import ui.player.wifiRestrictionBottomSheet

internal class HomeNetStateCallback(val parent: HomeNetStateHandler, val netState: NetState?) : Function1<PlayerState, Unit> {
  private val homeView
    get() = parent.screen.homeView

  override fun invoke(playerState: PlayerState) {
    // While streaming with the Wi-Fi only setting, warn about mobile data or a lost connection
    if ((playerState is PlayerState.Playing || playerState is PlayerState.Loading) && homeView.settingsOnlyWifiConnection) {
      when (netState) {
        DATA -> {
          // The showing sheet is dismissed before the reference is replaced, so it is not left on
          // screen once the slot points at the new sheet.
          parent.bottomSheetDialog.element?.takeIf(BottomSheetDialog::isShowing)?.dismiss()
          parent.bottomSheetDialog.element = homeView.wifiRestrictionBottomSheet()
        }
        OFFLINE -> {
          parent.bottomSheetDialog.element?.takeIf(BottomSheetDialog::isShowing)?.dismiss()
          parent.bottomSheetDialog.element = homeView.offlineBottomSheet()
        }
        WIFI -> parent.bottomSheetDialog.element?.takeIf(BottomSheetDialog::isShowing)?.dismiss()
        else -> parent.bottomSheetDialog.element?.takeIf(BottomSheetDialog::isShowing)?.dismiss()
      }
    }
  }
}
