// Stand-in for Flutter's engine (no Dart VM), its own Dart executor and binary messenger.
package io.flutter.embedding.engine

import ic.i_2
import ic.j_2

class a_2 {
    val handlers = mutableMapOf<String, (i_2, j_2.d_2) -> Unit>()

    fun j() = this

    fun l() = this

    /** The Dart side's way in. */
    fun send(channel: String, call: i_2, reply: j_2.d_2) = handlers.getValue(channel)(call, reply)
}
