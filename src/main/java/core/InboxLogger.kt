/*
 * RxJava Consumer that logs each Msg's toString with the label Inbox.
 */
package core

import extensions.log
import io.reactivex.functions.Consumer

object InboxLogger : Consumer<Msg> {
    override fun accept(msg: Msg) {
        log(msg.toString(), "Inbox")
    }
}
