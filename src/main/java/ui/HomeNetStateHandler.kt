/*
 * Builds the network-state handler for the home view. Each call takes one player state from the
 * player-state stream and passes it to a HomeNetStateCallback, together with the received network
 * state and the shared bottom sheet reference.
 */
package ui

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

import core.NetState
import core.playerState
import core.rx
import core.state

import extensions.NestedScope
import extensions.takeOne

import kotlin.jvm.internal.Ref

internal fun networkStateBinding(homeView: View, bottomSheet: Ref.ObjectRef<BottomSheetDialog?>) =
  HomeNetStateHandler(HomeScreen(homeView), bottomSheet)

internal class HomeNetStateHandler(val screen: HomeScreen, val bottomSheetDialog: Ref.ObjectRef<BottomSheetDialog?>) : Function2<NestedScope, NetState?, Unit> {
  override fun invoke(scope: NestedScope, netState: NetState?) {
    state.playerState.rx.takeOne(HomeNetStateCallback(this, netState))
  }
}
