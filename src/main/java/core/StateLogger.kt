/*
 * RxJava Consumer that logs each AppState's toString with the label State.
 */
package core

import extensions.log
import io.reactivex.functions.Consumer

object StateLogger : Consumer<AppState> {
    override fun accept(appState: AppState) {
        log(appState.toString(), "State")
    }
}
